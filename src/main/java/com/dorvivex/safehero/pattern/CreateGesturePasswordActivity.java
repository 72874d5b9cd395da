/*
 * Lets the user create a tap-drawn unlock pattern in two steps and save it. Each tap on a grid
 * cell appends that cell's index to the pattern list once, and the right button moves the flow
 * forward. On the first step the drawing is checked against the minimum size and stored in
 * firstPattern. On the second step it must match firstPattern before it is saved. The value of
 * firstPattern decides the current step, and updateStage redraws the prompt, the button label and
 * the nine-cell preview from it, so every change of firstPattern is followed by updateStage.
 */
package com.dorvivex.safehero.pattern;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.ImmersedNotificationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置手势密码
 * The nine cells of gesturepwd_create_lockview are tapped in the order of the pattern (numbered
 * 0-8 row by row, each cell once). The pattern is entered twice; when both agree it is saved
 * through LockPatternUtils as the string of cell numbers, e.g. "0125".
 */
public class CreateGesturePasswordActivity extends Activity implements View.OnClickListener {
	// 至少连接的点数
	private static final int MIN_PATTERN_SIZE = 4;

	private ImageButton image_back;
	private TextView title, gesturepwd_create_text;
	private Button reset_btn, right_btn;
	private List<ImageView> cells = new ArrayList<ImageView>();
	/**
	 * Filled in the order of previewIds, so entry i is the preview for cell i; updateStage touches
	 * all nine, so each id must exist in the layout.
	 */
	private View[] previews = new View[9];

	// 正在绘制的图案（格子序号）
	private List<Integer> pattern = new ArrayList<Integer>();
	// 第一次绘制的图案，null表示还在第一步
	private String firstPattern = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_create);
		initView();
		updateStage();
	}

	private void initView() {
		image_back = (ImageButton) findViewById(R.id.image_back);
		title = (TextView) findViewById(R.id.title);
		gesturepwd_create_text = (TextView) findViewById(R.id.gesturepwd_create_text);
		reset_btn = (Button) findViewById(R.id.reset_btn);
		right_btn = (Button) findViewById(R.id.right_btn);
		title.setText("设置手势密码");
		image_back.setOnClickListener(this);
		reset_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);

		// 九宫格：三行，每行三个格子
		ViewGroup lockview = (ViewGroup) findViewById(R.id.gesturepwd_create_lockview);
		for (int r = 0; r < lockview.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) lockview.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				final ImageView cell = (ImageView) row.getChildAt(c);
				// The index is the list size before this cell is added, so cells are numbered in
				// layout order across rows: with three cells per row, the first cell of the second
				// row gets 3.
				final int index = cells.size();
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onCellTapped(index);
					}
				});
				// The position in cells equals the captured index, which onCellTapped and
				// clearPattern rely on.
				cells.add(cell);
			}
		}

		int[] previewIds = { R.id.gesturepwd_setting_preview_0, R.id.gesturepwd_setting_preview_1,
				R.id.gesturepwd_setting_preview_2, R.id.gesturepwd_setting_preview_3,
				R.id.gesturepwd_setting_preview_4, R.id.gesturepwd_setting_preview_5,
				R.id.gesturepwd_setting_preview_6, R.id.gesturepwd_setting_preview_7,
				R.id.gesturepwd_setting_preview_8 };
		for (int i = 0; i < previewIds.length; i++) {
			previews[i] = findViewById(previewIds[i]);
		}
	}

	/**
	 * A repeated tap on a cell already in the pattern is ignored, so a cell appears at most once
	 * and the order of first taps is the order stored.
	 */
	private void onCellTapped(int index) {
		// 每个点只能连接一次
		if (!pattern.contains(index)) {
			pattern.add(index);
			cells.get(index).setImageResource(R.drawable.gesture_pattern_selected);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.reset_btn:
			// 从第一步重新开始
			firstPattern = null;
			clearPattern();
			updateStage();
			break;
		case R.id.right_btn:
			if (firstPattern == null) {
				// A drawing that is too short is thrown away, but firstPattern stays null, so the
				// user is still on the first step.
				if (pattern.size() < MIN_PATTERN_SIZE) {
					gesturepwd_create_text.setText("至少连接" + MIN_PATTERN_SIZE + "个点，请重新绘制");
					clearPattern();
				} else {
					// The first drawing is kept only as its string form, and the grid is cleared
					// so the confirmation is drawn from scratch.
					firstPattern = patternToString(pattern);
					clearPattern();
					updateStage();
				}
			} else {
				// Order matters: "0125" and "1025" use the same cells but do not match.
				if (firstPattern.equals(patternToString(pattern))) {
					SafeHeroApplication.getInstance().getLockPatternUtils().saveLockPattern(firstPattern);
					T.showShort("手势密码设置成功");
					finish();
				} else {
					// On a mismatch firstPattern is kept, so only the confirmation is redrawn; the
					// reset button is the way back to the first step.
					gesturepwd_create_text.setText("与上次绘制的图案不一致，请重新绘制");
					clearPattern();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 按当前步骤刷新提示、按钮和预览
	 */
	private void updateStage() {
		if (firstPattern == null) {
			gesturepwd_create_text.setText("绘制解锁图案，至少连接" + MIN_PATTERN_SIZE + "个点");
			right_btn.setText("继续");
		} else {
			gesturepwd_create_text.setText("再次绘制图案进行确认");
			right_btn.setText("确认");
		}
		for (int i = 0; i < previews.length; i++) {
			// Each cell index is a single digit (0 to 8), so a digit search in the string tells
			// whether cell i was used. The preview shows which cells were used, not their order.
			boolean selected = firstPattern != null && firstPattern.indexOf(String.valueOf(i)) >= 0;
			previews[i].setBackgroundResource(selected ? R.drawable.gesture_create_grid_selected
					: R.drawable.gesture_create_grid_bg);
		}
	}

	private void clearPattern() {
		pattern.clear();
		for (ImageView cell : cells) {
			cell.setImageResource(R.drawable.gesture_pattern_item_bg);
		}
	}

	/**
	 * Concatenates the indices without separators, for example [0, 1, 2, 5] gives "0125"; this
	 * stays unambiguous only while every index is below 10.
	 */
	private static String patternToString(List<Integer> pattern) {
		StringBuilder sb = new StringBuilder();
		for (Integer index : pattern) {
			sb.append(index);
		}
		return sb.toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied on every resume rather than once in onCreate, so the status bar colour is set
		// again each time the screen returns to the foreground.
		new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.title_background));
	}
}
