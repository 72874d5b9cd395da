/*
 * A Dialog with two setups. One is a waiting dialog with a fixed layout whose message view can be
 * changed. The other wraps any layout the caller passes in, in a centred window sized in dp. Only
 * the first setup finds messageView, so setMessage does nothing on the second.
 */
package com.dorvivex.safehero.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvivex.safehero.utils.ScreenUtils;
import com.seltador.etshx2.R;

/**
 * 自定义对话框。
 * CustomDialog(Context) 是等待框：转圈加一行提示文字，文字用 setMessage 修改；
 * CustomDialog(Context, 宽, 高, 布局, 样式) 用给定布局做内容，宽高单位为 dp，
 * 调用方通过 findViewById 取布局里的控件。
 */
public class CustomDialog extends Dialog {

	private TextView messageView;

	// 等待框
	public CustomDialog(Context context) {
		super(context, R.style.Theme_dialog);
		setContentView(R.layout.layout_dialog);
		messageView = (TextView) findViewById(R.id.message);
	}

	public CustomDialog(Context context, int width, int height, int layout, int style) {
		super(context, style);
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Width and height are converted from dp to pixels, and the window applies them on
		// setAttributes.
		params.width = ScreenUtils.dpToPxInt(context, width);
		params.height = ScreenUtils.dpToPxInt(context, height);
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}

	/**
	 * 设置等待框的提示文字（只对等待框有效）
	 */
	public void setMessage(String message) {
		if (messageView != null) {
			messageView.setText(message);
		}
	}
}
