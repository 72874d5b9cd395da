/*
 * Builds and shows the app's modal popups on top of an Activity: seek-bar value pickers, a
 * flower-target confirmation, confirm and cancel tips, hour-minute and birthday pickers, a share
 * chooser, text and phone-number editors, relationship and repeat-cycle choosers, and a
 * three-level volume chooser. Each init method inflates a layout, wires its buttons, stores the
 * new window in the single popupWindow field and shows it. The buttons that finish a popup dismiss
 * it, null that field and report the choice through one of the four selectInfoListener callbacks,
 * often as values joined with an underscore. Some popups hand over to others: cycle to custom
 * cycle, seek bar to flower confirmation and back, relationship to free-text edit. Several fields
 * keep state between popups opened on the same instance.
 */
package com.dorvivex.safehero.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.view.NumericWheelAdapter;
import com.dorvivex.safehero.view.PickerView;
import com.dorvivex.safehero.view.PickerView.onSelectListener;
import com.dorvivex.safehero.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

public class PopUtils {
	/**
	 * Must be an Activity, because the constructor casts it to read the display size. It also
	 * supplies the inflater, strings and drawables for every popup.
	 */
	private Context mContext;
	/**
	 * The one window currently shown. Every init method overwrites it, so opening a second popup
	 * while one is showing drops the reference to the first. Handlers set it to null after
	 * dismissing, which lets dismiss() tell that nothing is open.
	 */
	private PopupWindow popupWindow;
	/**
	 * Receives every result. It is called with no null check, so it must be set through
	 * setSelectInfoListener before the user can press any button that reports.
	 */
	private selectInfoListener mSelectInfoListener;
	// 这里定义需要哪些复选框
	boolean ismonday = false;
	boolean istuesday = false;
	boolean iswednesday = false;
	boolean isthursday = false;
	boolean isfriday = false;
	boolean issatursay = false;
	boolean isweekday = false;
	/**
	 * The only constructor always replaces this with the screen width minus 50 pixels, so the 480
	 * set here is never used to size a popup.
	 */
	private int popupWidth = 480;
	/**
	 * Value reported by the seek-bar popup. In type 0 it is the bar position plus 30, and in type
	 * 1 it is the position itself.
	 */
	private int proVal = 0;
	/**
	 * Built by the custom-cycle confirm button from the names of the checked days, each added with
	 * a leading comma except Monday.
	 */
	private String week = "";
	/**
	 * Built alongside week as one two-character pair per day: the day number 1 to 7, then 1 if
	 * checked or 0 if not. The result is always 14 characters long.
	 */
	private String weekCode = "";
	/**
	 * Relationship code ("1" to "4") reported by the number-edit popup. It is preset from that
	 * popup's relation argument and changed by its four option rows.
	 */
	private String currRelation = "1";
	/**
	 * Last volume level chosen on this instance, kept across volume popups. It is "-1" until
	 * editVOLlistener first sets "2", "1" or "0", and initTipWindowToEditVOL reads it to mark the
	 * current radio.
	 */
	private String vol = "-1";
	/**
	 * Whether the relation dropdown of the number-edit popup is open. It is an instance field and
	 * is not reset when that popup opens, so a new popup starts with the value the previous one
	 * left.
	 */
	private boolean isShow = false;
	/**
	 * Static, so every instance shares it. February gets 29 days while it is true and 28 while it
	 * is false. The birthday popup sets it for the year it opens on, and the year wheel's listener
	 * for each year picked.
	 */
	private static boolean isRunNian = true;
	/**
	 * Shared by the six views of the volume popup. The row and the radio icon of each level map to
	 * the same value, so tapping either one gives the same result. After the switch it reports vol
	 * and closes the window, even when the id matches no case and vol keeps its earlier value.
	 */
	OnClickListener editVOLlistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rela_vol_d:
				vol = "2";
				break;
			case R.id.ic_d:
				vol = "2";
				break;

			case R.id.rela_vol_z:
				vol = "1";
				break;
			case R.id.ic_z:
				vol = "1";
				break;
			case R.id.rela_vol_x:
				vol = "0";
				break;
			case R.id.ic_x:
				vol = "0";
				break;

