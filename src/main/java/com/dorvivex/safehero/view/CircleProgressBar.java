/*
 * Draws a full background ring and, over it, an arc from the top going clockwise whose sweep is
 * progress divided by max. setMax and setProgress store values as given and trigger a redraw;
 * onDraw sizes the ring from the smaller padded side each time.
 */
package com.dorvivex.safehero.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条（小红花目标进度）：灰色圆环上从顶部顺时针画出 progress/max 的红色弧。
 */
public class CircleProgressBar extends View {

	private int max = 100;
	private int progress = 0;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float strokeWidth;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Ring thickness is 8 dp, converted to pixels.
		strokeWidth = 8 * getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		ringPaint.setColor(0xFFEEEEEE);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		// Round caps extend past each end of the arc by half the stroke width.
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(0xFFE53935);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0) {
			return;
		}
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// The radius is reduced by half the stroke so the stroke's outer edge touches the content
		// bounds.
		float radius = size / 2f - strokeWidth / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		// 目标为 0 时不画进度，超过目标按满圈画
		if (max > 0 && progress > 0) {
			// Progress 3 of max 4 gives 270 degrees; progress 6 of max 4 is capped at a full 360.
			float sweep = 360f * Math.min(progress, max) / max;
			// -90 degrees is the top of the circle, because 0 lies at three o'clock and angles
			// grow clockwise.
			canvas.drawArc(oval, -90, sweep, false, progressPaint);
		}
	}
}
