/*
 * Stand-in for the AMap SDK's com.amap.api.maps.model.Marker (not on Maven Central): a picture at a
 * position on the map, as AMap.addMarker() returns it. It keeps what the code sets, and the map
 * view draws it; changes redraw the map.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.MapView;

public final class Marker {
	private final MapView mapView;
	private LatLng position;
	private BitmapDescriptor icon;
	private final float anchorU;
	private final float anchorV;
	private boolean visible = true;
	private boolean removed;

	/** Made by AMap.addMarker(); the options are copied, so later changes to them do not show. */
	public Marker(MapView mapView, MarkerOptions options) {
		this.mapView = mapView;
		this.position = options.position;
		this.icon = options.icon != null ? options.icon : BitmapDescriptorFactory.defaultMarker();
		this.anchorU = options.anchorU;
		this.anchorV = options.anchorV;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		changed();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		changed();
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		changed();
	}

	public boolean isVisible() {
		return visible && !removed;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void remove() {
		removed = true;
		mapView.hideInfoWindow(this);
		changed();
	}

	/** Asks the map's InfoWindowAdapter for the window's view and shows it above the marker. */
	public void showInfoWindow() {
		mapView.showInfoWindow(this);
	}

	private void changed() {
		mapView.invalidate();
		mapView.requestLayout();
	}
}
