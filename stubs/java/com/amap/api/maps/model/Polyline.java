/*
 * Stand-in for the AMap SDK's com.amap.api.maps.model.Polyline (not on Maven Central): a line
 * through positions, as AMap.addPolyline() returns it. The map view draws it.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final MapView mapView;
	private final List<LatLng> points;
	private final float width;
	private final int color;
	private boolean removed;

	/** Made by AMap.addPolyline(); the options are copied. */
	public Polyline(MapView mapView, PolylineOptions options) {
		this.mapView = mapView;
		this.points = new ArrayList<LatLng>(options.points);
		this.width = options.width;
		this.color = options.color;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}

	public boolean isVisible() {
		return !removed;
	}

	public void remove() {
		removed = true;
		mapView.invalidate();
	}
}
