/*
 * Lists group members from string maps in item_list_members rows, showing name, phone, a numbered
 * head icon, an authority icon and a manager label. Edit-button visibility depends on the
 * logged-in user. When the watch's usertype is "1" every row shows it; otherwise only the user's
 * own row does. A row tap is broadcast as com.dorvivex.etshx.poptipdialog with its position, and
 * the edit button starts MemberInfoEditActivity with the member's fields.
 */
package com.dorvivex.safehero.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.activity.MemberInfoEditActivity;
import com.dorvivex.safehero.view.CircleImageView;
import com.dorvivex.safehero.view.ViewHolder;

import java.util.List;
import java.util.Map;

public class MembersAdapter extends AbstractListAdapter {


	public MembersAdapter(Context context, List list) {
		super(context, list, 0);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_members, parent, false);
		}

		RelativeLayout rel_main = ViewHolder.get(convertView, R.id.rel_main);
		CircleImageView member_head = ViewHolder.get(convertView, R.id.member_head);
		ImageView img_type = ViewHolder.get(convertView, R.id.img_type);
		Button btn_bj = ViewHolder.get(convertView, R.id.btn_bj);
		TextView member_name = ViewHolder.get(convertView, R.id.member_name);
		TextView member_phone = ViewHolder.get(convertView, R.id.member_phone);
		TextView member_manager = ViewHolder.get(convertView, R.id.member_manager);
	
		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>) list.get(position);

		final String usertype = map.get("usertype");
		
		final String iconpath_tmp = map.get("iconpath");
		// An empty iconpath maps to icon 0, and "3" gives 3. A null or non-numeric value throws
		// NumberFormatException from Integer.parseInt.
		final int icon = Integer.parseInt(("".equals(iconpath_tmp))?"0":iconpath_tmp);
		final String maillistid = map.get("maillistid");
		final String membername = map.get("membername");
		final String mobilenumber = map.get("mobilenumber");
		final String authority = map.get("authority");
		
		// The user's own row is found by comparing the login account with this member's mobile
		// number, and its name gets a prefix.
		if (SafeHeroApplication.getInstance().getLoginUser().getAccount().equals(mobilenumber)) {
			member_name.setText("我(" + membername + ")");
		} else {
			member_name.setText(membername);
		}
		
		member_phone.setText(mobilenumber);
		member_head
				.setImageResource(SafeHeroApplication.getInstance()
						.getHeadIntIcon(icon));
		
		// The size is set in raw pixels (40x40), not dp. Other rows get the layout's 24dp back,
		// since a recycled row may have been shrunk.
		if ("1".equals(authority)) {
			img_type.setImageResource(R.drawable.ic_member_group_call);
			ViewGroup.LayoutParams params = img_type.getLayoutParams();
			params.width = 40;
			params.height = 40;
			img_type.setLayoutParams(params);
		} else {
			img_type.setImageResource(R.drawable.ic_member_group_all);
			ViewGroup.LayoutParams params = img_type.getLayoutParams();
			params.width = params.height = (int) (24 * context.getResources().getDisplayMetrics().density + 0.5f);
			img_type.setLayoutParams(params);
		}
		
		// In both branches the manager label follows usertype "1"; only the rule for the edit
		// button differs.
		if ("1".equals(SafeHeroApplication.user.getWatch().getUsertype())) {
			if("1".equals(usertype)){
				member_manager.setVisibility(View.VISIBLE);
			}else{
				member_manager.setVisibility(View.GONE);
			}
			btn_bj.setVisibility(View.VISIBLE);
		} else {
			if("1".equals(usertype)){
				member_manager.setVisibility(View.VISIBLE);
			}else{
				member_manager.setVisibility(View.GONE);
			}
			btn_bj.setVisibility(View.GONE);
			// Without that watch usertype, the edit button reappears only on the row whose number
			// equals the current account.
			if (SafeHeroApplication.user.getAccount().equals(map.get("mobilenumber"))) {
				btn_bj.setVisibility(View.VISIBLE);
			}
		}
		
		rel_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the row position is sent with this action.
				Intent intent = new Intent("com.dorvivex.etshx.poptipdialog");
				intent.putExtra("position", position);
				context.sendBroadcast(intent);
			}
		});
		
		btn_bj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						MemberInfoEditActivity.class);
				// iconpath is sent as the parsed int, along with from=0 and the member's strings.
				intent.putExtra("iconpath", icon);
				intent.putExtra("from", 0);
				intent.putExtra("maillistid", maillistid);
				intent.putExtra("mobilenumber", mobilenumber);
				intent.putExtra("membername", membername);
				intent.putExtra("authority", authority);
				context.startActivity(intent);
			}
		});

		return convertView;
	}
}
