/*
 * Stand-in for the AMap SDK's com.amap.api.maps.model.Circle (not on Maven Central): a circle of a
 * radius in metres around a position, as AMap.addCircle() returns it. The map view draws it.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.MapView;

public final class Circle {
	private final MapView mapView;
	private final LatLng center;
	private double radius;
	private final float strokeWidth;
	private final int strokeColor;
	private final int fillColor;
	private boolean removed;

	/** Made by AMap.addCircle(); the options are copied. */
	public Circle(MapView mapView, CircleOptions options) {
		this.mapView = mapView;
		this.center = options.center;
		this.radius = options.radius;
		this.strokeWidth = options.strokeWidth;
		this.strokeColor = options.strokeColor;
		this.fillColor = options.fillColor;
	}

	public LatLng getCenter() {
		return center;
	}

	public void setRadius(double radius) {
		this.radius = radius;
		mapView.invalidate();
	}

	public double getRadius() {
		return radius;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public int getFillColor() {
		return fillColor;
	}

	public boolean isVisible() {
		return !removed;
	}

	public void remove() {
		removed = true;
		mapView.invalidate();
	}
}
