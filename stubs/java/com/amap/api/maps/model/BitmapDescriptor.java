/*
 * Stand-in for the AMap SDK's com.amap.api.maps.model.BitmapDescriptor (not on Maven Central): the
 * picture of a marker. It holds a bitmap, or the id of a drawable resource that is decoded the
 * first time the picture is needed.
 */
package com.amap.api.maps.model;

import android.app.ActivityThread;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
	private Bitmap bitmap;
	private final int resourceId;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.resourceId = 0;
	}

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** The picture, or null when the resource cannot be decoded. */
	public Bitmap getBitmap() {
		if (bitmap == null && resourceId != 0) {
			// fromResource() gets no Context, so the resource is read through the application.
			Application app = ActivityThread.currentApplication();
			if (app != null) {
				bitmap = BitmapFactory.decodeResource(app.getResources(), resourceId);
			}
		}
		return bitmap;
	}

	public int getHeight() {
		Bitmap b = getBitmap();
		return b == null ? 0 : b.getHeight();
	}
}
