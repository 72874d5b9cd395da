/*
 * Wraps a CustomDialog whose window shows a delete-confirmation layout with OK and cancel buttons.
 * The constructor shows the dialog at once, then turns on focus and the soft keyboard, inflates
 * the layout and fixes the window width. Callers use the button getters to attach their own
 * handlers.
 */
package com.dorvivex.safehero.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.seltador.etshx2.R;

public class SafeAreaDeleteDialog {

	private CustomDialog dialog;
	private Button btnok,btncancle;
	private View view;

	public SafeAreaDeleteDialog(Context context) {
		dialog = new CustomDialog(context);
		Window window = dialog.getWindow();
		// Shown before the content is set, so the dialog is already visible when the constructor
		// returns; show() only reopens it after dimiss().
		dialog.show();
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		view = LayoutInflater.from(context).inflate(R.layout.safearea_delete_dialog,null);
		window.setContentView(view);
		// Width in raw pixels, not dp.
		window.setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);
		initView();
	}
	
	//初始化控件
	public void initView(){
		btnok = (Button)view.findViewById(R.id.btnok);
		btncancle = (Button)view.findViewById(R.id.btncancle);
	}

	public void show() { // 显示
		dialog.show();
	}

	public void dimiss() { // 隐藏
		dialog.dismiss();
	}

	public Button getBtnok() {
		return btnok;
	}

	public void setBtnok(Button btnok) {
		// Replaces only the stored reference; the button inside the inflated layout stays as it
		// was.
		this.btnok = btnok;
	}

	public Button getBtncancle() {
		return btncancle;
	}

	public void setBtncancle(Button btncancle) {
		this.btncancle = btncancle;
	}
	
}
