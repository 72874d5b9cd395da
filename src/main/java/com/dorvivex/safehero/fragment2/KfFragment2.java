/*
 * Shows the contact-support screen with three rows: one opens a QR code dialog, one starts the
 * online support activity and one places a phone call. onViewCreated calls init, which builds the
 * dialog once per view and registers the fragment as click listener on all three rows. onClick
 * then branches on the tapped view's id. Each time the dialog opens, its texts, image and cancel
 * handler are set again on the same dialog object, and the cancel button only dismisses it.
 */
package com.dorvivex.safehero.fragment2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.activity.SafeKFActivity;
import com.dorvivex.safehero.view.CustomDialog;

public class KfFragment2 extends Fragment implements View.OnClickListener {
	private LinearLayout linear_top_wx, linear_top_kf, linear_top_dh;
	private CustomDialog qrDialog;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_lxkf, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		init(v);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void init(View v) {
		// The dialog is built once per view creation at 300 by 450 with the pop_qr layout, so
		// initTipWindow can look up its children later.
		qrDialog = new CustomDialog(getActivity(), 300, 450, R.layout.pop_qr,
				R.style.Theme_dialog);
		linear_top_wx = (LinearLayout) v.findViewById(R.id.linear_top_wx);
		linear_top_kf = (LinearLayout) v.findViewById(R.id.linear_top_kf);
		linear_top_dh = (LinearLayout) v.findViewById(R.id.linear_top_dh);
		linear_top_dh.setOnClickListener(this);
		linear_top_kf.setOnClickListener(this);
		linear_top_wx.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.linear_top_wx:// 点击微信系统客服
			initTipWindow();
			break;

		case R.id.linear_top_kf:// 在线客服
			i.setClass(getActivity(), SafeKFActivity.class);
			startActivity(i);
			break;
		case R.id.linear_top_dh:// 客户电话 直接拨打
			// ACTION_CALL dials at once instead of opening the dialer, and on Android this needs
			// the call-phone permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ "4000000000"));
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 初始微信公众号二维码
	 */
	private void initTipWindow() {
		TextView popupwindows_name = (TextView) qrDialog
				.findViewById(R.id.popupwindows_name);
		TextView imei_name = (TextView) qrDialog.findViewById(R.id.imei_name);
		Button btn_cancel = (Button) qrDialog.findViewById(R.id.btn_cancel);
		ImageView qr_img = (ImageView) qrDialog.findViewById(R.id.qr_img);
		popupwindows_name.setText("守护星微信公众号");
		imei_name.setText("扫描二维码来绑定宝贝守护星微信公众号");
		qr_img.setImageResource(R.drawable.qrcode_for_gh_296faf21b66f_430);
		// A new listener replaces the previous one on each opening, so repeated opens never stack
		// handlers.
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				qrDialog.dismiss();
			}
		});
		qrDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
