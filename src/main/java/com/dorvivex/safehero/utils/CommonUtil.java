/*
 * Static helpers for screen width, showing or hiding the soft keyboard, and turning face codes in
 * text into image spans; the face conversion looks each code up in the map held by
 * SafeHeroApplication and sizes small faces through ScreenUtils.
 */
package com.dorvivex.safehero.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorvivex.safehero.SafeHeroApplication;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用方法：屏幕宽度、软键盘、表情文字转图片。
 */
public class CommonUtil {

	/**
	 * 表情代码，如"/s001"，对应SafeHeroApplication的表情表
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("/s\\d{3}");

	/**
	 * 小表情的边长（dp），与一行文字同高
	 */
	private static final int SMALL_FACE_DP = 20;

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWith(Context context) {
		// The value is in pixels, not dp.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 隐藏或显示软键盘
	 * 
	 * @param view 输入框
	 * @param isHide true隐藏，false显示
	 */
	public static void hideSoftInputMode(View view, Activity activity, boolean isHide) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isHide) {
			// Hiding only needs the view's window token, so the view does not have to hold focus.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} else {
			// Focus is requested first because the input method is shown for the focused view.
			view.requestFocus();
			imm.showSoftInput(view, 0);
		}
	}

	/**
	 * 把文字中的表情代码换成表情图片
	 * 
	 * @param small true时表情与文字同高，false时按图片原大小显示
	 */
	public static SpannableString convertNormalStringToSpannableString(Context context,
			String message, boolean small) {
		// A null message becomes empty text, so the matcher below always has something to scan.
		SpannableString value = new SpannableString(message == null ? "" : message);
		Map<String, Integer> faceMap = SafeHeroApplication.getInstance().getFaceMap();
		// When no face map is loaded, the text comes back with no spans.
		if (faceMap == null) {
			return value;
		}
		// Computed once, outside the loop; for example, 20 dp at density 2.0 gives 40 px per face.
		int size = ScreenUtils.dpToPxInt(context, SMALL_FACE_DP);
		Matcher matcher = FACE_PATTERN.matcher(value);
		while (matcher.find()) {
			// A code that fits the pattern but is not in the map, such as an unknown "/s999",
			// stays as plain text.
			Integer resId = faceMap.get(matcher.group());
			if (resId == null) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			if (drawable == null) {
				continue;
			}
			if (small) {
				drawable.setBounds(0, 0, size, size);
			} else {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}
			// Each span covers exactly the matched code, for example the 5 characters of "/s001",
			// and the image is aligned to the bottom of the line.
			value.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return value;
	}
}
