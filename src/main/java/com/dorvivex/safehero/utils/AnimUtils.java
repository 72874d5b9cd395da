/*
 * Shows pop-ups that slide up from the bottom of the screen: a photo-source chooser and a
 * year/month/day birthday picker, with results sent to the registered selectInfoListener. Each
 * init method inflates its layout, wires the buttons and hands the view to showAtBottom, which
 * replaces popupWindow. The buttons call dismiss before the callback. In the birthday picker,
 * changing the year or month rebuilds the day range through updateDays, which uses the view_day
 * field set by the latest picker.
 */
package com.dorvivex.safehero.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.view.PickerView;
import com.dorvivex.safehero.view.PickerView.onSelectListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 从屏幕底部弹出的选择框：头像来源（拍照/相册）和生日选择，结果通过selectInfoListener返回。
 */
public class AnimUtils {
	/**
	 * 生日可选的最早年份
	 */
	private static final int START_YEAR = 1995;

	private Activity mActivity;
	private PopupWindow popupWindow;
	/**
	 * The click handlers call this without a null check, so setSelectInfoListener must be called
	 * before the user can tap an option.
	 */
	private selectInfoListener mSelectInfoListener;
	/**
	 * Kept as a field so updateDays can reach it; each new birthday pop-up replaces it.
	 */
	private PickerView view_day;

	/**
	 * 回调接口
	 */
	public interface selectInfoListener {
		void selectFromPhone();

		void selectHeit(String ret);

		void selectbirthDay(String ret);

		void takePoto();

		void selectTiXing(int whichofday, String ret);
	}

	public AnimUtils(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * 设置回调方法
	 */
	public void setSelectInfoListener(selectInfoListener listener) {
		mSelectInfoListener = listener;
	}

	/**
	 * 头像来源：拍照或从相册选择
	 */
	public void initPopupWindowPhoto() {
		View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_lookphoto, null);
		TextView takePhoto = (TextView) contentView.findViewById(R.id.takePhoto);
		TextView selectPhoto = (TextView) contentView.findViewById(R.id.selectPhoto);
		Button button_cancel = (Button) contentView.findViewById(R.id.button_cancel_mydialog);
		takePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				mSelectInfoListener.takePoto();
			}
		});
		selectPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				mSelectInfoListener.selectFromPhone();
			}
		});
		button_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		showAtBottom(contentView);
	}

	/**
	 * 生日选择
	 * 
	 * @param date "yyyy-MM-dd"，为空时选中今天
	 */
	public void initPopuptWindowBirthday(String date) {
		View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_birthday_select, null);
		Button button_back = (Button) contentView.findViewById(R.id.button_back_mydialog);// 取消
		Button button_true = (Button) contentView.findViewById(R.id.button_true_mydialog);// 确定
		final PickerView view_year = (PickerView) contentView.findViewById(R.id.year_pickerView);
		final PickerView view_month = (PickerView) contentView.findViewById(R.id.month_pickerView);
		view_day = (PickerView) contentView.findViewById(R.id.day_pickerView);

		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		Calendar cal = Calendar.getInstance();
		// An unparsable date is only logged, so cal keeps the current date and the picker opens on
		// today.
		if (date != null && !"".equals(date)) {
			try {
				cal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The year is clamped to the picker's range: 1990 becomes 1995, and a future year becomes
		// the current year.
		int year = Math.max(START_YEAR, Math.min(thisYear, cal.get(Calendar.YEAR)));
		int month = cal.get(Calendar.MONTH) + 1;
		int days = daysOfMonth(year, month);

		view_year.setData(START_YEAR, thisYear);
		view_month.setData(1, 12);
		view_day.setData(1, days);
		// setSelected takes a position, not a value, so 2000 selects position 5.
		view_year.setSelected(year - START_YEAR);
		view_month.setSelected(month - 1);
		// The day is clamped after the year clamp: 1992-02-29 becomes 1995 with 28 days, so day 28
		// at position 27 is selected.
		view_day.setSelected(Math.min(cal.get(Calendar.DAY_OF_MONTH), days) - 1);

		view_year.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				// The pickers report their text, so both the year and month strings are parsed
				// back to numbers before the day range is rebuilt.
				updateDays(Integer.parseInt(text), Integer.parseInt(view_month.getCurrentSelected()));
			}
		});
		view_month.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				updateDays(Integer.parseInt(view_year.getCurrentSelected()), Integer.parseInt(text));
			}
		});
		button_true.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				int y = Integer.parseInt(view_year.getCurrentSelected());
				int m = Integer.parseInt(view_month.getCurrentSelected());
				int d = Integer.parseInt(view_day.getCurrentSelected());
				// Zero-padded to match the parse format, for example 2000, 3, 7 gives
				// "2000-03-07".
				mSelectInfoListener.selectbirthDay(String.format("%d-%02d-%02d", y, m, d));
			}
		});
		button_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		showAtBottom(contentView);
	}

	/**
	 * 按年月更新日的范围，已选的日超出时选中当月最后一天
	 */
	private void updateDays(int year, int month) {
		// The previously chosen day is kept when it still fits: choosing 31 and then February 2001
		// gives 28 days, so position 27 is selected.
		int selected = Integer.parseInt(view_day.getCurrentSelected());
		int days = daysOfMonth(year, month);
		view_day.setData(1, days);
		view_day.setSelected(Math.min(selected, days) - 1);
	}

	private static int daysOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		// Clearing and fixing the day to 1 means only year and month decide the maximum, so
		// February 2000 gives 29 and February 2001 gives 28.
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private void showAtBottom(View contentView) {
		// Each call replaces the field, so dismiss closes only the most recently shown pop-up; it
		// is focusable and closes on an outside touch.
		popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	private void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			// Cleared so a second dismiss, such as a button tap after an outside touch, does
			// nothing.
			popupWindow = null;
		}
	}
}
