/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation (not on Maven Central):
 * a position fix (an android.location.Location) with an error code and an address. The address
 * is made from the coordinates, since the stand-in has no address data.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

import java.util.Locale;

public class AMapLocation extends Location {
	private final AMapLocException exception;

	/** A good fix from the device's location. */
	public AMapLocation(Location location) {
		super(location);
		this.exception = new AMapLocException();
	}

	/** A failed fix: no position, the error says why. */
	public AMapLocation(String provider, AMapLocException exception) {
		super(provider);
		this.exception = exception;
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getAddress() {
		if (exception.getErrorCode() != 0) {
			return "";
		}
		return String.format(Locale.US, "%s%.5f°，%s%.5f°",
				getLatitude() >= 0 ? "北纬" : "南纬", Math.abs(getLatitude()),
				getLongitude() >= 0 ? "东经" : "西经", Math.abs(getLongitude()));
	}
}
