/*
 * Stand-in for the zbar QR scanner screen com.zbar.client.CaptureActivity (not on Maven Central).
 * There is no camera here: the code a scan would read is typed into a field (built in code, no
 * layout) or given in the intent extra "code", which counts as scanned at once.
 * Started with extra "tag" = "from_bind" (BindDeviceActivity, for a result), it returns
 * RESULT_OK with the code in extra "result". Started otherwise (AddWatchActivity), it goes on to
 * BindDeviceActivity at once: that screen reads no extra and takes the SN typed or scanned there.
 */
package com.zbar.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivex.safehero.activity.BindDeviceActivity;

public class CaptureActivity extends Activity {
	private EditText codeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!"from_bind".equals(getIntent().getStringExtra("tag"))) {
			startActivity(new Intent(this, BindDeviceActivity.class));
			finish();
			return;
		}
		String code = getIntent().getStringExtra("code");
		if (!TextUtils.isEmpty(code)) {
			scanned(code);
			return;
		}

		int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);
		root.setBackgroundColor(Color.WHITE);

		TextView title = new TextView(this);
		title.setText("扫描二维码");
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView tip = new TextView(this);
		tip.setText("请输入手表二维码下方的序列号");
		tip.setPadding(0, padding, 0, padding / 2);
		root.addView(tip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		codeText = new EditText(this);
		codeText.setSingleLine(true);
		codeText.setHint("序列号");
		root.addView(codeText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String typed = codeText.getText().toString().trim();
				if (typed.length() == 0) {
					Toast.makeText(CaptureActivity.this, "请输入序列号", Toast.LENGTH_SHORT).show();
				} else {
					scanned(typed);
				}
			}
		});
		root.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	/** What a successful scan does with the code read. */
	private void scanned(String code) {
		Intent data = new Intent();
		data.putExtra("result", code);
		setResult(RESULT_OK, data);
		finish();
	}
}
