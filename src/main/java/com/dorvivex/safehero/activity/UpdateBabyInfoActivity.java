/*
 * Shows an editing screen for a child's gender, height and weight, seeded from string extras of
 * the launching intent and handed back as an activity result. onCreate sets the layout, initView
 * binds the widgets and listeners, and only then does initData fill in the values, because it
 * writes to those widgets. The gender button flips the sex field and both background drawables.
 * The confirm view reads the current values back from the two ruler widgets and returns them with
 * RESULT_OK.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.view.BabyWeightRule;
import com.dorvivex.safehero.view.HeightRule;
import com.dorvivex.safehero.view.ImmersedNotificationBar;

public class UpdateBabyInfoActivity extends Activity implements View.OnClickListener {

	private HeightRule mHeightRule;
	private BabyWeightRule mBabyWeightRule;
	private Button gender_btn;
	private TextView height_info, activity_alarm_cancel, activity_alarm_ok;
	private ImageView baby_icon;
	private float height;
	private float weight;
	private String sex;
	View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.activity_baby_info, null);
		setContentView(view);
		initView();
		initData();
	}

	public void initView() {
		mHeightRule = (HeightRule) findViewById(R.id.height_rule);
		mBabyWeightRule = (BabyWeightRule) findViewById(R.id.weight_rule);
		height_info = (TextView) findViewById(R.id.height_info);
		activity_alarm_cancel = (TextView) findViewById(R.id.activity_alarm_cancel);
		activity_alarm_ok = (TextView) findViewById(R.id.activity_alarm_ok);
		gender_btn = (Button) findViewById(R.id.gender_btn);
		baby_icon = (ImageView) findViewById(R.id.baby_icon);
		// The height ruler is given height_info so it has a text view to write into; what it
		// writes there is up to HeightRule.
		mHeightRule.setUpdateView(height_info);
		activity_alarm_ok.setOnClickListener(this);
		activity_alarm_cancel.setOnClickListener(this);
		gender_btn.setOnClickListener(this);

	}

	private void initData() {
		sex = getIntent().getStringExtra("gender");
		String heightStr = getIntent().getStringExtra("height");
		String weightStr = getIntent().getStringExtra("weight");

		// An empty extra is replaced by a default before parsing, because Float.parseFloat throws
		// NumberFormatException on an empty string.
		heightStr = "".equals(heightStr) ? "20" : heightStr;
		weightStr = "".equals(weightStr) ? "1" : weightStr;
		sex = "".equals(sex) ? "男" : sex;

		height = Float.parseFloat(heightStr);
		weight = Float.parseFloat(weightStr);

		// Height is raised to at least 20, so an incoming "15" becomes 20.0; weight gets no such
		// floor.
		if (height < 20) {
			height = 20;
		}
		// Any gender other than "男", including an unrecognised one, shows the girl drawables.
		if ("男".equals(sex)) {
			gender_btn.setBackgroundResource(R.drawable.s_sex_boy);
			baby_icon.setBackgroundResource(R.drawable.s_boy);
		} else {
			gender_btn.setBackgroundResource(R.drawable.s_sex_girl);
			baby_icon.setBackgroundResource(R.drawable.s_girl);
		}
		mHeightRule.setHeightValue(height);
		mBabyWeightRule.setWeightValue(weight);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gender_btn:
			if ("男".equals(sex)) {
				gender_btn.setBackgroundResource(R.drawable.s_sex_girl);
				baby_icon.setBackgroundResource(R.drawable.s_girl);
				sex = "女";
			} else {
				gender_btn.setBackgroundResource(R.drawable.s_sex_boy);
				baby_icon.setBackgroundResource(R.drawable.s_boy);
				sex = "男";
			}

			break;
		case R.id.activity_alarm_cancel:
			finish();
			break;
		case R.id.activity_alarm_ok:
			// These locals shadow the fields and take whatever the user last set on the rulers;
			// height and weight go back as float extras, though they arrived as strings.
			float weight = mBabyWeightRule.getWeightValue();
			float height = mHeightRule.getHeightValue();
			Intent intent = new Intent();
			intent.putExtra("gender", sex);
			intent.putExtra("height", height);
			intent.putExtra("weight", weight);
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishing without setResult leaves the result as RESULT_CANCELED, so the caller sees no
		// change.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The status bar colour is set again on every resume, not only at creation.
		new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.title_background));
	}

}
