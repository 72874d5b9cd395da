/*
 * Stand-in for the AMap SDK's com.amap.api.maps.model.CameraPosition (not on Maven Central): where
 * the map camera looks (target) and how close (zoom level), as AMap.getCameraPosition() reports it.
 */
package com.amap.api.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
