/*
 * Stand-in for the AMap SDK's com.amap.api.maps.AMap (not on Maven Central): the map controller
 * of one MapView. It keeps what the code puts on the map (markers, circles, lines, camera, listeners,
 * info window adapter, location source) and the view draws it; camera changes take effect at
 * once, an animated change reports onFinish after its duration.
 */
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AMap {
	/** Where a new map looks: the centre of Beijing at zoom 10. */
	private static final CameraPosition DEFAULT_CAMERA = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private final Handler handler = new Handler(Looper.getMainLooper());

	final List<Marker> markers = new ArrayList<Marker>();
	final List<Circle> circles = new ArrayList<Circle>();
	final List<Polyline> polylines = new ArrayList<Polyline>();
	CameraPosition camera = DEFAULT_CAMERA;
	OnMapClickListener onMapClickListener;
	InfoWindowAdapter infoWindowAdapter;
	Location myLocation;

	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private CancelableCallback pendingCallback;
	private Runnable pendingFinish;

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
			mapView.invalidate();
		}
	};

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(mapView, options);
		markers.add(marker);
		mapView.invalidate();
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(mapView, options);
		circles.add(circle);
		mapView.invalidate();
		return circle;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(mapView, options);
		polylines.add(polyline);
		mapView.invalidate();
		return polyline;
	}

	/** Removes every marker, circle and line (and the info window). */
	public void clear() {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
		circles.clear();
		polylines.clear();
		mapView.invalidate();
	}

	/** The markers on the map that are not removed. */
	public List<Marker> getMapScreenMarkers() {
		purge();
		return new ArrayList<Marker>(markers);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		cancelPendingAnimation();
		setCamera(update.applyTo(camera));
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/**
	 * The camera moves at once; the callback hears onFinish when the duration is over, or onCancel
	 * if another camera change comes first.
	 */
	public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			pendingCallback = callback;
			pendingFinish = new Runnable() {
				@Override
				public void run() {
					pendingCallback = null;
					pendingFinish = null;
					callback.onFinish();
				}
			};
			handler.postDelayed(pendingFinish, Math.max(0, durationMs));
		}
	}

	public Projection getProjection() {
		return new Projection(camera, mapView.getWidth(), mapView.getHeight());
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.onMapClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.infoWindowAdapter = adapter;
	}

	public void setLocationSource(LocationSource source) {
		if (myLocationEnabled && locationSource != null) {
			locationSource.deactivate();
		}
		this.locationSource = source;
		if (myLocationEnabled && source != null) {
			source.activate(myLocationListener);
		}
	}

	/** Turning it on activates the location source, which then feeds "my location" to the map. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		if (locationSource != null) {
			if (enabled) {
				locationSource.activate(myLocationListener);
			} else {
				locationSource.deactivate();
				myLocation = null;
				mapView.invalidate();
			}
		}
	}

	/** A tap on the map view at (x, y). */
	void click(float x, float y) {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(getProjection().fromScreenLocation(new android.graphics.Point(Math.round(x), Math.round(y))));
		}
	}

	/** MapView.onDestroy(): stops the animation callback and the location source, clears the map. */
	void destroy() {
		cancelPendingAnimation();
		setMyLocationEnabled(false);
		markers.clear();
		circles.clear();
		polylines.clear();
	}

	void setCamera(CameraPosition position) {
		camera = position;
		mapView.invalidate();
		mapView.requestLayout();
	}

	void purge() {
		for (Iterator<Marker> it = markers.iterator(); it.hasNext();) {
			if (it.next().isRemoved()) {
				it.remove();
			}
		}
		for (Iterator<Circle> it = circles.iterator(); it.hasNext();) {
			if (!it.next().isVisible()) {
				it.remove();
			}
		}
		for (Iterator<Polyline> it = polylines.iterator(); it.hasNext();) {
			if (!it.next().isVisible()) {
				it.remove();
			}
		}
	}

	private void cancelPendingAnimation() {
		if (pendingFinish != null) {
			handler.removeCallbacks(pendingFinish);
			CancelableCallback callback = pendingCallback;
			pendingFinish = null;
			pendingCallback = null;
			callback.onCancel();
		}
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface InfoWindowAdapter {
		/** The whole window; null asks for getInfoContents() in a plain frame instead. */
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}
}
