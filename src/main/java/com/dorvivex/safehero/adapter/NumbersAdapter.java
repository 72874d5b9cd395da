/*
 * Lists family numbers, one row each. Every list item is a Map from String to String whose
 * "relationship" value supplies both the name and the head icon, through getHeadIcon, and whose
 * "mobilenumber" value is shown as the phone. The manager label is hidden on every bind, so a
 * recycled row never keeps it visible.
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
import com.dorvivex.safehero.view.ViewHolder;

import java.util.List;
import java.util.Map;

public class NumbersAdapter extends AbstractListAdapter {
    private SafeHeroApplication mApplication = SafeHeroApplication.getInstance();

    public NumbersAdapter(Context context, List list) {
        super(context, list, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_members, parent, false);
        }
        ImageView member_head = ViewHolder.get(convertView, R.id.member_head);
        TextView member_name = ViewHolder.get(convertView, R.id.member_name);
        TextView member_phone = ViewHolder.get(convertView, R.id.member_phone);
        TextView member_manager = ViewHolder.get(convertView, R.id.member_manager);
        // This cast is unchecked. A list item that is not a Map throws here, and missing keys
        // yield null text.
        Map<String, String> map = (Map<String, String>) list.get(position);
        member_name.setText(map.get("relationship"));
        member_phone.setText(map.get("mobilenumber"));
        member_head.setImageResource(mApplication.getHeadIcon(map.get("relationship")));
        member_manager.setVisibility(View.GONE);
        return convertView;
    }

}
