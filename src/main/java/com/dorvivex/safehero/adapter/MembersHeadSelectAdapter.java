/*
 * Shows a list of selectable head icons from maps holding "name" and "type". The name is both the
 * label and the key SafeHeroApplication uses to pick the icon resource. A row shows a checked
 * radio image when type is "1" and an unchecked one otherwise. Both cases set the image, so
 * recycled rows never keep an old check.
 */
package com.dorvivex.safehero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.view.CircleImageView;
import com.dorvivex.safehero.view.ViewHolder;

import java.util.List;
import java.util.Map;

public class MembersHeadSelectAdapter extends AbstractListAdapter {

	public MembersHeadSelectAdapter(Context context, List list) {
		super(context, list, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_rela_head_select, parent, false);
		}
		
		CircleImageView member_head = ViewHolder.get(convertView, R.id.mem_head);
		ImageView rela_img_check = ViewHolder.get(convertView, R.id.rela_img_check);
		TextView rela_name = ViewHolder.get(convertView, R.id.rela_name);

		// The cast is unchecked, so every list element must be a Map of strings.
		Map<String, String> map = (Map<String, String>) list.get(position);
		String name = map.get("name");
			
		rela_name.setText(name);
		member_head.setImageResource(SafeHeroApplication.getInstance().getHeadIcon(name));
		
		if("1".equals(map.get("type"))){
			rela_img_check.setImageResource(R.drawable.ic_radiobutton_checked);
		}else{
			rela_img_check.setImageResource(R.drawable.ic_radiobutton_normal);			
		}
		
		return convertView;
	}
}
