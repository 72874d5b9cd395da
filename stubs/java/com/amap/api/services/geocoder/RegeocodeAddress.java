/*
 * Stand-in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeAddress (not on Maven
 * Central): the address found for a position. The stand-in has no address data, so the street
 * is a text made from the coordinates, the district is empty and there are no points of interest.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RegeocodeAddress {
	private final String district;
	private final StreetNumber streetNumber;
	private final List<PoiItem> pois = new ArrayList<PoiItem>();

	RegeocodeAddress(LatLonPoint point) {
		this.district = "";
		this.streetNumber = new StreetNumber(String.format(Locale.US, "%s%.5f°，%s%.5f°",
				point.getLatitude() >= 0 ? "北纬" : "南纬", Math.abs(point.getLatitude()),
				point.getLongitude() >= 0 ? "东经" : "西经", Math.abs(point.getLongitude())));
	}

	public String getFormatAddress() {
		return district + streetNumber.getStreet();
	}

	public String getDistrict() {
		return district;
	}

	public StreetNumber getStreetNumber() {
		return streetNumber;
	}

	public List<PoiItem> getPois() {
		return pois;
	}
}
