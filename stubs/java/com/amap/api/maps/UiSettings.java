/*
 * Stand-in for the AMap SDK's com.amap.api.maps.UiSettings (not on Maven Central): which of the
 * map's own controls are shown. The stand-in map draws no controls, so the settings change nothing.
 */
package com.amap.api.maps;

public final class UiSettings {
	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
