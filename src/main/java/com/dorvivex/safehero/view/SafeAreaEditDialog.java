/*
 * A name-edit dialog built on a CustomDialog. The constructor shows the dialog, makes its window
 * focusable with the keyboard visible, replaces the content with safe_dialog and sets the width to
 * 300dp. OK trims the input: an empty name shows a toast and leaves the dialog open, and any other
 * name goes to the listener before the dialog closes. Cancel only closes the dialog.
 */
package com.dorvivex.safehero.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.seltador.etshx2.R;

/**
 * 修改安全区域名称的对话框。和 SafeAreaDeleteDialog 一样，构造时即显示；
 * 点确定时把输入的名称交给 OnUpdateSafeAreaNameListener 并关闭，名称为空时提示不关闭。
 */
public class SafeAreaEditDialog {

	private CustomDialog dialog;
	private EditText editinput;
	private Button btnok, btncancle;
	private View view;
	private Context context;
	private OnUpdateSafeAreaNameListener mListener;

	public SafeAreaEditDialog(Context context) {
		this.context = context;
		dialog = new CustomDialog(context);
		Window window = dialog.getWindow();
		dialog.show();
		// 让输入框能获得焦点并弹出输入法
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		view = LayoutInflater.from(context).inflate(R.layout.safe_dialog, null);
		// Setting the window content replaces the waiting layout CustomDialog set, so setMessage
		// no longer affects what is shown.
		window.setContentView(view);
		float density = context.getResources().getDisplayMetrics().density;
		// E.g. 900px wide at density 3; the height wraps the content.
		window.setLayout((int) (300 * density), WindowManager.LayoutParams.WRAP_CONTENT);
		initView();
	}

	//初始化控件
	private void initView() {
		editinput = (EditText) view.findViewById(R.id.editinput);
		btnok = (Button) view.findViewById(R.id.btnok);
		btncancle = (Button) view.findViewById(R.id.btncancle);
		btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = editinput.getText().toString().trim();
				if (name.length() == 0) {
					Toast.makeText(context, "请输入安全区域名称", Toast.LENGTH_SHORT).show();
					return;
				}
				// The listener is optional; without one, a valid OK just closes the dialog.
				if (mListener != null) {
					mListener.onUpdateSafeAreaName(name);
				}
				dimiss();
			}
		});
		btncancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dimiss();
			}
		});
	}

	/**
	 * 输入框中显示当前名称
	 */
	public void setSafename(String safename) {
		// Puts the cursor after the text; a null name skips the selection.
		editinput.setText(safename);
		if (safename != null) {
			editinput.setSelection(safename.length());
		}
	}

	public void setOnUpdateSafeAreaNameListener(OnUpdateSafeAreaNameListener listener) {
		mListener = listener;
	}

	/**
	 * Reuses the same dialog, so it can be shown again after dimiss.
	 */
	public void show() { // 显示
		dialog.show();
	}

	public void dimiss() { // 隐藏
		dialog.dismiss();
	}

	/**
	 * 名称修改完成的回调
	 */
	public interface OnUpdateSafeAreaNameListener {
		void onUpdateSafeAreaName(String safename);
	}
}
