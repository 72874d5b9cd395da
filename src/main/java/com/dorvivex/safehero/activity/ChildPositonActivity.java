/*
 * Shows one reported position of a child's watch on an AMap map. The coordinates and an optional
 * timestamp come from Intent extras, and the map draws a 100 m circle and a marker whose icon is
 * built from the child's avatar. The layout also shows an address from an asynchronous
 * reverse-geocode request. In init, the map is obtained and zoomed, the circle is added, the
 * marker image is requested, the camera is panned to the point, and the geocode query is sent
 * last; its answer arrives in onRegeocodeSearched. The MapView is sent the activity's create,
 * resume, pause, save-state and destroy callbacks, as the map view requires.
 */
package com.dorvivex.safehero.activity;

import com.dorvivex.safehero.Constants;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.view.CircleImageView;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ChildPositonActivity extends Activity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
	/**
	 * Shared loader singleton; it is initialised in onCreate before init runs, because setMarkView
	 * calls displayImage during init.
	 */
	private ImageLoader imageLoader=ImageLoader.getInstance();
	private MapView locusmap;
	private AMap aMap;
	private ImageButton image_back;
	private TextView title, his_address, his_address_detail, time;
	private Circle circle;
	private LatLng latLng;
	private CircleOptions circleOptions;
	private GeocodeSearch geocoderSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historylocus);
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		init(savedInstanceState);
		
	}

	public void init(Bundle savedInstanceState) {
		locusmap = (MapView) findViewById(R.id.locusmap);
		// The MapView must get onCreate with the saved state before getMap is called on it.
		locusmap.onCreate(savedInstanceState);

		title = (TextView) findViewById(R.id.title);
		title.setText("位置");
		// 去掉标题的图片
		title.setCompoundDrawables(null, null, null, null);
		
		image_back = (ImageButton) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);

		his_address = (TextView) findViewById(R.id.his_address);
		his_address_detail = (TextView) findViewById(R.id.his_address_detail);
		time = (TextView) findViewById(R.id.his_address_time);

		// Zooms to level 18 at once, so the later animation onto the point only pans and does not
		// cut the zoom short.
		if (aMap == null) {
			aMap = locusmap.getMap();
			// Zooms to level 18 at once, so the animation onto the position further down does not
			// cut the zoom short.
			CameraUpdate update = CameraUpdateFactory.zoomTo(18);
			aMap.moveCamera(update);
		}
		// The radius is in metres, so the shaded ring covers roughly 100 m around the reported
		// point, with a 1-pixel outline.
		circleOptions = new CircleOptions().radius(100);
		circleOptions.strokeWidth(1).strokeColor(getResources().getColor(R.color.stroke_color));
		circleOptions.fillColor(getResources().getColor(R.color.stroke_bgcolor));

		// Missing extras default to 0.0, so a launch without coordinates centres everything on
		// latitude 0, longitude 0.
		double longitude = getIntent().getDoubleExtra("longitude", 0.0);
		double latitude = getIntent().getDoubleExtra("latitude", 0.0);
		String createdatetime = getIntent().getStringExtra("createdatetime");
		if (createdatetime != null) {
			time.setText("定位时间:" + createdatetime);
		}
		latLng = new LatLng(latitude, longitude);

		circleOptions.center(latLng);
		circle = aMap.addCircle(circleOptions);
		setMarkView();
		// changeLatLng moves only the centre, keeping the level-18 zoom set above.
		CameraUpdate cameraupdate = CameraUpdateFactory.changeLatLng(latLng);
		aMap.animateCamera(cameraupdate);

		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		// The map's LatLng is copied into the search library's LatLonPoint type; the reply comes
		// later on the listener set just above.
		getAddress(new LatLonPoint(latLng.latitude, latLng.longitude));

	}

	public void onClick(View v) {
		if (v.getId() == R.id.image_back) {
			finish();
		} 
	}

	@Override
	public void onResume() {
		super.onResume();
		locusmap.onResume();
		new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.title_background));
	}

	@Override
	public void onPause() {
		super.onPause();
		locusmap.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		locusmap.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		locusmap.onDestroy();

	}

	public void getAddress(final LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 0 is handled; any other code, or a null result or address, leaves the address
		// views as the layout set them.
		if (rCode == 0) {
			if (result != null) {
				RegeocodeAddress address = result.getRegeocodeAddress();
				if (address != null) {
					// District and street name are joined with no separator, so a district "A" and
					// street "B" display as "AB".
					his_address.setText(address.getDistrict() + address.getStreetNumber().getStreet());
					if (address.getPois().size() > 0) {
						// Only the first nearby POI is used, shown by its toString followed by
						// "附近".
						his_address_detail.setText(address.getPois().get(0).toString() + "附近");
					}
				}
			}
		}
	}
	/**
	 * Builds the marker icon from layout_mark with the avatar inside it, and adds the marker only
	 * once the image load has ended; if the load is cancelled, no marker is added.
	 */
	private void setMarkView() {
		// 自定义视图
		final View markView = LayoutInflater.from(this).inflate(R.layout.layout_mark, null);
		final CircleImageView markImage = (CircleImageView) markView.findViewById(R.id.markImage);
		String badyicon = SafeHeroApplication.getInstance().getLoginUser().getWatch().getBadyicon();

		// badyicon is a path relative to BASE_SERVICE_URL, read from the logged-in user's watch.
		String url = Constants.BASE_SERVICE_URL + badyicon;
		imageLoader.displayImage(url, markImage, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// A failed load still adds the marker, rendered from the view as it stands without
				// the downloaded avatar, so the position is always marked.
				MarkerOptions markerOptions = new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromView(markView));
				markerOptions.position(latLng);
				aMap.addMarker(markerOptions);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The anchor of 0.5, 0.5 centres the icon on the point, so it sits in the middle
				// of the circle drawn in init.
				MarkerOptions markerOptions = new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromView(markView));
				markerOptions.position(latLng);
				aMap.addMarker(markerOptions);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}
}
