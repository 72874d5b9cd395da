/*
 * Draws a vertical picker that shows visibleItems rows from a WheelAdapter around a centre row and
 * lets the user drag it. A drag changes scrollOffset, and scrollItems turns each half row of
 * offset into a change of currentItem, keeping the rest as offset. onDraw places each row at its
 * slot plus that offset. On release justify animates the leftover offset back to zero, and a new
 * touch cancels that animation. Row height, and so the measured height, follows valuePaint's text
 * size.
 */
package com.dorvivex.safehero.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮选择控件：显示 visibleItems 行，中间一行为当前项，当前项右边显示单位文字 label。
 * 上下拖动滚动，松手后对齐到最近的一项。
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private String label;

	private Paint itemPaint;
	private Paint valuePaint;
	private Paint linePaint;
	/** 拖动偏移，正数表示内容往下移 */
	private float scrollOffset = 0;
	private float lastY;
	private ValueAnimator animator;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(0xFF888888);
		itemPaint.setTextSize(18 * density);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(0xFF2E9BE8);
		valuePaint.setTextSize(22 * density);
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(density);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Keeps currentItem inside the new adapter's range; an empty adapter gives max(0, -1) = 0.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		scrollOffset = 0;
		// Layout is requested because the measured width depends on the adapter's maximum length.
		requestLayout();
		invalidate();
	}

	/**
	 * 当前项右边的单位文字，如 "时"
	 */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，超出范围时忽略
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		currentItem = index;
		invalidate();
	}

	// 每行的高度
	private float itemHeight() {
		// Scales with the centre row's text size of 22 * density pixels; at density 2 that is 44 *
		// 1.8 = 79.2 px per row.
		return valuePaint.getTextSize() * 1.8f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Five rows at 79.2 px want 396 px plus padding; EXACTLY takes the parent's size and
		// AT_MOST caps at it.
		int height = (int) (itemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int maxLen = adapter != null ? adapter.getMaximumLength() : 2;
		// Leaves room for maxLen + 3 widths of '0', so a two-character value gets five; without an
		// adapter two characters are assumed.
		int width = (int) (valuePaint.measureText("0") * (maxLen + 3)) + getPaddingLeft() + getPaddingRight();
		if (label != null) {
			width += (int) valuePaint.measureText(label);
		}
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		float h = itemHeight();
		float centerY = getHeight() / 2.0f;
		float centerX = getWidth() / 2.0f;

		// 中间一行上下两条分隔线
		canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, linePaint);
		canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, linePaint);

		// Draws one row beyond the visible half on each side, so rows sliding in during a drag are
		// already drawn: 5 visible items give half = 3 and seven rows from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * h + scrollOffset;
			Paint paint = (i == 0) ? valuePaint : itemPaint;
			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Ascent is negative, so subtracting (ascent + descent) / 2 centres the text
			// vertically on y.
			canvas.drawText(text, centerX, y - (fm.ascent + fm.descent) / 2, paint);
		}

		if (label != null) {
			valuePaint.setTextAlign(Paint.Align.LEFT);
			Paint.FontMetrics fm = valuePaint.getFontMetrics();
			String value = adapter.getItem(currentItem);
			// The label starts one space width to the right of the centred value's right edge,
			// found from half the value's width.
			float x = centerX + valuePaint.measureText(value != null ? value : "") / 2 + valuePaint.measureText(" ");
			canvas.drawText(label, x, centerY - (fm.ascent + fm.descent) / 2, valuePaint);
			valuePaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (animator != null) {
				// Stops a running snap so its updates no longer overwrite scrollOffset while the
				// finger drags.
				animator.cancel();
			}
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			scrollItems();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			justify();
			break;
		}
		// Consuming every event, DOWN included, is what makes this view receive the later MOVE and
		// UP events.
		return true;
	}

	// 偏移超过半行时换当前项
	private void scrollItems() {
		// Both loops stop at the first or last item, and the clamp after them then holds the
		// offset within ±h/2, which is 40 px for h = 80.
		float h = itemHeight();
		int count = adapter.getItemsCount();
		// With h = 80, an offset of 100 makes the previous item current and leaves 20, so the
		// content stays where the finger put it.
		while (scrollOffset > h / 2 && currentItem > 0) {
			currentItem--;
			scrollOffset -= h;
		}
		while (scrollOffset < -h / 2 && currentItem < count - 1) {
			currentItem++;
			scrollOffset += h;
		}
		// 两端不能拖出半行以外
		scrollOffset = Math.max(-h / 2, Math.min(h / 2, scrollOffset));
	}

	// 松手后对齐到当前项
	private void justify() {
		// Runs from the current offset to zero over 150 ms, redrawing each frame; currentItem was
		// already settled by scrollItems, so only the offset moves.
		animator = ValueAnimator.ofFloat(scrollOffset, 0);
		animator.setDuration(150);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollOffset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			// Android calls onAnimationEnd after onAnimationCancel too; this flag keeps a
			// cancelled snap from zeroing the offset of the new drag that cancelled it.
			private boolean canceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (canceled) {
					return;
				}
				scrollOffset = 0;
			}
		});
		animator.start();
	}
}
