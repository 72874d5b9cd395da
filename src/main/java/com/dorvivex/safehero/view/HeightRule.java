/*
 * Draws a vertical ruler image that scrolls behind a fixed hand arrow and keeps a height value
 * clamped to 20..200, showing it as "Ncm" in a TextView. onSizeChanged derives all geometry from
 * the two drawables' intrinsic sizes, with 202 ruler units mapped onto the image height. Drags
 * move the value one step per touchSlop pixels. A fast release starts the Scroller, and
 * computeScroll feeds its position back into the height. setUpdateView must be called before the
 * first draw, since onDraw writes into that TextView.
 */
package com.dorvivex.safehero.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;

import com.seltador.etshx2.R;

/**
 * 可滑动的身高尺子
 */

public class HeightRule extends View {
	private Drawable height_rule = null; // 尺子
	private Drawable hand = null;// 箭头
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int handWidth = 0;
	private int handHeight = 0;
	private int ruleWidth = 0;
	private int ruleHeight = 0;
	private TextView textView = null;
	private float handY = 0;
	private float ruleY = 0;
	private int height = 0;
	private int ruleX = 0;
	private int ruleTop = 0;
	private int ruleWindowHeight = 0;
	/**
	 * Replaced in onSizeChanged by the pixel size of one ruler unit.
	 */
	private float touchSlop = 20;// 临界值
	private float lastY = 0;// 上次触摸的y坐标
	private VelocityTracker velocityTracker;// 滑动时的速度追踪
	private Scroller scroller;

	public HeightRule(Context context) {

		this(context, null);
	}

	public HeightRule(Context context, AttributeSet attrs) {

		this(context, attrs, 0);
	}

	public HeightRule(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		Resources resource = context.getResources();
		this.height_rule = resource.getDrawable(R.drawable.s_height_rule);
		this.hand = resource.getDrawable(R.drawable.s_h_hand);
		scroller = new Scroller(context);
	}

	/**
	 * 按尺子图片高度把刻度值换算为像素
	 * 
	 * @param param 刻度值
	 * @return 像素值
	 */
	private float ScaleTopx(float param) {
		// Maps ruler units to pixels, with the whole image spanning 202 units; a 404 px image
		// gives 2 px per unit, so ScaleTopx(30) is 60.
		return this.ruleHeight * param / 202;
	}
	
	/**
	 * Clamps param to [min, max]: 250 gives 200 and 10 gives 20 when called with 20 and 200.
	 */
	private int calculate(int param,int min,int max){
		int returnPam = max;
		if(param <=max){
			returnPam = param >= min ? param : min;
		}
		return returnPam;
	}

	/**
	 * 手的箭头偏移量，防止高度不对因为手的箭头
	 * 
	 * @return 偏移像素
	 */
	private int getHandOffsetDeta() {
		// Half of the part of the arrow image taller than two units, rounded up, so the arrow tip
		// rather than its top lines up with the mark.
		return (int) Math.ceil((this.handHeight - ScaleTopx(2)) / 2);
	}

	
	@Override
	public void computeScroll() {

		// Runs only while a fling started on release is still animating. The scroller's y is read
		// as a height in ruler units, not pixels.
		if(scroller.computeScrollOffset()){
			height = scroller.getCurrY();
			height = calculate(height, 20, 200);
			// Same formula as onSizeChanged: with viewHeight 800, a 404 px image and height 170,
			// ruleY = 400 - 60 * 2 = 280.
			this.ruleY = (this.viewHeight >> 1) - (200 - height + 30)
					* this.ruleHeight / 202.0f;
			postInvalidate();
		}
	}
	
