/*
 * A horizontal progress view drawn as a reached bar, an "N%" label and an unreached bar. Colours,
 * heights, text size, gap, label visibility, max and progress come from styled attributes, and the
 * three Paint objects are built once in the constructor. onMeasure takes the parent's width and
 * asks for the taller of the text size and the bar heights, plus vertical padding. onDraw splits
 * the padded width at progress/max and starts the label at that split, moving it left so it stays
 * inside the right edge.
 */
package com.dorvivex.safehero.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.seltador.etshx2.R;

/**
 * 带百分比数字的横向进度条：左边已完成的一段、中间 "N%" 文字、右边未完成的一段。
 * 颜色、高度、文字大小等由 NumberProgressBar 属性指定。
 */
public class NumberProgressBar extends View {

	/**
	 * onDraw divides by this, so it is expected to be positive.
	 */
	private int mMax = 100;
	private int mProgress = 0;
	private int mReachedBarColor;
	private int mUnreachedBarColor;
	private int mTextColor;
	private float mTextSize;
	private float mReachedBarHeight;
	private float mUnreachedBarHeight;
	private float mOffset;
	private boolean mTextVisible = true;

	private Paint mReachedBarPaint;
	private Paint mUnreachedBarPaint;
	private Paint mTextPaint;
	private final RectF mReachedRect = new RectF();
	private final RectF mUnreachedRect = new RectF();

	public NumberProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.numberProgressBarStyle);
	}

	public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = context.getResources().getDisplayMetrics().density;
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberProgressBar, defStyleAttr, 0);
		mReachedBarColor = a.getColor(R.styleable.NumberProgressBar_progress_reached_color, 0xFF2E9BE8);
		mUnreachedBarColor = a.getColor(R.styleable.NumberProgressBar_progress_unreached_color, 0xFFCCCCCC);
		mTextColor = a.getColor(R.styleable.NumberProgressBar_progress_text_color, 0xFF2E9BE8);
		// Defaults are 10sp text, bars of 1.5dp and 1dp, and a 3dp gap around the label, scaled by
		// scaledDensity for text and density for the rest.
		mTextSize = a.getDimension(R.styleable.NumberProgressBar_progress_text_size, 10 * scaledDensity);
		mReachedBarHeight = a.getDimension(R.styleable.NumberProgressBar_progress_reached_bar_height, 1.5f * density);
		mUnreachedBarHeight = a.getDimension(R.styleable.NumberProgressBar_progress_unreached_bar_height, 1.0f * density);
		mOffset = a.getDimension(R.styleable.NumberProgressBar_progress_text_offset, 3 * density);
		// 0 为 visible，1 为 invisible
		mTextVisible = a.getInt(R.styleable.NumberProgressBar_progress_text_visibility, 0) == 0;
		mMax = a.getInt(R.styleable.NumberProgressBar_max, 100);
		mProgress = a.getInt(R.styleable.NumberProgressBar_progress, 0);
		a.recycle();

		mReachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mReachedBarPaint.setColor(mReachedBarColor);
		mUnreachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mUnreachedBarPaint.setColor(mUnreachedBarColor);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(mTextColor);
		mTextPaint.setTextSize(mTextSize);
	}

	/**
	 * 设置进度，超出 0..max 的值忽略
	 */
	public void setProgress(int progress) {
		if (progress <= mMax && progress >= 0) {
			mProgress = progress;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// E.g. 30px text, bars of 4.5px and 3px, and padding of 4px top and bottom give 38.
		int wanted = (int) Math.max(mTextPaint.getTextSize(), Math.max(mReachedBarHeight, mUnreachedBarHeight))
				+ getPaddingTop() + getPaddingBottom();
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int height = wanted;
		// EXACTLY uses the parent's size, AT_MOST caps the wanted height by it, and UNSPECIFIED
		// keeps the wanted height.
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(wanted, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2.0f;
		float length = right - left;
		// E.g. left padding 10, padded width 300 and progress 40 of 100 give reachedEnd = 10 + 120
		// = 130.
		float reachedEnd = left + length * mProgress / (float) mMax;

		if (mTextVisible) {
			// Integer division truncates, so 1 of 3 shows 33%.
			String text = mProgress * 100 / mMax + "%";
			float textWidth = mTextPaint.measureText(text);
			float textStart = reachedEnd;
			// Near the end the label is shifted so its right edge meets the padded right edge.
			if (textStart + textWidth > right) {
				textStart = right - textWidth;
			}
			// 已完成的一段画到文字左边为止
			if (mProgress > 0) {
				mReachedRect.set(left, centerY - mReachedBarHeight / 2, Math.max(left, textStart - mOffset),
						centerY + mReachedBarHeight / 2);
				canvas.drawRect(mReachedRect, mReachedBarPaint);
			} else {
				textStart = left;
			}
			// Subtracting half of descent plus ascent (ascent is negative) centres the glyphs
			// vertically on centerY.
			canvas.drawText(text, textStart, centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
			float unreachedStart = textStart + textWidth + mOffset;
			// The unreached bar is drawn only if room is left after the label and gap.
			if (unreachedStart < right) {
				mUnreachedRect.set(unreachedStart, centerY - mUnreachedBarHeight / 2, right,
						centerY + mUnreachedBarHeight / 2);
				canvas.drawRect(mUnreachedRect, mUnreachedBarPaint);
			}
		} else {
			// Without the label, the two bars meet at reachedEnd with no gap.
			mReachedRect.set(left, centerY - mReachedBarHeight / 2, reachedEnd, centerY + mReachedBarHeight / 2);
			canvas.drawRect(mReachedRect, mReachedBarPaint);
			mUnreachedRect.set(reachedEnd, centerY - mUnreachedBarHeight / 2, right, centerY + mUnreachedBarHeight / 2);
			canvas.drawRect(mUnreachedRect, mUnreachedBarPaint);
		}
	}
}
