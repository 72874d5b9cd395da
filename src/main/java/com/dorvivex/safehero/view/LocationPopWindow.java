/*
 * A CustomDialog built from a caller layout sized in dp, which also keeps the layout's tip_icon
 * view so setIcon can change it. setIcon does nothing if the layout has no such view.
 */
package com.dorvivex.safehero.view;

import android.content.Context;
import android.widget.ImageView;

import com.seltador.etshx2.R;

/**
 * 地图页"正在定位"的提示框：布局里 tip_icon 显示图标，tip_txt 显示提示文字（调用方自己设置）。
 * 宽高单位为 dp。
 */
public class LocationPopWindow extends CustomDialog {

	private ImageView tipIcon;

	public LocationPopWindow(Context context, int width, int height, int layout, int style) {
		super(context, width, height, layout, style);
		tipIcon = (ImageView) findViewById(R.id.tip_icon);
	}

	/**
	 * 设置提示图标
	 */
	public void setIcon(int resId) {
		if (tipIcon != null) {
			tipIcon.setImageResource(resId);
		}
	}
}
