/*
 * Stand-in for the AMap SDK's com.amap.api.maps.model.BitmapDescriptorFactory (not on Maven
 * Central): makes marker pictures from a drawable resource, from a view (drawn into a bitmap as
 * it looks now) or the default red pin.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}

	public static BitmapDescriptor fromView(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int width = Math.max(1, view.getMeasuredWidth());
		int height = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDescriptor(bitmap);
	}

	/** A red pin 40 x 56 px whose tip is at the bottom centre. */
	public static BitmapDescriptor defaultMarker() {
		int width = 40, height = 56;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
		Path tip = new Path();
		tip.moveTo(width * 0.15f, height * 0.45f);
		tip.lineTo(width / 2f, height);
		tip.lineTo(width * 0.85f, height * 0.45f);
		tip.close();
		canvas.drawPath(tip, paint);
		canvas.drawCircle(width / 2f, width / 2f, width / 2f, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(width / 2f, width / 2f, width / 6f, paint);
		return new BitmapDescriptor(bitmap);
	}
}
