/*
 * Stops every ancestor from intercepting touches that pass through this layout, so swipes inside
 * it reach its children.
 */
package com.dorvivex.safehero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 禁止父容器拦截触摸事件，用于解决手势滑动事件的冲突
 */ 
public class ScrollRelativeLayout extends RelativeLayout{

	public ScrollRelativeLayout(Context context) {
		super(context);
	}

	public ScrollRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
         // Requested on each intercept pass, while RelativeLayout still decides its own
         // interception.
         getParent().requestDisallowInterceptTouchEvent(true);//设置是否允许父亲拦截
		return super.onInterceptTouchEvent(event);
	}

}
