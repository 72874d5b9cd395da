/*
 * Draws a dial weight picker: a ruler image rotated about a pivot just below the view's bottom
 * edge, a fixed pointer image over it, and a kg label. All state lives in the field angle, which
 * touch drags keep in [0, 180). angle maps to a weight of (180 - angle) / 2 and to a canvas
 * rotation of angle * 2 degrees. onTouchEvent turns horizontal finger movement in the bottom band
 * into changes of angle and calls invalidate, so onDraw repaints. getWeightValue and
 * setWeightValue read and write the same angle.
 */
package com.dorvivex.safehero.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.seltador.etshx2.R;

public class BabyWeightRule extends View {

    /** Context. */
    private Context         context         = null;

    /** 外层旋转部分. */
    private Drawable        ruleDrawable    = null;

    /** 内层固定显示部分. */
    private Drawable        handDrawable    = null;

    /** 文字画笔. */
    private Paint           textPaint       = null;

    /** 文字显示区域. */
    private Rect            textBounds      = null;

    /** 旋转角度. */
    private float           angle           = 0;
    /** 手指拖动的角度. */
    private float           touchAngle      = 0;

    /**
     * Intrinsic size of the ruler image, read once in the constructor: ruleWidth sets the label
     * text size and ruleHeight the height of the touch band.
     */
    private int             ruleWidth       = 0;
    private int             ruleHeight      = 0;

    /**
     * @see android.view.View#View(android.content.Context)
     */
    public BabyWeightRule (Context context) {
        this(context, null);
    }

