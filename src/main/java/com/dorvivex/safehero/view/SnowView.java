/*
 * Animates falling flower bitmaps by redrawing itself nonstop. Each draw pass may spawn a new snow
 * at a random x, draws and advances every flake, then invalidates to schedule the next frame. The
 * static G is the fall step that each snow reads when it moves, so big() and small() change the
 * speed of all flakes at once. They also change spawn density.
 */
package com.dorvivex.safehero.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.seltador.etshx2.R;

import java.util.Vector;

public class SnowView extends View {

    /**
     * 落雪速度
     */
    public static int G = 8;
    /**
     * 雪花集合
     */
    private Vector<snow> snows = new Vector<snow>();
    /**
     * 最大雪花数量
     */
    private int maxSnows = 60;
    /**
     * 雪花计数
     */
    private int snowCount = 0;
    /**
     * 生成阈值，随机数大于该值时生成雪花
     */
    private float spawnChance = 0.5F;
    /**
     * Stored only by the one-argument constructor and passed to each new snow.
     */
    private Context context;

    public SnowView(Context context) {
        super(context);
        this.context = context;
    }

    public SnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        // 检查雪花生成的最大限额
        if (snowCount < maxSnows) {
            // Math.random() is used a second time as the flake's size factor.
            if (Math.random() > spawnChance) {
                snow flake = new snow(context, Math.random()
                        * canvas.getWidth(), Math.random(), BitmapFactory
                        .decodeResource(getResources(),
                                R.drawable.big_red_flower_icon));
                snows.add(flake);
            }
            // Counts spawn attempts, not flakes: with 60 attempts and a threshold of 0.5, about 30
            // flakes appear.
            snowCount++;
        }

        // 绘制并更新位置
        for (int i = 0; i < snows.size(); i++) {
            snows.get(i).draw(canvas);
        }

        // Requesting another frame from inside draw keeps the animation looping.
        invalidate();
    }

    public void clear(Canvas c) {
        Paint clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        c.drawPaint(clearPaint);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        invalidate();
    }

    public void setMax(int number) {
        // Compared against the attempt count, so a value at or below attempts already made stops
        // new flakes.
        maxSnows = number;
    }

    public void big() {
        // Lowers the threshold by 0.1 per call, spawning more often and faster, until it falls
        // below 0.1.
        if (spawnChance < 0.1) {
            return;
        }
        spawnChance = spawnChance - 0.1f;
        G += 1;

    }

    public void small() {
        if (spawnChance >= 1) {
            return;
        }
        spawnChance = spawnChance + 0.1f;
        // Speed never drops below 1 pixel per frame.
        if (G > 1) {
            G -= 1;
        }
    }
}
