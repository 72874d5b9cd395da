/*
 * Shows a short text in a small popup placed just left of an anchor view. The constructor builds
 * the window and its centred TextView, and setBatteryContent changes the text. show first runs
 * preShow, which sizes the window and sets its content, and then computes the position from that
 * size.
 */
package com.dorvivex.safehero.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.utils.ScreenUtils;

public class BatteryPopWindow {
	private PopupWindow mWindow;

	private Context context;
	
	private TextView batteryTextView;
	
	public BatteryPopWindow(Context context) {
		this.context = context;
		mWindow = new PopupWindow(context);
		// Touches outside the popup dismiss it and are consumed.
		mWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		batteryTextView = new TextView(context);
		batteryTextView.setGravity(Gravity.CENTER);
		batteryTextView.setTextSize(12);
		batteryTextView.setTextColor(context.getResources().getColor(R.color.black));
	}
	
	public void setBatteryContent(String text) {
		batteryTextView.setText(text);
	}
	
	protected void onDismiss() {
		
	}
	
	protected void onShow() {
		
	}
	
	protected void preShow() {
		// onShow runs before the window is configured, so an override sees the window before its
		// size and content are set.
		onShow();
		mWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.charge_battery_tip_bg));
		mWindow.setWidth(ScreenUtils.dpToPxInt(context, 100));
		mWindow.setHeight(ScreenUtils.dpToPxInt(context, 30));
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setContentView(batteryTextView);
	}
	
	public void show(View anchor) {
		preShow();
		int[] location = new int[2];

		mWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Right);

		anchor.getLocationOnScreen(location);
		int height = mWindow.getHeight();
		// The popup's right edge meets the anchor's left edge, and the popup is centred vertically
		// on the anchor: an anchor at y 200 that is 40 px high, with a 60 px popup, gives yPos
		// 190.
		int xPos = location[0] - mWindow.getWidth();
		int yPos = location[1] + anchor.getHeight() / 2 - height / 2;

		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
}
