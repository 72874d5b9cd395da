/*
 * Stand-in for the AMap SDK's com.amap.api.maps.LocationSource (not on Maven Central): what the
 * app gives the map to supply "my location". AMap.setMyLocationEnabled(true) activates it with a
 * listener that the source feeds with positions; false deactivates it.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
