/*
 * A vertical picker of two-digit strings. The selected item sits on the centre line, and up to
 * three neighbours on each side are drawn smaller and fainter along a parabola of their distance.
 * mMoveLen holds the drag offset; dragging past half an item spacing moves mCurrentSelected and
 * takes one spacing off the offset, so index and offset together place every item. On release,
 * settle animates the offset to 0 and only then reports the selected text to onSelectListener.
 * Sizes come from onMeasure, so nothing is drawn before layout.
 */
package com.dorvivex.safehero.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：竖直排列一组文字，中间一项为选中项，字最大最深，越往两边越小越淡。
 * 上下拖动选择，松手后对齐到最近的一项并回调 onSelectListener。
 * 数据由 setData(min, max) 生成，两位补零，如 "00".."23"。
 */
public class PickerView extends View {

	/** 中间选中项与相邻项的字号比 */
	private static final float SCALE = 2.0f;
	/** 上下各显示几项 */
	private static final int SIDE_COUNT = 3;

	/**
	 * Filled only by setData; while it is empty, drawing stops early, touches go to View, and
	 * getCurrentSelected returns "".
	 */
	private List<String> mDataList = new ArrayList<String>();
	/** 选中项的下标 */
	private int mCurrentSelected;
	private Paint mPaint;
	private float mMaxTextSize;
	private float mMinTextSize;
	private int mViewHeight;
	private int mViewWidth;
	/** 手指拖动的偏移量，正数表示内容往下移 */
	private float mMoveLen = 0;
	private float mLastDownY;
	private ValueAnimator mAnimator;
	private onSelectListener mSelectListener;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setColor(0xFF333333);
	}

	/**
	 * 设置数据为 min 到 max 的整数，两位补零
	 */
	public void setData(int min, int max) {
		mDataList.clear();
		for (int i = min; i <= max; i++) {
			mDataList.add(String.format("%02d", i));
		}
		// The old index is kept if it still fits and clamped otherwise; e.g. index 20 after
		// setData(1, 12) becomes 11. An empty range gives -1, which is then reset to 0.
		if (mCurrentSelected >= mDataList.size()) {
			mCurrentSelected = mDataList.size() - 1;
		}
		if (mCurrentSelected < 0) {
			mCurrentSelected = 0;
		}
		mMoveLen = 0;
		invalidate();
	}

	/**
	 * 按下标选中一项，超出范围时取最近的一端
	 */
	public void setSelected(int selected) {
		if (mDataList.isEmpty()) {
			return;
		}
		if (selected < 0) {
			selected = 0;
		}
		if (selected >= mDataList.size()) {
			selected = mDataList.size() - 1;
		}
		mCurrentSelected = selected;
		mMoveLen = 0;
		invalidate();
	}

	/**
	 * 当前选中项的文字，没有数据时为空串
	 */
	public String getCurrentSelected() {
		if (mDataList.isEmpty()) {
			return "";
		}
		return mDataList.get(mCurrentSelected);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewHeight = getMeasuredHeight();
		mViewWidth = getMeasuredWidth();
		// 选中项字号为高度的四分之一
		mMaxTextSize = mViewHeight / 4.0f;
		mMinTextSize = mMaxTextSize / SCALE;
	}

	// 相邻两项的间距
	private float itemSpace() {
		return mMinTextSize * 2.8f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDataList.isEmpty() || mViewHeight == 0) {
			return;
		}
		drawItem(canvas, mCurrentSelected, mMoveLen);
		for (int i = 1; i <= SIDE_COUNT; i++) {
			if (mCurrentSelected - i >= 0) {
				drawItem(canvas, mCurrentSelected - i, mMoveLen - i * itemSpace());
			}
			if (mCurrentSelected + i < mDataList.size()) {
				drawItem(canvas, mCurrentSelected + i, mMoveLen + i * itemSpace());
			}
		}
	}

	// 画一项，offset 为它到中线的距离
	private void drawItem(Canvas canvas, int index, float offset) {
		// Size and alpha fall to their minimum a quarter of the view height from centre. E.g.
		// height 200 and offset 25 give scale 1 - (25/50)^2 = 0.75, size 25 + 25 × 0.75 = 43.75
		// and alpha 120 + 135 × 0.75 = 221.
		float scale = parabola(mViewHeight / 4.0f, offset);
		float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
		mPaint.setTextSize(size);
		mPaint.setAlpha((int) ((255 - 120) * scale + 120));
		float x = mViewWidth / 2.0f;
		float y = mViewHeight / 2.0f + offset;
		Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
		// Subtracting the midpoint of the font's top and bottom centres the text on y.
		float baseline = y - (fmi.bottom / 2.0f + fmi.top / 2.0f);
		canvas.drawText(mDataList.get(index), x, baseline, mPaint);
	}

	/**
	 * 抛物线：距中线 0 时为 1，距离 zero 及以上为 0
	 */
	private float parabola(float zero, float x) {
		float f = (float) (1 - Math.pow(x / zero, 2));
		return f < 0 ? 0 : f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			// Stops scrolling parents from taking the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			mLastDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastDownY is updated on each move, so each event adds only the distance since the
			// last one.
			mMoveLen += (event.getY() - mLastDownY);
			mLastDownY = event.getY();
			float space = itemSpace();
			// 往下拖过半项，选中上一项
			while (mMoveLen > space / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= space;
			}
			// 往上拖过半项，选中下一项
			while (mMoveLen < -space / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += space;
			}
			// 两端不再拖出半项以外
			if (mMoveLen > space / 2) {
				mMoveLen = space / 2;
			}
			if (mMoveLen < -space / 2) {
				mMoveLen = -space / 2;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			settle();
			break;
		}
		return true;
	}

	// 松手后回到对齐位置，再回调选中项
	private void settle() {
		// Tiny offsets skip the animation and report at once.
		if (Math.abs(mMoveLen) < 0.5f) {
			mMoveLen = 0;
			invalidate();
			performSelect();
			return;
		}
		// Kept in a field so the next ACTION_DOWN can cancel it. End callbacks still run after a
		// cancel, so the canceled flag stops a report mid-drag.
		mAnimator = ValueAnimator.ofFloat(mMoveLen, 0);
		mAnimator.setDuration(150);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mMoveLen = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean canceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!canceled) {
					mMoveLen = 0;
					performSelect();
				}
			}
		});
		mAnimator.start();
	}

	private void performSelect() {
		if (mSelectListener != null) {
			mSelectListener.onSelect(getCurrentSelected());
		}
	}

	/**
	 * 选中项改变监听，松手对齐后回调
	 */
	public interface onSelectListener {
		void onSelect(String text);
	}
}
