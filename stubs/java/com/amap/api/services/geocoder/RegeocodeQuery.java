/*
 * Stand-in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeQuery (not on Maven
 * Central): a position to find the address of. The search radius in metres and the coordinate
 * system (GeocodeSearch.AMAP) change nothing in the stand-in's made-up addresses.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	private final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