	public float getHeightValue() {
		return this.height;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int wWidth = this.viewWidth;
		Drawable drawableLeftHeight = this.height_rule;
		int ruleW = this.ruleWidth;
		int ruleH = this.ruleHeight;
		int top = (int) this.ruleY;
		int left = this.ruleX;
		canvas.save();
		// Only a window a quarter of the image tall, starting at ruleTop, is visible; the rest of
		// the image is cut off while it scrolls.
		canvas.clipRect(left, this.ruleTop, ruleW + left, this.ruleTop
				+ this.ruleWindowHeight);
		drawableLeftHeight.setBounds(left, top, left + ruleW, ruleH + top);
		drawableLeftHeight.draw(canvas);
		canvas.restore();
		Drawable drawableRight = this.hand;
		int handW = drawableRight.getIntrinsicWidth();
		int handH = drawableRight.getIntrinsicHeight();
		// The arrow stays pinned to the right edge at handY; only the ruler moves.
		drawableRight.setBounds(wWidth - handW, (int) handY, wWidth, (int) handY
				+ handH);
		drawableRight.draw(canvas);
		this.textView.setText(this.height + "cm");
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw,
			int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;
		this.handWidth = hand.getIntrinsicWidth();
		this.handHeight = hand.getIntrinsicHeight();
		this.ruleWidth = height_rule.getIntrinsicWidth();
		this.ruleHeight = height_rule.getIntrinsicHeight();
		// Leaves a third of the arrow's width between the ruler's right edge and the view's edge.
		this.ruleX = this.viewWidth - this.handWidth / 3 - this.ruleWidth;
		this.ruleWindowHeight = ruleHeight>>2;
		this.touchSlop = ScaleTopx(1);
		this.handY = (viewHeight >> 1) - ScaleTopx(30) - getHandOffsetDeta();
		// The visible window starts ten units above the arrow.
		this.ruleTop = (int)(this.handY - ScaleTopx(10));
		this.ruleY = (this.viewHeight >>1)- ScaleTopx(200-this.height+30);
	}

	/**
	 * 
	 * 方法描述：滑动时候尺子移动效果处理
	 * 
	 * @param event 触摸事件
	 * @return boolean
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();// 触摸点x坐标
		float y = event.getY();// 触摸点y坐标
		// Touches outside the visible window's band, or far left of the ruler, are refused;
		// returning false on ACTION_DOWN drops the rest of that gesture.
		if ((y < ruleTop) || (y > ruleTop + ruleWindowHeight)
				|| (x < ruleX - ruleWidth)) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			 // 按下时停止正在进行的滚动
			 if (!scroller.isFinished())
				 scroller.abortAnimation();
			 
			 // A gesture's first event, so the tracker is always obtained before the position used
			 // by later moves is recorded.
			 lastY = y;
			 return true;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			float deta = y - lastY;
			// lastY advances only when a step is taken, so slow motion below the slop keeps
			// accumulating until it crosses it.
			if (Math.abs(deta) > touchSlop) {
				lastY = y;
				int newHeight = 0;
				// 超过临界值时，向下滑动高度加一，向上滑动高度减一
				newHeight = this.height + (deta > 0 ? 1 : -1);
				newHeight = calculate(newHeight, 20, 200);
				this.height = newHeight;
				// 计算尺子的y值
				this.ruleY = (this.viewHeight >> 1)
						- (200 - newHeight + 30) * this.ruleHeight / 202.0f;
				invalidate();
			}
			// The tracker keeps every move of the gesture; the fling is judged at release.
			return true;
		default:
			// Other actions return here without reaching the fling or the recycle below.
			return false;
		}
		// 判断velocityY值是否满足惯性滑动的条件
		velocityTracker.computeCurrentVelocity(1000);// 计算当前速度
		int velocityY = (int) velocityTracker.getYVelocity();
		if(velocityY > 1*1000 || velocityY < -1*1000){
			velocityY = (velocityY/100);
			scroller.startScroll(0, height, 0, velocityY, 2000);
			postInvalidate();
		}
		// Recycled at release, so the next gesture obtains a fresh tracker.
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		return true;
	}

	public void setHeightValue(float heightValue) {
		// Truncates toward zero without clamping. ruleY follows it only at the next onSizeChanged,
		// drag step or scroll frame, so setting it before layout fixes the starting position.
		this.height = (int) heightValue;
	}

	public void setUpdateView(TextView view) {
		this.textView = view;
	}
}
