/*
 * A one-dot-per-page indicator that binds to a ViewPager, makes itself the pager's page change
 * listener and passes every callback on to an optional extra listener. onPageScrolled keeps the
 * current page and offset for smooth movement, and onPageSelected updates the snap page. onDraw
 * places one outline dot per page, three radii apart, plus one filled dot at the current or
 * snapped position. Measuring sizes the long side to fit all dots and the short side to one dot.
 * setViewPager must come before setCurrentItem, which throws without a bound pager.
 */
package com.dorvivex.safehero.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.seltador.etshx2.R;

/**
 * 圆点页码指示器：每页一个空心圆点，当前页为实心圆点。
 * 绑定 ViewPager 后它就是 ViewPager 的翻页监听，其他需要翻页事件的监听通过
 * setOnPageChangeListener 设置，由它转发。
 * 属性：centered 居中、fillColor 当前页颜色、pageColor 其他页填充色、radius 半径、
 * snap 是否只在翻页完成后移动实心点、strokeColor/strokeWidth 圆点描边、android:orientation 排列方向。
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private float mRadius;
	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * The page left of the visible scroll position, updated continuously while swiping.
	 */
	private int mCurrentPage;
	/**
	 * Where the filled dot sits when snap is on; it changes only on a settled selection or an
	 * explicit setCurrentItem.
	 */
	private int mSnapPage;
	/**
	 * Fraction, from 0 to 1, of the way from mCurrentPage toward the next page.
	 */
	private float mPageOffset;
	/**
	 * Last scroll state, used to tell a settled selection from one that arrives during a drag.
	 */
	private int mScrollState;
	private int mOrientation;
	private boolean mCentered;
	private boolean mSnap;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		// The default style attribute lets theme values apply when the layout sets none.
		this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);

		mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered, true);
		mOrientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation, LinearLayout.HORIZONTAL);
		mPaintPageFill.setStyle(Paint.Style.FILL);
		// The default page fill is fully transparent, so only the outlines show.
		mPaintPageFill.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, 0x00000000));
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, 0xFFDDDDDD));
		mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, density));
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, 0xFF2E9BE8));
		// Default radius is 3 dp.
		mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius, 3 * density);
		mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap, false);

		// A background given in the attributes, including one from the style, is applied here.
		Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
		if (background != null) {
			setBackgroundDrawable(background);
		}
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until a ViewPager with an adapter is bound.
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		final int count = mViewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		// If the adapter shrank below the current page, this jumps to the last page; that call's
		// invalidate triggers the redraw.
		if (mCurrentPage >= count) {
			setCurrentItem(count - 1);
			return;
		}

		int longSize, longPaddingBefore, longPaddingAfter, shortPaddingBefore;
		if (mOrientation == LinearLayout.HORIZONTAL) {
			longSize = getWidth();
			longPaddingBefore = getPaddingLeft();
			longPaddingAfter = getPaddingRight();
			shortPaddingBefore = getPaddingTop();
		} else {
			longSize = getHeight();
			longPaddingBefore = getPaddingTop();
			longPaddingAfter = getPaddingBottom();
			shortPaddingBefore = getPaddingLeft();
		}

		// 相邻圆点圆心间距为三个半径
		final float threeRadius = mRadius * 3;
		final float shortOffset = shortPaddingBefore + mRadius;
		float longOffset = longPaddingBefore + mRadius;
		if (mCentered) {
			// Centring shifts the first dot: with width 100, no padding, radius 4 and 3 pages, the
			// dots span 36, so the offset is 4 + 50 - 18 = 36 and the centres fall at 36, 48 and
			// 60.
			longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((count * threeRadius) / 2.0f);
		}

		float pageFillRadius = mRadius;
		if (mPaintStroke.getStrokeWidth() > 0) {
			// The fill radius shrinks by half the stroke so the fill stays inside the outline
			// stroke.
			pageFillRadius -= mPaintStroke.getStrokeWidth() / 2.0f;
		}

		// 每页的空心圆点
		for (int i = 0; i < count; i++) {
			float dx = longOffset + (i * threeRadius);
			float[] xy = point(dx, shortOffset);
			// A transparent fill is skipped.
			if (mPaintPageFill.getAlpha() > 0) {
				canvas.drawCircle(xy[0], xy[1], pageFillRadius, mPaintPageFill);
			}
			// The outline is drawn only when a stroke width is set, which is exactly when the fill
			// radius was reduced.
			if (pageFillRadius != mRadius) {
				canvas.drawCircle(xy[0], xy[1], mRadius, mPaintStroke);
			}
		}

		// 当前页的实心圆点，不吸附时随滑动位置移动
		float cx = (mSnap ? mSnapPage : mCurrentPage) * threeRadius;
		if (!mSnap) {
			cx += mPageOffset * threeRadius;
		}
		float[] xy = point(longOffset + cx, shortOffset);
		canvas.drawCircle(xy[0], xy[1], mRadius, mPaintFill);
	}

	// 按排列方向把 (长边, 短边) 坐标换成 (x, y)
	private float[] point(float longPos, float shortPos) {
		if (mOrientation == LinearLayout.HORIZONTAL) {
			return new float[] { longPos, shortPos };
		}
		return new float[] { shortPos, longPos };
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Binding the same pager again does nothing; a new pager is bound only after the old one's
		// listener is cleared.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(null);
		}
		// An adapter is required because drawing and measuring read its page count.
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		mSnapPage = mCurrentPage;
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// The pager is bound first, because setCurrentItem throws without one.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		// This moves the pager itself and resets both page fields, so the filled dot jumps at
		// once.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		mSnapPage = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// With the offset stored too, the unsnapped dot slides smoothly between dots during a
		// swipe.
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// With snap on, every selection moves the dot; without snap, a selection is applied here
		// only when idle, since onPageScrolled already tracks the position during scrolling.
		if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mSnapPage = position;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mOrientation == LinearLayout.HORIZONTAL) {
			setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
		} else {
			setMeasuredDimension(measureShort(widthMeasureSpec), measureLong(heightMeasureSpec));
		}
	}

	// 排列方向上的尺寸：能放下所有圆点
	private int measureLong(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// An exact spec, or no data to measure, takes the spec size as it is.
		if (specMode == MeasureSpec.EXACTLY || mViewPager == null || mViewPager.getAdapter() == null) {
			return specSize;
		}
		final int count = mViewPager.getAdapter().getCount();
		int padding = mOrientation == LinearLayout.HORIZONTAL ? getPaddingLeft() + getPaddingRight()
				: getPaddingTop() + getPaddingBottom();
		// Room for count diameters plus count-1 gaps of one radius, plus 1 for rounding; 3 dots of
		// radius 4 with no padding need 24 + 8 + 1 = 33.
		int result = (int) (padding + (count * 2 * mRadius) + (count - 1) * mRadius + 1);
		if (specMode == MeasureSpec.AT_MOST) {
			// AT_MOST caps the wanted size at the parent's limit.
			result = Math.min(result, specSize);
		}
		return result;
	}

	// 另一方向的尺寸：一个圆点的直径
	private int measureShort(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}
		int padding = mOrientation == LinearLayout.HORIZONTAL ? getPaddingTop() + getPaddingBottom()
				: getPaddingLeft() + getPaddingRight();
		// One diameter plus padding plus 1; radius 4 with 2 px of padding on each side gives 13.
		int result = (int) (2 * mRadius + padding + 1);
		if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}
}
