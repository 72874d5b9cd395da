/*
 * Stand-in for the AMap SDK's com.amap.api.maps.model.MarkerOptions (not on Maven Central): the
 * settings of a marker before AMap.addMarker() puts it on the map.
 */
package com.amap.api.maps.model;

public final class MarkerOptions {
	LatLng position;
	BitmapDescriptor icon;
	float anchorU = 0.5f;
	float anchorV = 1.0f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** Which point of the picture sits on the position: (0.5, 1) is the bottom centre. */
	public MarkerOptions anchor(float u, float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}
}
