/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationListener (not on Maven
 * Central): gets the fixes that LocationManagerProxy.requestLocationData() asked for. It extends
 * android.location.LocationListener as the app's listeners expect.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