    /**
     * @see android.view.View#View(android.content.Context, android.util.AttributeSet)
     */
    public BabyWeightRule (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @see android.view.View#View(android.content.Context, android.util.AttributeSet, int)
     */
    public BabyWeightRule (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        final Resources resources = this.context.getResources();
        angle = 0;
        ruleDrawable = resources.getDrawable(R.drawable.s_weight_rule);
        handDrawable = resources.getDrawable(R.drawable.s_w_hand);

        ruleWidth = this.ruleDrawable.getIntrinsicWidth();
        ruleHeight = this.ruleDrawable.getIntrinsicHeight();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        // Text size is one sixteenth of the ruler width, e.g. a 320 px wide ruler gives 20 px
        // text.
        textPaint.setTextSize(ruleWidth >> 4);
        textPaint.setColor(0xFFCF3F1C);

        textBounds = new Rect();
    }

    /**
     * 计算触屏点相对于圆心的角度.
     * 
     * @return 角度值.
     */
    private int angleOf(float xTouch, float yTouch) {
        // atan2 gives radians in [-pi, pi], and the cast truncates toward zero to whole degrees;
        // with the non-negative arguments from onTouchEvent the result is 0 to 90.
        double rad = Math.atan2(yTouch, xTouch);
        return (int) Math.toDegrees(rad);
    }

    /**
     * Maps angle to weight without rounding: angle 0 gives 90, angle 60 gives 60, and angles just
     * below 180 approach 0.
     */
    public float getWeightValue(){
    	return ((180f - this.angle) / 2);
    }

    /**
     * @see android.view.View#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow releases these, and a view may be attached again afterwards.
        if (ruleDrawable == null) {
            final Resources resources = this.context.getResources();
            ruleDrawable = resources.getDrawable(R.drawable.s_weight_rule);
            handDrawable = resources.getDrawable(R.drawable.s_w_hand);
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            // ruleWidth keeps its constructor value, so the rebuilt paint gets the same text size.
            textPaint.setTextSize(ruleWidth >> 4);
            textPaint.setColor(0xFFCF3F1C);
            textBounds = new Rect();
        }
    }

    /**
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        handDrawable = null;
        ruleDrawable = null;
        textPaint = null;
        textBounds = null;
    }

    /**
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 显示区域宽度，高度
        final int w = this.getRight() - this.getLeft();
        final int h = this.getBottom() - this.getTop();
        // x is the horizontal centre, and the rotation pivot sits at (x, h + trans).
        final int x = w >> 1;

        // -- 旋转部分
        Drawable d = this.ruleDrawable;
        final int ruleW = d.getIntrinsicWidth();
        final int ruleH = d.getIntrinsicHeight();
        // trans is one eighth of the ruler width, e.g. 40 px for a 320 px ruler. It moves the
        // pivot and both image centres that far below the bottom edge, so only the upper arc of
        // the ruler shows.
        final int trans = ruleW >> 3;
        canvas.save();
        // angle turns into twice as many degrees, so its range [0, 180) covers a full turn; angle
        // 45 gives 90 degrees. save and restore keep this rotation off the pointer and text.
        canvas.rotate((int) ((angle / 180) * 360), x, h + trans);
        d.setBounds(x - (ruleW >> 1), h - (ruleH >> 1) + trans, (ruleW >> 1) + x, (ruleH >> 1) + h + trans);
        d.draw(canvas);
        canvas.restore();

        // -- 固定部分
        d = this.handDrawable;
        final int handW = d.getIntrinsicWidth();
        final int handH = d.getIntrinsicHeight();
        canvas.save();
        // The pointer shares the ruler's centre but is drawn unrotated, so it stays fixed while
        // the ruler turns under it.
        d.setBounds(x - (handW >> 1), h - (handH >> 1) + trans, (handW >> 1) + x, (handH >> 1) + h + trans);
        d.draw(canvas);
        canvas.restore();

        // -- 文字部分
        Rect bounds = this.textBounds;
        // The angle is truncated to an int first, so the label moves in 0.5 kg steps: angle 37.8
        // gives (180 - 37) / 2 = 71.5, and angle 0 gives 90 as getWeightValue does.
        float weigth = (180 - (int) angle) / 2.0f;
        String text = weigth + "Kg";
        this.textPaint.getTextBounds(text, 0, text.length(), bounds);
        // The label is centred horizontally, with its baseline half its own height above the
        // bottom edge.
        canvas.drawText(text, (w - bounds.width()) >> 1, h - (bounds.height() >> 1), this.textPaint);
    }

    /**
     * @see android.view.View#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 测量控件宽度，高度.
     * 
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with a default of 0 takes the parent's offered size for both AT_MOST and
        // EXACTLY, so wrap_content fills the available space, and an UNSPECIFIED dimension becomes
        // 0.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    /**
     * 转动.
     * 
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// 只处理控件底部 ruleHeight / 2 范围内的触摸
    	float xt = event.getX();
    	// fromRight is the distance to the right edge. Passed as atan2's y with xt as x, it makes
    	// the drag angle depend only on horizontal position: about 90 at the left edge, about 45
    	// in the middle and 0 at the right edge.
    	float fromRight = getRight() - getLeft() - xt - 1;
    	// Touches above a bottom band half the ruler's height are refused; refusing ACTION_DOWN
    	// means the rest of that gesture is not delivered to this view.
    	if (event.getY() < getBottom() - getTop() - (ruleHeight >> 1)) {
    		return false;
    	}
        boolean flag = false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	// DOWN only records the starting drag angle, and returning true lets the MOVE events
        	// follow.
        	touchAngle = angleOf(xt, fromRight);
            flag = true;
            break;
        case MotionEvent.ACTION_UP:
            flag = false;
            break;
        case MotionEvent.ACTION_MOVE: {
            final float phi = touchAngle;
            touchAngle = angleOf(xt, fromRight);
            // The ruler turns against the change in drag angle, so dragging right raises angle and
            // lowers the weight, and adding 360 keeps the sum non-negative before the modulo.
            // Example: angle 20, dragging from the middle (45) to the right edge (0) gives (360 +
            // 20 + 45) % 180 = 65, which is weight 57.5.
            angle = (360f + angle - (touchAngle - phi)) % 180f ;	
            this.invalidate();
            flag = true;
        }
            break;
        case MotionEvent.ACTION_CANCEL:
            flag = false;
            break;
        default:
            flag = false;
            break;
        }
        return flag;
    }

	public void setWeightValue(float weightV) {
		// Inverse of getWeightValue: 60 kg gives angle 60. Weights 90 and 0 both give angle 0,
		// which reads back as 90. Weights above 90 give a negative angle, e.g. 100 gives -20,
		// which still reads back as 100.
		angle = (180f - (weightV*2)) % 180f ;
	}

}
