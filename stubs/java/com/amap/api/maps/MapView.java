/*
 * Stand-in for the AMap SDK's com.amap.api.maps.MapView (not on Maven Central): a plain
 * FrameLayout with the lifecycle calls of the real view. It loads no map tiles: it draws a plain
 * ground with what the code put on its AMap (circles, lines, markers, "my location", the info window)
 * where the camera's projection places them, and reports taps as map clicks.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

public class MapView extends FrameLayout {
	private static final String STATE_LATITUDE = "com.amap.api.maps.MapView.latitude";
	private static final String STATE_LONGITUDE = "com.amap.api.maps.MapView.longitude";
	private static final String STATE_ZOOM = "com.amap.api.maps.MapView.zoom";
	private static final int GROUND_COLOR = Color.rgb(0xF2, 0xEF, 0xE9);

	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private View infoWindow;
	private Marker infoWindowMarker;
	private float downX, downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/** Restores the camera that onSaveInstanceState() kept. */
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ZOOM)) {
			map.setCamera(new CameraPosition(new LatLng(savedInstanceState.getDouble(STATE_LATITUDE),
					savedInstanceState.getDouble(STATE_LONGITUDE)), savedInstanceState.getFloat(STATE_ZOOM)));
		}
	}

	public AMap getMap() {
		return map;
	}

	public void onResume() {
		invalidate();
	}

	public void onPause() {
		// Nothing runs in the background between frames, so there is nothing to pause.
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition camera = map.getCameraPosition();
		outState.putDouble(STATE_LATITUDE, camera.target.latitude);
		outState.putDouble(STATE_LONGITUDE, camera.target.longitude);
		outState.putFloat(STATE_ZOOM, camera.zoom);
	}

	public void onDestroy() {
		hideInfoWindow(infoWindowMarker);
		map.destroy();
		invalidate();
	}

	/**
	 * Shows the view the map's InfoWindowAdapter makes for the marker above it (one window at a
	 * time). Called by Marker.showInfoWindow().
	 */
	public void showInfoWindow(Marker marker) {
		hideInfoWindow(infoWindowMarker);
		AMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
		if (adapter == null) {
			return;
		}
		View view = adapter.getInfoWindow(marker);
		if (view == null) {
			View contents = adapter.getInfoContents(marker);
			if (contents == null) {
				return;
			}
			FrameLayout frame = new FrameLayout(getContext());
			frame.setBackgroundColor(Color.WHITE);
			int padding = Math.round(8 * getResources().getDisplayMetrics().density);
			frame.setPadding(padding, padding, padding, padding);
			frame.addView(contents);
			view = frame;
		}
		infoWindow = view;
		infoWindowMarker = marker;
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** Removes the marker's info window, if it is the one shown. */
	public void hideInfoWindow(Marker marker) {
		if (marker != null && marker == infoWindowMarker) {
			removeView(infoWindow);
			infoWindow = null;
			infoWindowMarker = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The info window stands centred above the marker's picture.
		if (infoWindow != null && infoWindowMarker.getPosition() != null) {
			Point point = map.getProjection().toScreenLocation(infoWindowMarker.getPosition());
			int width = infoWindow.getMeasuredWidth();
			int height = infoWindow.getMeasuredHeight();
			int x = point.x - width / 2;
			int y = point.y - Math.round(infoWindowMarker.getIcon().getHeight() * infoWindowMarker.getAnchorV()) - height;
			infoWindow.layout(x, y, x + width, y + height);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(GROUND_COLOR);
		map.purge();
		Projection projection = map.getProjection();
		for (Circle circle : map.circles) {
			if (circle.getCenter() == null) {
				continue;
			}
			Point center = projection.toScreenLocation(circle.getCenter());
			float radius = projection.metersToPixels(circle.getRadius(), circle.getCenter().latitude);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(circle.getFillColor());
			canvas.drawCircle(center.x, center.y, radius, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(circle.getStrokeWidth());
			paint.setColor(circle.getStrokeColor());
			canvas.drawCircle(center.x, center.y, radius, paint);
		}
		for (Polyline polyline : map.polylines) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(polyline.getWidth());
			paint.setColor(polyline.getColor());
			Point previous = null;
			for (LatLng latLng : polyline.getPoints()) {
				Point point = projection.toScreenLocation(latLng);
				if (previous != null) {
					canvas.drawLine(previous.x, previous.y, point.x, point.y, paint);
				}
				previous = point;
			}
		}
		if (map.myLocation != null) {
			Point me = projection.toScreenLocation(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
			float dot = 8 * getResources().getDisplayMetrics().density;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(me.x, me.y, dot + 2, paint);
			paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
			canvas.drawCircle(me.x, me.y, dot, paint);
		}
		for (Marker marker : map.markers) {
			BitmapDescriptor icon = marker.getIcon();
			Bitmap bitmap = icon == null ? null : icon.getBitmap();
			if (!marker.isVisible() || marker.getPosition() == null || bitmap == null) {
				continue;
			}
			Point point = projection.toScreenLocation(marker.getPosition());
			canvas.drawBitmap(bitmap, point.x - bitmap.getWidth() * marker.getAnchorU(),
					point.y - bitmap.getHeight() * marker.getAnchorV(), null);
		}
	}

	/** A tap (down and up without moving) is a click on the map at that point. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.hypot(event.getX() - downX, event.getY() - downY) <= slop) {
				map.click(event.getX(), event.getY());
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
