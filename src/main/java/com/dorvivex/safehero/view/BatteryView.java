/*
 * Draws a battery outline with a cap on the right and an inner bar whose length follows the power
 * level. setPower clamps the level and triggers a redraw. onDraw works out all geometry from the
 * current size and padding each time, so nothing is cached between layouts.
 */
package com.dorvivex.safehero.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 电池图标：外框加正极小头，框内按电量（0-100）填充，低于 20 为红色，否则为绿色。
 */
public class BatteryView extends View {

	private int power = 0;
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		framePaint.setStyle(Paint.Style.STROKE);
		// The frame stroke is 1.5 dp, converted to pixels with the screen density.
		framePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 1.5f);
		framePaint.setColor(0xFF666666);
		fillPaint.setStyle(Paint.Style.FILL);
	}

	public int getPower() {
		return power;
	}

	/**
	 * 设置电量百分比，超出 0-100 的按两端处理
	 */
	public void setPower(int power) {
		// Clamped, for example -5 becomes 0 and 130 becomes 100, then redrawn.
		this.power = Math.max(0, Math.min(100, power));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = framePaint.getStrokeWidth();
		// Strokes are centred on their path, so each edge is moved in by half the stroke;
		// otherwise the outer half would be clipped at the view edge.
		float left = getPaddingLeft() + stroke / 2;
		float top = getPaddingTop() + stroke / 2;
		float right = getWidth() - getPaddingRight() - stroke / 2;
		float bottom = getHeight() - getPaddingBottom() - stroke / 2;
		// Nothing is drawn when padding leaves no room.
		if (right <= left || bottom <= top) {
			return;
		}
		// 右侧正极小头占宽度的十分之一
		float headWidth = (right - left) / 10;
		float bodyRight = right - headWidth;
		rect.set(left, top, bodyRight, bottom);
		canvas.drawRect(rect, framePaint);
		float headHeight = (bottom - top) / 2;
		float cy = (top + bottom) / 2;
		fillPaint.setColor(0xFF666666);
		// The cap is half the body height and centred vertically.
		canvas.drawRect(bodyRight, cy - headHeight / 2, right, cy + headHeight / 2, fillPaint);

		if (power > 0) {
			// The bar sits 1.5 strokes inside the frame on every side, leaving a gap between the
			// bar and the outline.
			float inset = stroke * 1.5f;
			float fullWidth = bodyRight - left - inset * 2;
			fillPaint.setColor(power < 20 ? 0xFFE53935 : 0xFF4CAF50);
			// Bar width is proportional: with a 100 px inner width, power 35 draws 35 px in the
			// second colour, since 35 is not under 20.
			canvas.drawRect(left + inset, top + inset, left + inset + fullWidth * power / 100f, bottom - inset, fillPaint);
		}
	}
}
