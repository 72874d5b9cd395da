/*
 * Stand-in for the AMap SDK's com.amap.api.maps.Projection (not on Maven Central): converts between
 * positions and pixels of the map view for the current camera, in the Web Mercator projection
 * with 256-pixel tiles (zoom z: the world is 256 * 2^z pixels wide), the camera target at the
 * centre of the view.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
	private static final double MAX_LATITUDE = 85.05112878;
	private static final double EARTH_RADIUS = 6378137.0;

	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng latLng) {
		double size = worldSize();
		double x = worldX(latLng.longitude, size) - worldX(camera.target.longitude, size) + width / 2.0;
		double y = worldY(latLng.latitude, size) - worldY(camera.target.latitude, size) + height / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		double size = worldSize();
		double x = worldX(camera.target.longitude, size) + point.x - width / 2.0;
		double y = worldY(camera.target.latitude, size) + point.y - height / 2.0;
		double longitude = x / size * 360.0 - 180.0;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
		return new LatLng(latitude, longitude);
	}

	/** How many pixels a distance in metres covers at a latitude. */
	float metersToPixels(double meters, double latitude) {
		double metersPerPixel = Math.cos(Math.toRadians(latitude)) * 2 * Math.PI * EARTH_RADIUS / worldSize();
		return (float) (meters / metersPerPixel);
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, camera.zoom);
	}

	private static double worldX(double longitude, double size) {
		return (longitude + 180.0) / 360.0 * size;
	}

	private static double worldY(double latitude, double size) {
		double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size;
	}
}