			default:
				break;
			}

			mSelectInfoListener.takeSelect(vol);
			popupWindow.dismiss();
			popupWindow = null;
		}
	};

	/**
	 * 回调接口 需要返回值时使用
	 */
	public interface selectInfoListener {
		/**
		 * Reports a single choice: a seek value, a time, a date, a share key, a volume level, a
		 * photo option or a flower target with its reward.
		 */
		void takeSelect(String ret);

		/**
		 * Reports free text from the edit popup, or "number_relationCode" from the number-edit
		 * popup.
		 */
		void takeEditContent(String ret);

		/**
		 * Reports list choices: relationship names, cycles as "names_code", and flower rewards as
		 * "count_note".
		 */
		void takeCycleSet(String ret);

		/**
		 * Receives true from the confirm button of either tip popup, and false from the cancel
		 * button of the tip that has one.
		 */
		void takeCycleTip(Boolean ret);
	}

	/**
	 * 设置回调方法
	 * 
	 * @param listener
	 */
	public void setSelectInfoListener(selectInfoListener listener) {
		mSelectInfoListener = listener;
	}

	/**
	 * 根据自己的需求重载
	 * 
	 * @param mContext
	 */
	public PopUtils(Context mContext) {
		this.mContext = mContext;
		// Reads the display width in pixels, so a 1080-pixel-wide screen gives centered popups
		// 1030 pixels. A Context that is not an Activity makes the cast throw ClassCastException.
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		popupWidth = metric.widthPixels - 50;
	}

	/**
	 * Picker positions for the birthday popup, kept between openings. yearIndex counts from 1995,
	 * so the default of 10 selects 2005, and the month and day indices are zero-based. They change
	 * only when the popup is given a date, so an empty date reuses the last date parsed on this
	 * instance.
	 */
	private int yearIndex = 10;
	private int monthIndex = 0;
	private int dayIndex = 0;
	/**
	 * Day picker of the most recent birthday popup. Only that popup assigns it, and updateToday
	 * rebuilds it whenever the month or year changes.
	 */
	private PickerView view_day;

	/**
	 * Takes a month numbered from 1 and rebuilds the day picker with that month's length. February
	 * follows isRunNian and gets 29 or 28 days; April, June, September and November get 30; every
	 * other value gets 31. For example, updateMoth(2) with isRunNian false gives days 1 to 28.
	 */
	public void updateMoth(int moth) {
		if (moth == 2) {
			if (!isRunNian) {
				updateToday(28);
			} else {
				updateToday(29);
			}
		} else if ((moth == 4) || (moth == 6) || (moth == 9) || (moth == 11)) {
			updateToday(30);
		} else {
			updateToday(31);
		}

	}

	/**
	 * The birthday popup must have been opened first, since view_day is only assigned there. The
	 * day is re-selected by the stored index dayIndex, not by the wheel's current day.
	 */
	public void updateToday(int maxDay) {
		view_day.setData(1, maxDay);
		view_day.setSelected(dayIndex);
	}

	/**
	 * 销毁popWindow 防止泄露窗体句柄
	 */
	public void dismiss() {
		// The null check makes this do nothing when no popup is open or a button has already
		// closed and cleared it.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * Shows a titled seek bar with an HTML caption. In type 0 the bar runs from 0 to max and the
	 * value is the position plus 30: progress 60 puts the thumb at 30, and dragging it to 45
	 * reports 75. In type 1 the value is the position itself, a text field for the wish is shown,
	 * and the wish must be filled in before the confirmation popup opens. content2 prefills that
	 * field when it is not empty.
	 */
	public void initPopupWindowSeekBarSelect(final View parent, String title,
			String txt_pro, int progress, String content2, int max,
			final int type) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_seekbar, null);
		// Seeds the reported value, so confirming without touching the bar returns the progress
		// passed in.
		proVal = progress;
		TextView txt_title = (TextView) contentView.findViewById(R.id.txt_title);
		final TextView edit_content = (EditText) contentView
				.findViewById(R.id.edit_content);
		final TextView txt_content = (TextView) contentView
				.findViewById(R.id.txt_content);
		final SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.seekBar1);
		TextView activity_pop_sure = (TextView) contentView
				.findViewById(R.id.activity_pop_sure);
		TextView activity_pop_cancel = (TextView) contentView
				.findViewById(R.id.activity_pop_cancel);
		txt_title.setText(title);
		// The caller's caption is HTML, like the captions the change listener writes later.
		txt_content.setText(Html.fromHtml(txt_pro));
		if (!"".equals(content2)) {
			edit_content.setText(content2);
		}
		switch (type) {
		case 0:
			edit_content.setVisibility(View.GONE);
			// The position is the value minus 30, the inverse of the +30 in onProgressChanged.
			seekBar.setProgress(progress - 30);
			seekBar.setMax(max);
			break;
		case 1:
			edit_content.setVisibility(View.VISIBLE);
			seekBar.setProgress(progress);
			seekBar.setMax(max);
			break;
		// Any other type leaves the field as the layout has it and does not set the bar's position
		// or maximum.
		default:
			break;
		}

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Fires only on changes, so proVal keeps its seeded value until the bar moves. Each
			// change rewrites the caption from a string resource formatted with the new value.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				switch (type) {
				case 0:
					seekBar.setProgress(progress);
					proVal = progress + 30;
					String frequencyText = mContext.getString(
							R.string.positioning_frequency_time_space, proVal);
					txt_content.setText(Html.fromHtml(frequencyText));
					break;
				case 1:
					proVal = progress;
					seekBar.setProgress(progress);
					String targetText = mContext.getString(R.string.flower_info_2,
							proVal);
					txt_content.setText(Html.fromHtml(targetText));
					break;
				}
			}
		});

		activity_pop_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In type 1 an empty wish shows a short message and leaves the popup open.
				// Otherwise this popup is closed and replaced by the confirmation popup, which
				// carries the target and the wish. Every other type reports proVal as a decimal
				// string.
				if (type == 1) {
					String txt = edit_content.getText().toString();
					if ("".equals(txt)) {
						T.showShort("还没填写宝贝愿望呢");
					} else {
						popupWindow.dismiss();
						popupWindow = null;
						initPopupWindowFlowerSure(parent, proVal, txt);
					}
				} else {
					popupWindow.dismiss();
					popupWindow = null;
					mSelectInfoListener.takeSelect(proVal + "");
				}
			}
		});

		activity_pop_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		// Focusable window (last argument) centered on parent, with its width from popupWidth and
		// its height from the content. The centered popups below repeat this same show sequence.
		popupWindow = new PopupWindow(contentView, popupWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.dialog_bg));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * Confirmation popup for a flower target mb and a reward text jl. Its change button goes back
	 * to the seek-bar popup in type 1 with the same target, the reward prefilled and a maximum of
	 * 100. Its OK button reports "mb_jl", so a target of 20 with reward x gives "20_x".
	 */
	public void initPopupWindowFlowerSure(final View parent, final int mb,
			final String jl) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.pop_flower, null);
		final TextView flower_mb = (TextView) contentView
				.findViewById(R.id.flower_mb);
		final TextView flower_jl = (TextView) contentView
				.findViewById(R.id.flower_jl);
		Button btn_rechange = (Button) contentView
				.findViewById(R.id.btn_rechange);
		Button btn_ok = (Button) contentView.findViewById(R.id.btn_ok);
		flower_mb.setText("目标" + mb + "朵");
		flower_jl.setText("完成后奖励：" + jl);
		btn_rechange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
				// Formats the reopened seek bar's caption with the current target, so the caption
				// matches the thumb before any drag.
				String content = String.format(
						mContext.getString(R.string.flower_info_2), mb);
				initPopupWindowSeekBarSelect(parent, "设定红花目标", content, mb, jl, 100, 1);
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
				mSelectInfoListener.takeSelect(mb + "_" + jl);
			}
		});
		popupWindow = new PopupWindow(contentView, popupWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.dialog_bg));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * Picks a flower count from the picker's 1 to 5 and an optional note. isAdd chooses both the
	 * title and the default note that replaces an empty one. The result goes to takeCycleSet as
	 * the picker's current text, an underscore and the note.
	 */
	public void initPopupWindowRewardFlower(final View parent,
			final boolean isAdd) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_reward_flower, null);
		final TextView txt_title = (TextView) contentView
				.findViewById(R.id.txt_title);
		final PickerView pickerView = (PickerView) contentView
				.findViewById(R.id.pickerView);
		final EditText edit_content = (EditText) contentView
				.findViewById(R.id.edit_content);
		final TextView activity_pop_cancel = (TextView) contentView
				.findViewById(R.id.activity_pop_cancel);
		final TextView activity_pop_sure = (TextView) contentView
				.findViewById(R.id.activity_pop_sure);
		if (isAdd) {
			txt_title.setText(mContext.getString(R.string.flower_reward));
		} else {
			txt_title.setText(mContext.getString(R.string.flower_sub_reward));
		}
		// Range 1 to 5; the picker's current text becomes the count part of the reported string.
		pickerView.setData(1, 5);
		activity_pop_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});

		activity_pop_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty note is replaced by a fixed message, so the reported string always has
				// text after the underscore.
				String txt = edit_content.getText().toString();
				if ("".equals(txt)) {
					if (isAdd) {
						txt = "宝贝真棒";
					} else {
						txt = "宝贝犯错了";
					}
				}
				mSelectInfoListener.takeCycleSet(pickerView
						.getCurrentSelected() + "_" + txt);
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		popupWindow = new PopupWindow(contentView, popupWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.dialog_bg));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * Tip with only a confirm button. The text is set as plain text rather than HTML, and confirm
	 * closes the window before reporting true.
	 */
	public void initPopupWindowTipNoCancel(final View parent, String txtTip) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_tip, null);
		final TextView txt_content = (TextView) contentView
				.findViewById(R.id.txt_content);
		final TextView activity_pop_sure = (TextView) contentView
				.findViewById(R.id.activity_pop_sure);
		txt_content.setText(txtTip);
		activity_pop_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
				mSelectInfoListener.takeCycleTip(true);
			}
		});
		popupWindow = new PopupWindow(contentView, popupWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.dialog_bg));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * Tip with confirm and cancel; its text is parsed as HTML. Each button reports before closing:
	 * true for confirm, false for cancel. No dismiss listener is set, so closing the popup any
	 * other way reports nothing.
	 */
	public void initPopupWindowTip(final View parent, String txtTip) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_cancel_tip, null);
		final TextView txt_content = (TextView) contentView
				.findViewById(R.id.txt_content);
		final TextView activity_pop_cancel = (TextView) contentView
				.findViewById(R.id.activity_pop_cancel);
		final TextView activity_pop_sure = (TextView) contentView
				.findViewById(R.id.activity_pop_sure);
		txt_content.setText(Html.fromHtml(txtTip));
		activity_pop_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectInfoListener.takeCycleTip(true);
				popupWindow.dismiss();
				popupWindow = null;
			}
		});

		activity_pop_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectInfoListener.takeCycleTip(false);
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		popupWindow = new PopupWindow(contentView, popupWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.dialog_bg));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	// 时间选择框
	public void initPopupWindowSelectTime(final View parent, String time) {
		// time needs at least four digits, hours in the first two and minutes in the next two,
		// such as "0830". A shorter string throws StringIndexOutOfBoundsException, and non-digits
		// throw NumberFormatException. Both adapters format with two digits, so confirming that
		// example reports "08:30".
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_time, null);
		Button activity_pop_cancel = (Button) contentView.findViewById(R.id.button_back_mydialog);// 取消
		Button activity_pop_sure = (Button) contentView.findViewById(R.id.button_true_mydialog);// 确定
		final WheelView view_hours = (WheelView) contentView.findViewById(R.id.view_hour);
		final WheelView view_minute = (WheelView) contentView.findViewById(R.id.view_minute);
		final NumericWheelAdapter h_adp = new NumericWheelAdapter(0, 23, "%02d");
		view_hours.setAdapter(h_adp);
		view_hours.setLabel("时");
		view_hours.setVisibleItems(7);
		// Both wheel ranges start at 0, so the item index equals the hour or minute value.
		view_hours.setCurrentItem(Integer.parseInt(time.substring(0, 2)));
		final NumericWheelAdapter m_adp = new NumericWheelAdapter(0, 59, "%02d");
		view_minute.setAdapter(m_adp);
		view_minute.setLabel("分");
		view_minute.setVisibleItems(7);
		view_minute.setCurrentItem(Integer.parseInt(time.substring(2, 4)));
		activity_pop_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
				String h = h_adp.getItem(view_hours.getCurrentItem());
				String m = m_adp.getItem(view_minute.getCurrentItem());
				String result = h + ":" + m;
				mSelectInfoListener.takeSelect(result);
			}
		});

		activity_pop_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		// Full-width window anchored at the bottom of parent, with no background drawable, unlike
		// the centered popups.
		popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * Same input contract as the wheel version, but uses PickerView. Confirm joins the two
	 * pickers' current texts with ":".
	 */
	public void initPopupWindowSelectTimeNew(final View parent, String time) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.pop_time_new, null);
		Button activity_pop_cancel = (Button) contentView
				.findViewById(R.id.button_back_mydialog);// 取消
		Button activity_pop_sure = (Button) contentView
				.findViewById(R.id.button_true_mydialog);// 确定
		final PickerView view_hours = (PickerView) contentView
				.findViewById(R.id.hours_pickerView);
		final PickerView view_minute = (PickerView) contentView
				.findViewById(R.id.minutes_pickerView);
		view_hours.setData(0, 23);
		view_minute.setData(0, 59);
		// setSelected takes an index, and because both ranges start at 0 the index equals the hour
		// or minute.
		view_hours.setSelected(Integer.parseInt(time.substring(0, 2)));
		view_minute.setSelected(Integer.parseInt(time.substring(2, 4)));
		activity_pop_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
				String h = view_hours.getCurrentSelected();
				String m = view_minute.getCurrentSelected();
				String result = h + ":" + m;
				mSelectInfoListener.takeSelect(result);
			}
		});

		activity_pop_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	// 生日选择框
	public void initPopupWindowSelectBirthday(final View parent, String date) {
		// date is "year-month-day" with numeric parts, so "2010-3-15" gives yearIndex 15,
		// monthIndex 2 and dayIndex 14. The years offered run from 1995 to the current year.
		// Confirm reports the three picker texts joined with "-".
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.pop_birthday_select, null);
		Button activity_pop_cancel = (Button) contentView
				.findViewById(R.id.button_back_mydialog);// 取消
		Button activity_pop_sure = (Button) contentView
				.findViewById(R.id.button_true_mydialog);// 确定
		final PickerView view_year = (PickerView) contentView
				.findViewById(R.id.year_pickerView);
		final PickerView view_month = (PickerView) contentView
				.findViewById(R.id.month_pickerView);
		// Stored in the field rather than a local, so updateToday, called from the listeners below
		// or from outside, reaches this popup's day picker.
		view_day = (PickerView) contentView.findViewById(R.id.day_pickerView);
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// A date with fewer than three dash-separated parts throws ArrayIndexOutOfBoundsException,
		// and a non-numeric part throws NumberFormatException.
		if (date != null && !date.equals("")) {
			String[] tmp = date.split("-");
			yearIndex = Integer.parseInt(tmp[0]) - 1995;
			monthIndex = Integer.parseInt(tmp[1]) - 1;
			dayIndex = Integer.parseInt(tmp[2]) - 1;
		}
		view_year.setData(1995, year);
		view_month.setData(1, 12);
		// Starts at 31 days; the updateMoth call below cuts the list to the length of the month
		// shown.
		view_day.setData(1, 31);
		view_year.setSelected(yearIndex);
		view_month.setSelected(monthIndex);
		// The month index is zero-based, while updateMoth takes months starting at 1. February's
		// length follows the year shown, not the one a previous popup left.
		int yearShown = yearIndex + 1995;
		// Gregorian rule: divisible by 4 and not by 100, or divisible by 400. So 2000 and 2012 are
		// leap years and 1900 is not.
		isRunNian = yearShown % 4 == 0 && yearShown % 100 != 0 || yearShown % 400 == 0;
		updateMoth(monthIndex + 1);
		view_year.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				// Recomputes February's length for the picked year using the month currently
				// shown. For example, picking 2013 while February is shown shrinks the days to 28.
				int year = Integer.parseInt(text);
				int moth = Integer.parseInt(view_month.getCurrentSelected());
				if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
					isRunNian = true;
					updateMoth(moth);
				} else {
					isRunNian = false;
					updateMoth(moth);
				}
			}
		});

		view_month.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				// Rebuilds the day list for the picked month, using the leap flag last set for a
				// year.
				int moth = Integer.parseInt(view_month.getCurrentSelected());
				updateMoth(moth);
			}
		});

		activity_pop_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result joins the pickers' texts, so it is whatever day the list currently
				// holds, for example "2012-2-29".
				popupWindow.dismiss();
				popupWindow = null;
				String year = view_year.getCurrentSelected();
				String moth = view_month.getCurrentSelected();
				String day = view_day.getCurrentSelected();
				String result = year + "-" + moth + "-" + day;
				mSelectInfoListener.takeSelect(result);
			}
		});

		activity_pop_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	// 分享选择框
	public void initPopupWindowShare(final View parent) {
		// Each channel button reports its fixed key ("qq", "qzone", "wx", "sina" or "wx_timeline")
		// through takeSelect and then closes. Cancel closes without reporting.
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_share, null);
		TextView btn_qq = (TextView) contentView.findViewById(R.id.btn_qq);
		TextView btn_qzone = (TextView) contentView.findViewById(R.id.btn_qzone);
		TextView btn_wx = (TextView) contentView.findViewById(R.id.btn_wx);
		TextView btn_sina = (TextView) contentView.findViewById(R.id.btn_sina);
		TextView btn_wx_timeline = (TextView) contentView.findViewById(R.id.btn_wx_timeline);
		TextView pop_share_cancel = (TextView) contentView.findViewById(R.id.pop_share_cancel);
		btn_qq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectInfoListener.takeSelect("qq");
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		btn_qzone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSelectInfoListener.takeSelect("qzone");
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		btn_wx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSelectInfoListener.takeSelect("wx");
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		btn_sina.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectInfoListener.takeSelect("sina");
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		btn_wx_timeline.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSelectInfoListener.takeSelect("wx_timeline");
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		pop_share_cancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
				
			}
			
		});
		popupWindow = new PopupWindow(contentView, popupWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.dialog_bg));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * Two-option chooser. The labels one and two are also the values reported, so the listener
	 * tells the choices apart by comparing the returned string with what it passed in.
	 */
	public void initPopupWindowSelect(final View parent, final String one,
			final String two) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.pop_lookphoto, null);
		TextView take = (TextView) contentView.findViewById(R.id.takePhoto);
		TextView select = (TextView) contentView.findViewById(R.id.selectPhoto);
		Button cancel = (Button) contentView
				.findViewById(R.id.button_cancel_mydialog);
		take.setText(one);
		select.setText(two);
		take.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
				mSelectInfoListener.takeSelect(one);
			}
		});
		select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
				mSelectInfoListener.takeSelect(two);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		popupWindow = new PopupWindow(contentView, popupWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.dialog_bg));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * Single text-field popup; isNumType switches the input to the phone keyboard type. With the
	 * title "填写关系" the text is limited to 3 characters: a longer entry shows a message and leaves
	 * the popup open. Any other title passes the text, even when empty, to takeEditContent.
	 */
	public void initPopupWindowEdit(final View parent, final String title,
			String value, boolean isNumType) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_edit, null);
		final EditText edit_content = (EditText) contentView
				.findViewById(R.id.edit_content);
		TextView txt_title = (TextView) contentView.findViewById(R.id.txt_title);
		Button btn_sure = (Button) contentView.findViewById(R.id.btn_sure);
		Button btn_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
		if (isNumType) {
			edit_content.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		txt_title.setText(title);
		edit_content.setText(value);
		popupWindow = new PopupWindow(contentView, popupWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.dialog_bg));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String txt = edit_content.getText().toString();
				// The title string doubles as a mode flag; initPopupWindowRelation opens this
				// popup with exactly this title.
				if ("填写关系".equals(title)) {
					if (txt.length() > 3) {
						T.showShort("不能超过3个字");
						return;
					} else {
						mSelectInfoListener.takeEditContent(txt);
					}
				} else {
					mSelectInfoListener.takeEditContent(txt);
				}
				popupWindow.dismiss();
				popupWindow = null;

			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});

	}

	/**
	 * list holds relationship names already in use. The dad and mam options are made visible when
	 * their name is absent from list or equals currentRelation. relation seeds currRelation, which
	 * is the code reported if no option is tapped. Confirm reports "number_code", for example
	 * "12345_2".
	 */
	public void initPopupWindowNumEdit(final View parent, String title,
			ArrayList<String> list, String currentRelation, String relation,
			String number) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_number_edit, null);
		final EditText edit_number = (EditText) contentView
				.findViewById(R.id.edit_number);
		final TextView relation_name = (TextView) contentView
				.findViewById(R.id.relation_name);
		TextView txt_title = (TextView) contentView.findViewById(R.id.txt_title);
		TextView relation_slect_dad = (TextView) contentView
				.findViewById(R.id.relation_slect_dad);
		TextView relation_slect_mam = (TextView) contentView
				.findViewById(R.id.relation_slect_mam);
		TextView relation_slect_jr = (TextView) contentView
				.findViewById(R.id.relation_slect_jr);
		TextView relation_slect_wb = (TextView) contentView
				.findViewById(R.id.relation_slect_wb);
		final LinearLayout linear_select = (LinearLayout) contentView
				.findViewById(R.id.linear_select);
		Button btn_sure = (Button) contentView.findViewById(R.id.btn_sure);
		Button btn_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
		txt_title.setText(title);
		// The label shows a name while currRelation holds its code. Each option row sets both: "1"
		// 爸爸, "2" 妈妈, "3" 家人, "4" 玩伴.
		relation_name.setText(currentRelation);
		edit_number.setText(number);
		currRelation = relation;
		// This only ever turns these two options visible; their starting visibility, and that of
		// the other two, comes from the layout.
		if (!list.contains("爸爸") || "爸爸".equals(currentRelation)) {
			relation_slect_dad.setVisibility(View.VISIBLE);
		}
		if (!list.contains("妈妈") || "妈妈".equals(currentRelation)) {
			relation_slect_mam.setVisibility(View.VISIBLE);
		}
		popupWindow = new PopupWindow(contentView, popupWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.dialog_bg));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		relation_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the dropdown, and isShow mirrors its visibility. Each option row closes
				// the dropdown and clears the flag.
				if (isShow) {
					isShow = false;
					linear_select.setVisibility(View.GONE);
				} else {
					isShow = true;
					linear_select.setVisibility(View.VISIBLE);
				}

			}
		});
		relation_slect_dad.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currRelation = "1";
				relation_name.setText("爸爸");
				isShow = false;
				linear_select.setVisibility(View.GONE);
			}
		});
		relation_slect_mam.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currRelation = "2";
				relation_name.setText("妈妈");
				isShow = false;
				linear_select.setVisibility(View.GONE);
			}
		});
		relation_slect_jr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currRelation = "3";
				relation_name.setText("家人");
				isShow = false;
				linear_select.setVisibility(View.GONE);
			}
		});
		relation_slect_wb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currRelation = "4";
				relation_name.setText("玩伴");
				isShow = false;
				linear_select.setVisibility(View.GONE);
			}
		});
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The window is closed before the empty check, so an empty number shows a message
				// after the popup is gone, and nothing is reported.
				popupWindow.dismiss();
				popupWindow = null;
				if ("".equals(edit_number.getText().toString())) {
					T.showShort("号码不能为空");
				} else {
					String txt = edit_number.getText().toString() + "_"
							 + currRelation;
					mSelectInfoListener.takeEditContent(txt);
				}

			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});

	}

	/**
	 * mod picks the marked radio: the one_time, work_day and everyday strings match the first
	 * three icons, and any other value marks the fourth. Each row reports its relationship string
	 * through takeCycleSet. The wb row closes before reporting, and the other rows close after.
	 */
	public void initPopupWindowSelectRelation(final View parent, String mod) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_relation_select, null);
		RelativeLayout rela_dad = (RelativeLayout) contentView
				.findViewById(R.id.rela_dad);
		RelativeLayout rela_mam = (RelativeLayout) contentView
				.findViewById(R.id.rela_mam);
		RelativeLayout rela_jr = (RelativeLayout) contentView
				.findViewById(R.id.rela_jr);
		RelativeLayout rela_wb = (RelativeLayout) contentView
				.findViewById(R.id.rela_wb);
		final ImageView ic_radio_onetime = (ImageView) contentView
				.findViewById(R.id.ic_radio_onetime);
		final ImageView ic_radio_work_day = (ImageView) contentView
				.findViewById(R.id.ic_radio_work_day);
		final ImageView ic_radio_everyday = (ImageView) contentView
				.findViewById(R.id.ic_radio_everyday);
		final ImageView ic_radio_slfe_set = (ImageView) contentView
				.findViewById(R.id.ic_radio_slfe_set);
		Button btn_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
		// Only one icon is set to checked; the others keep whatever the layout gives them.
		if (mod.equals(mContext.getResources().getString(R.string.one_time))) {
			ic_radio_onetime.setImageResource(R.drawable.ic_radiobutton_checked);
		} else if (mod.equals(mContext.getResources().getString(
				R.string.work_day))) {
			ic_radio_work_day.setImageResource(R.drawable.ic_radiobutton_checked);
		} else if (mod.equals(mContext.getResources()
				.getString(R.string.everyday))) {
			ic_radio_everyday.setImageResource(R.drawable.ic_radiobutton_checked);
		} else {
			ic_radio_slfe_set
					.setImageResource(R.drawable.ic_radiobutton_checked);
		}
		popupWindow = new PopupWindow(contentView, popupWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.dialog_bg));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		rela_dad.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectInfoListener.takeCycleSet(mContext.getResources()
						.getString(R.string.dad));
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		rela_mam.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectInfoListener.takeCycleSet(mContext.getResources()
						.getString(R.string.mam));
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		rela_jr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectInfoListener.takeCycleSet(mContext.getResources()
						.getString(R.string.jr));
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		rela_wb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
				mSelectInfoListener.takeCycleSet(mContext.getResources()
						.getString(R.string.wb));
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}

	/**
	 * Repeat-cycle chooser in which isOnetimeGone hides the one-time row. One-time reports its
	 * name alone. Work days report the name plus "_11213141516070", which in the custom popup's
	 * day-pair format means Monday to Friday on and the weekend off. Every day reports the name
	 * plus "_11213141516171". The custom row swaps to the custom-cycle popup and passes mod along.
	 */
	public void initPopupWindowCycle(final View parent, String title,
			final String mod, boolean isOnetimeGone) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_cycle, null);
		TextView txt_title = (TextView) contentView.findViewById(R.id.txt_title);
		RelativeLayout rela_onetime = (RelativeLayout) contentView
				.findViewById(R.id.rela_onetime);
		RelativeLayout rela_work_day = (RelativeLayout) contentView
				.findViewById(R.id.rela_work_day);
		RelativeLayout rela_everyday = (RelativeLayout) contentView
				.findViewById(R.id.rela_everyday);
		RelativeLayout rela_slfe_set = (RelativeLayout) contentView
				.findViewById(R.id.rela_slfe_set);
		final ImageView ic_radio_onetime = (ImageView) contentView
				.findViewById(R.id.ic_radio_onetime);
		final ImageView ic_radio_work_day = (ImageView) contentView
				.findViewById(R.id.ic_radio_work_day);
		final ImageView ic_radio_everyday = (ImageView) contentView
				.findViewById(R.id.ic_radio_everyday);
		final ImageView ic_radio_slfe_set = (ImageView) contentView
				.findViewById(R.id.ic_radio_slfe_set);
		Button btn_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
		txt_title.setText(title);
		// Visibility is set both ways, so the row shows whenever the flag is false, whatever the
		// layout's default.
		if (isOnetimeGone) {
			rela_onetime.setVisibility(View.GONE);
		} else {
			rela_onetime.setVisibility(View.VISIBLE);
		}
		// mod is compared with the three named cycles; any other value, such as a comma list of
		// days, marks the custom row.
		if (mod.equals(mContext.getResources().getString(R.string.one_time))) {
			ic_radio_onetime.setImageResource(R.drawable.ic_radiobutton_checked);
		} else if (mod.equals(mContext.getResources().getString(
				R.string.work_day))) {
			ic_radio_work_day.setImageResource(R.drawable.ic_radiobutton_checked);
		} else if (mod.equals(mContext.getResources()
				.getString(R.string.everyday))) {
			ic_radio_everyday.setImageResource(R.drawable.ic_radiobutton_checked);
		} else {
			ic_radio_slfe_set
					.setImageResource(R.drawable.ic_radiobutton_checked);
		}
		popupWindow = new PopupWindow(contentView, popupWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.dialog_bg));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		rela_onetime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectInfoListener.takeCycleSet(mContext.getResources()
						.getString(R.string.one_time));
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		rela_work_day.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pairs are day number then flag, days 1 to 5 on and days 6 and 7 off, matching
				// what the custom popup builds for the same selection.
				mSelectInfoListener.takeCycleSet(mContext.getResources()
						.getString(R.string.work_day) + "_" + "11213141516070");
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		rela_everyday.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectInfoListener.takeCycleSet(mContext.getResources()
						.getString(R.string.everyday) + "_" + "11213141516171");
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		rela_slfe_set.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
				// mod goes on unchanged, so a custom list of days reopens with those days checked,
				// while a named cycle opens with every box unchecked.
				initPopupWindowCycleDefined(parent, "自定义周期", mod);
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});

	}

	/**
	 * mod is a comma-separated list of day names, and only exact matches of 周一 to 周日 check a box.
	 * Passing a named cycle therefore leaves every box unchecked. Confirm reports "names_code"
	 * through takeCycleSet, and cancel reports nothing.
	 */
	public void initPopupWindowCycleDefined(final View parent, String title,
			final String mod) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_cycle_defined, null);
		TextView txt_title = (TextView) contentView.findViewById(R.id.txt_title);
		RelativeLayout rela_monday = (RelativeLayout) contentView
				.findViewById(R.id.rela_monday);
		RelativeLayout rela_tuesday = (RelativeLayout) contentView
				.findViewById(R.id.rela_tuesday);
		RelativeLayout rela_wednesday = (RelativeLayout) contentView
				.findViewById(R.id.rela_wednesday);
		RelativeLayout rela_thursday = (RelativeLayout) contentView
				.findViewById(R.id.rela_thursday);
		RelativeLayout rela_friday = (RelativeLayout) contentView
				.findViewById(R.id.rela_friday);
		RelativeLayout rela_satursay = (RelativeLayout) contentView
				.findViewById(R.id.rela_satursay);
		RelativeLayout rela_weekday = (RelativeLayout) contentView
				.findViewById(R.id.rela_weekday);

		final ImageView ic_radio_monday = (ImageView) contentView
				.findViewById(R.id.ic_radio_monday);
		final ImageView ic_radio_tuesday = (ImageView) contentView
				.findViewById(R.id.ic_radio_tuesday);
		final ImageView ic_radio_wednesday = (ImageView) contentView
				.findViewById(R.id.ic_radio_wednesday);
		final ImageView ic_radio_thursday = (ImageView) contentView
				.findViewById(R.id.ic_radio_thursday);
		final ImageView ic_radio_friday = (ImageView) contentView
				.findViewById(R.id.ic_radio_friday);
		final ImageView ic_radio_saturday = (ImageView) contentView
				.findViewById(R.id.ic_radio_saturday);
		final ImageView ic_radio_weekday = (ImageView) contentView
				.findViewById(R.id.ic_radio_weekday);
		Button btn_sure = (Button) contentView.findViewById(R.id.btn_sure);
		Button btn_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
		txt_title.setText(title);
		String[] weekValue = mod.split(",");

		// 复选状态只取自传入的周期，不沿用上次弹窗的选择
		ismonday = false;
		istuesday = false;
		iswednesday = false;
		isthursday = false;
		isfriday = false;
		issatursay = false;
		isweekday = false;
		// This loop only turns boxes on; days that are not listed keep the layout's starting icon
		// and a false flag.
		for (int i = 0; i < weekValue.length; i++) {
			if ("周一".equals(weekValue[i])) {
				ismonday = true;
				ic_radio_monday.setImageResource(R.drawable.icon_checkbox_on);
			}
			if ("周二".equals(weekValue[i])) {
				istuesday = true;
				ic_radio_tuesday.setImageResource(R.drawable.icon_checkbox_on);
			}
			if ("周三".equals(weekValue[i])) {
				iswednesday = true;
				ic_radio_wednesday.setImageResource(R.drawable.icon_checkbox_on);
			}
			if ("周四".equals(weekValue[i])) {
				isthursday = true;
				ic_radio_thursday.setImageResource(R.drawable.icon_checkbox_on);
			}
			if ("周五".equals(weekValue[i])) {
				isfriday = true;
				ic_radio_friday.setImageResource(R.drawable.icon_checkbox_on);
			}
			if ("周六".equals(weekValue[i])) {
				issatursay = true;
				ic_radio_saturday.setImageResource(R.drawable.icon_checkbox_on);
			}
			if ("周日".equals(weekValue[i])) {
				isweekday = true;
				ic_radio_weekday.setImageResource(R.drawable.icon_checkbox_on);
			}
		}

		popupWindow = new PopupWindow(contentView, popupWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.dialog_bg));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		rela_monday.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Each row flips its own flag and icon, so state and image stay in step until
				// confirm reads the flags.
				if (ismonday) {
					ismonday = false;
					ic_radio_monday
							.setImageResource(R.drawable.icon_checkbox_off);
				} else {
					ismonday = true;
					ic_radio_monday
							.setImageResource(R.drawable.icon_checkbox_on);
				}
			}
		});
		rela_tuesday.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (istuesday) {
					istuesday = false;
					ic_radio_tuesday
							.setImageResource(R.drawable.icon_checkbox_off);
				} else {
					istuesday = true;
					ic_radio_tuesday
							.setImageResource(R.drawable.icon_checkbox_on);
				}
			}
		});
		rela_wednesday.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (iswednesday) {
					iswednesday = false;
					ic_radio_wednesday
							.setImageResource(R.drawable.icon_checkbox_off);
				} else {
					iswednesday = true;
					ic_radio_wednesday
							.setImageResource(R.drawable.icon_checkbox_on);
				}

			}
		});
		rela_thursday.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (isthursday) {
					isthursday = false;
					ic_radio_thursday
							.setImageResource(R.drawable.icon_checkbox_off);
				} else {
					isthursday = true;
					ic_radio_thursday
							.setImageResource(R.drawable.icon_checkbox_on);
				}
			}
		});
		rela_friday.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (isfriday) {
					isfriday = false;
					ic_radio_friday
							.setImageResource(R.drawable.icon_checkbox_off);
				} else {
					isfriday = true;
					ic_radio_friday
							.setImageResource(R.drawable.icon_checkbox_on);
				}
			}
		});
		rela_satursay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (issatursay) {
					issatursay = false;
					ic_radio_saturday
							.setImageResource(R.drawable.icon_checkbox_off);
				} else {
					issatursay = true;
					ic_radio_saturday
							.setImageResource(R.drawable.icon_checkbox_on);
				}
			}
		});
		rela_weekday.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (isweekday) {
					isweekday = false;
					ic_radio_weekday
							.setImageResource(R.drawable.icon_checkbox_off);
				} else {
					isweekday = true;
					ic_radio_weekday
							.setImageResource(R.drawable.icon_checkbox_on);
				}
			}
		});
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// With Tuesday and Thursday checked, week becomes ",周二,周四" and weekCode
				// "10213041506070". Monday decides whether week starts with a name or empty, and
				// every later day adds a leading comma. With nothing checked the result is
				// "_10203040506070".
				if (ismonday) {
					week = "周一";
					weekCode = "11";
				} else {
					week = "";
					weekCode = "10";
				}
				if (istuesday) {
					week = week + ",周二";
					weekCode = weekCode + "21";
				} else {
					weekCode = weekCode + "20";
				}
				if (iswednesday) {
					week = week + ",周三";
					weekCode = weekCode + "31";
				} else {
					weekCode = weekCode + "30";
				}
				if (isthursday) {
					week = week + ",周四";
					weekCode = weekCode + "41";
				} else {
					weekCode = weekCode + "40";
				}

				if (isfriday) {
					week = week + ",周五";
					weekCode = weekCode + "51";
				} else {
					weekCode = weekCode + "50";
				}
				if (issatursay) {
					week = week + ",周六";
					weekCode = weekCode + "61";
				} else {
					weekCode = weekCode + "60";
				}
				if (isweekday) {
					week = week + ",周日";
					weekCode = weekCode + "71";
				} else {
					weekCode = weekCode + "70";
				}

				// Reported before closing; the field values stay set after the popup goes.
				mSelectInfoListener.takeCycleSet(week + "_" + weekCode);
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});

	}

	/**
	 * Relationship chooser. With from set to "bind", dad is marked and the cancel button is
	 * relabelled as confirm and reports the dad string. Otherwise mod marks the matching row, and
	 * an unmatched value marks the rela_qq row. Named rows report their string through
	 * takeCycleSet, while rela_qq opens the edit popup, whose text comes back through
	 * takeEditContent.
	 */
	public void initPopupWindowRelation(final View parent, String mod,
			final String from) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_relationship, null);
		RelativeLayout rela_dad = (RelativeLayout) contentView
				.findViewById(R.id.rela_dad);
		RelativeLayout rela_mam = (RelativeLayout) contentView
				.findViewById(R.id.rela_mam);
		RelativeLayout rela_yey = (RelativeLayout) contentView
				.findViewById(R.id.rela_yey);
		RelativeLayout rela_nn = (RelativeLayout) contentView
				.findViewById(R.id.rela_nn);
		RelativeLayout rela_wg = (RelativeLayout) contentView
				.findViewById(R.id.rela_wg);
		RelativeLayout rela_wp = (RelativeLayout) contentView
				.findViewById(R.id.rela_wp);
		RelativeLayout rela_qq = (RelativeLayout) contentView
				.findViewById(R.id.rela_qq);
		final ImageView ic_dad = (ImageView) contentView
				.findViewById(R.id.ic_dad);
		final ImageView ic_mam = (ImageView) contentView
				.findViewById(R.id.ic_mam);
		final ImageView ic_yey = (ImageView) contentView
				.findViewById(R.id.ic_yey);
		final ImageView ic_nn = (ImageView) contentView.findViewById(R.id.ic_nn);
		final ImageView ic_wg = (ImageView) contentView.findViewById(R.id.ic_wg);
		final ImageView ic_wp = (ImageView) contentView.findViewById(R.id.ic_wp);
		final ImageView ic_qq = (ImageView) contentView.findViewById(R.id.ic_qq);
		Button btn_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
		// In bind mode mod is not consulted at all, so the popup always opens with dad marked.
		if ("bind".equals(from)) {
			ic_dad.setImageResource(R.drawable.ic_radiobutton_checked);
			btn_cancel.setText("确定");
		} else {
			// Names are compared with resource strings, so mod must be one of these exact texts to
			// mark its own row.
			if (mod.equals(mContext.getResources().getString(R.string.nn))) {
				ic_nn.setImageResource(R.drawable.ic_radiobutton_checked);
			} else if (mod
					.equals(mContext.getResources().getString(R.string.mam))) {
				ic_mam.setImageResource(R.drawable.ic_radiobutton_checked);
			} else if (mod
					.equals(mContext.getResources().getString(R.string.yey))) {
				ic_yey.setImageResource(R.drawable.ic_radiobutton_checked);
			} else if (mod
					.equals(mContext.getResources().getString(R.string.wg))) {
				ic_wg.setImageResource(R.drawable.ic_radiobutton_checked);
			} else if (mod
					.equals(mContext.getResources().getString(R.string.wp))) {
				ic_wp.setImageResource(R.drawable.ic_radiobutton_checked);
			} else if (mod.equals(mContext.getResources()
					.getString(R.string.dad))) {
				ic_dad.setImageResource(R.drawable.ic_radiobutton_checked);
			} else {
				ic_qq.setImageResource(R.drawable.ic_radiobutton_checked);
			}
		}
		popupWindow = new PopupWindow(contentView, popupWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.dialog_bg));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		rela_dad.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectInfoListener.takeCycleSet(mContext.getResources()
						.getString(R.string.dad));
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		rela_mam.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectInfoListener.takeCycleSet(mContext.getResources()
						.getString(R.string.mam));
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		rela_yey.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectInfoListener.takeCycleSet(mContext.getResources()
						.getString(R.string.yey));
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		rela_nn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectInfoListener.takeCycleSet(mContext.getResources()
						.getString(R.string.nn));
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		rela_qq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
				// Opens with an empty value and the "填写关系" title, which limits the entry to 3
				// characters.
				initPopupWindowEdit(parent, "填写关系", "", false);
			}
		});
		rela_wg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectInfoListener.takeCycleSet(mContext.getResources()
						.getString(R.string.wg));
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		rela_wp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectInfoListener.takeCycleSet(mContext.getResources()
						.getString(R.string.wp));
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In bind mode this button reports dad, which matches the radio marked when the
				// popup opened; in any other mode it only closes.
				if ("bind".equals(from)) {
					mSelectInfoListener.takeCycleSet(mContext
							.getResources().getString(R.string.dad));
				}

				popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}

	/**
	 * Volume chooser with three levels. All six views share editVOLlistener, which stores the
	 * level in vol, reports it through takeSelect and closes the window. There is no cancel
	 * button, so closing the popup any other way reports nothing.
	 */
	public void initTipWindowToEditVOL(final View parent) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_vol, null);
		RelativeLayout rela_vol_d = (RelativeLayout) contentView
				.findViewById(R.id.rela_vol_d);
		RelativeLayout rela_vol_z = (RelativeLayout) contentView
				.findViewById(R.id.rela_vol_z);
		RelativeLayout rela_vol_x = (RelativeLayout) contentView
				.findViewById(R.id.rela_vol_x);
		ImageView ic_d = (ImageView) contentView.findViewById(R.id.ic_d);
		ImageView ic_z = (ImageView) contentView.findViewById(R.id.ic_z);
		ImageView ic_x = (ImageView) contentView.findViewById(R.id.ic_x);
		rela_vol_d.setOnClickListener(editVOLlistener);
		rela_vol_z.setOnClickListener(editVOLlistener);
		rela_vol_x.setOnClickListener(editVOLlistener);
		ic_d.setOnClickListener(editVOLlistener);
		ic_z.setOnClickListener(editVOLlistener);
		ic_x.setOnClickListener(editVOLlistener);
		// "-1" (nothing chosen yet) and "1" both mark the ic_z level, "0" marks ic_x, and any
		// other value, in practice "2", marks ic_d.
		if ("-1".equals(vol)) {
			ic_d.setImageResource(R.drawable.ic_radiobutton_normal);
			ic_z.setImageResource(R.drawable.ic_radiobutton_checked);
			ic_x.setImageResource(R.drawable.ic_radiobutton_normal);
		} else if ("0".equals(vol)) {
			ic_d.setImageResource(R.drawable.ic_radiobutton_normal);
			ic_z.setImageResource(R.drawable.ic_radiobutton_normal);
			ic_x.setImageResource(R.drawable.ic_radiobutton_checked);
		} else if ("1".equals(vol)) {
			ic_d.setImageResource(R.drawable.ic_radiobutton_normal);
			ic_z.setImageResource(R.drawable.ic_radiobutton_checked);
			ic_x.setImageResource(R.drawable.ic_radiobutton_normal);
		} else {
			ic_d.setImageResource(R.drawable.ic_radiobutton_checked);
			ic_z.setImageResource(R.drawable.ic_radiobutton_normal);
			ic_x.setImageResource(R.drawable.ic_radiobutton_normal);
		}
		popupWindow = new PopupWindow(contentView, popupWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.dialog_bg));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
}
