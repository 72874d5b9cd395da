/*
 * Stand-in for the AMap location SDK's com.amap.api.location.LocationManagerProxy (not on Maven
 * Central): the device's position comes from android.location.LocationManager (provider "lbs"
 * is the network provider), handed on as AMapLocation on the main looper. minTime -1 asks for one
 * fix only. A provider that is missing, disabled or not permitted gives one failed fix.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	/** Error code of a fix that could not be had. */
	private static final int ERROR_NO_PROVIDER = 1;

	private static LocationManagerProxy instance;

	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> requests = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy(context.getApplicationContext());
		}
		return instance;
	}

	public void requestLocationData(final String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		final String system = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		final boolean once = minTime == -1;
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (requests.get(listener) != this) {
					return;
				}
				if (once) {
					removeUpdates(listener);
				}
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(provider);
			}
		};
		try {
			if (!locationManager.isProviderEnabled(system)) {
				fail(provider, listener, "定位服务不可用: " + system);
				return;
			}
			requests.put(listener, forward);
			locationManager.requestLocationUpdates(system, Math.max(0, minTime), minDistance, forward, Looper.getMainLooper());
			final Location last = locationManager.getLastKnownLocation(system);
			if (last != null) {
				final LocationListener request = forward;
				handler.post(new Runnable() {
					@Override
					public void run() {
						request.onLocationChanged(last);
					}
				});
			}
		} catch (SecurityException e) {
			requests.remove(listener);
			fail(provider, listener, "没有定位权限");
		} catch (IllegalArgumentException e) {
			requests.remove(listener);
			fail(provider, listener, "没有这个定位方式: " + system);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = requests.remove(listener);
		if (forward != null) {
			locationManager.removeUpdates(forward);
		}
	}

	/** Stops every request of this proxy; the next getInstance() makes a new one. */
	public void destroy() {
		for (LocationListener forward : requests.values()) {
			locationManager.removeUpdates(forward);
		}
		requests.clear();
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	private void fail(final String provider, final AMapLocationListener listener, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onLocationChanged(new AMapLocation(provider, new AMapLocException(ERROR_NO_PROVIDER, message)));
			}
		});
	}
}
