/*
 * Stand-in for the AMap SDK's com.amap.api.maps.model.CircleOptions (not on Maven Central): the
 * settings of a circle (centre, radius in metres, outline and fill) before AMap.addCircle().
 */
package com.amap.api.maps.model;

import android.graphics.Color;

public final class CircleOptions {
	LatLng center;
	double radius;
	float strokeWidth = 10f;
	int strokeColor = Color.BLACK;
	int fillColor = Color.TRANSPARENT;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}
}
