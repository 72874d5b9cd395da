/*
 * Stand-in for the AMap SDK's com.amap.api.maps.CameraUpdate (not on Maven Central): a change of
 * the camera made by CameraUpdateFactory: a new centre, a new zoom level, or both.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
	/** Zoom levels the map shows. */
	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 20f;

	private final LatLng target;
	private final float zoom;

	/** target null keeps the centre, zoom NaN keeps the zoom level. */
	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition current) {
		LatLng newTarget = target != null ? target : current.target;
		float newZoom = Float.isNaN(zoom) ? current.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		return new CameraPosition(newTarget, newZoom);
	}
}
