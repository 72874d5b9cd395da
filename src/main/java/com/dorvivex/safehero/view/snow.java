/*
 * One flake: a bitmap scaled from the given image, drawn at its x and falling from the top. Each
 * draw paints it and then moves it down by SnowView.G plus up to 2 random pixels. Movement stops
 * once the image's bottom is 150 px past the canvas bottom.
 */
package com.dorvivex.safehero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dorvivex.safehero.utils.Util;

public class snow {

    private final int windY = 2;
    public float size;
    public float x;
    public float y;
    public Bitmap bitmap = null;

    public snow(Context context, double xStart, double sizeFactor,
                     Bitmap bitmap) {
        this.x = (float) xStart;
        this.y = 0;
        size = (float) sizeFactor;
        // Factors below 0.3 are raised to it; a 100 px image at factor 0.3 becomes 7.5 px wide.
        if (size < 0.3) {
            size = 0.3f;
        }
        this.bitmap = Util.zoomBitmap(bitmap, size * 0.25f * bitmap.getWidth(),
                size * 0.25f * bitmap.getHeight());
    }

    public void draw(Canvas canvas) {
        Paint paint = new Paint();

        canvas.drawBitmap(bitmap, x, y, paint);
        // With a 1000 px canvas and a 20 px bitmap, the flake stops once y reaches 1130.
        if (canvas.getHeight() <= y + bitmap.getHeight() - 150f) {
            return;
        }
        y = (float) (y + (Math.random() * 2 + SnowView.G));

    }
}
