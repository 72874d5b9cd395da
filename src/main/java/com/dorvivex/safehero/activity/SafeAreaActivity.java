/*
 * Shows one safe area for the logged-in user's watch as a marker and a circle on an AMap map, and
 * lets the user place, name, size and save it. The launching intent's isAdd extra picks the mode.
 * When it is false, the name, address, center, radius and id come from extras and are drawn at
 * once. When it is true, the screen starts in edit mode and waits for a one-shot location fix or a
 * map tap to place the center. Location fixes, map taps and reverse geocoding all write the shared
 * latitude, longitude and safeAddress fields, and the seek bar writes radius. Saving sends those
 * fields to the server and returns RESULT_OK on success.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.domain.Watch;
import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.dorvivex.safehero.view.SafeAreaEditDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeAreaActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, LocationSource,
		AMapLocationListener, AMap.OnMapClickListener, AMap.InfoWindowAdapter, SafeAreaEditDialog.OnUpdateSafeAreaNameListener, GeocodeSearch.OnGeocodeSearchListener{
	/**
	 * Radius bounds in meters. The seek bar runs from 0 to MAX_DISTANCE - MIN_DISTANCE and its
	 * progress is offset by MIN_DISTANCE, so progress 200 means a 500 m radius.
	 */
	public static final int MIN_DISTANCE = 300;
	public static final int MAX_DISTANCE = 1000;
	// 默认安全区域半径
	private int radius = MIN_DISTANCE;
	private TextView title;
	private ImageButton image_back;
	// 安全区域名称
	private String safeName = "安全区域名称";
	/**
	 * Address sent on save. It is replaced by the intent extra in view mode, by the fix's address
	 * when a location arrives, or by the reverse-geocoded address after a map tap.
	 */
	private String safeAddress = "江西省南昌市红谷滩";
	// 安全区域名称所在的linearlayout
	private View linear_safe;
	// 安全区域编辑按钮
	private TextView safe_editbtn;
	// 编辑/保存安全区域按钮
	private Button safe_edit_btn;
	// 标示是否支持安全区域编辑模式
	private boolean isEditMode = false;
	// 安全区域名称
	private TextView safe_name;
	// safeArea对话框
	private SafeAreaEditDialog safeAreaEditDialog;
	// 安全区域半径调整SeekBar
	private SeekBar seekBar;
	// 安全区域距离调整Layout
	private View radius_linear;
	// 安全区域地址文本显示
	private TextView safe_address;

	// 安全区域经纬度
	private double longitude, latitude;

	// 地图控件
	private MapView mapView;
	// 地图要操作的类
	private AMap aMap;

	// 地理位置操作辅助类
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Non-null only while location updates are running: activate creates it and deactivate
	 * destroys and clears it.
	 */
	private LocationManagerProxy mLocationManagerProxy;

	// 用于圆形区域变化
	private CircleOptions circleOptions;
	// 安全区域对象
	private Circle circle;

	// 标记添加控制
	private MarkerOptions markerOptions;
	// 标记对象
	private Marker marker;
	// 传入参数
	private boolean isAdd;

	/**
	 * Reverse geocoder used after map taps; its results come back asynchronously in
	 * onRegeocodeSearched.
	 */
	private GeocodeSearch geocoderSearch;

	/**
	 * Server id of the area being shown. Only view mode assigns it from the intent, and
	 * saveSafeArea passes it unchanged, so it stays null in add mode.
	 */
	private String saferegionid;
	
	private ApiClient apiClient;
	private User user;
	
	/**
	 * Progress dialog shown while saving. The failure paths dismiss it, while a successful save
	 * finishes the activity instead.
	 */
	private CustomDialog customDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_safearea);
		
		// init runs before apiClient and user are set. initView does not use either, and both are
		// needed only once the user saves.
		init(savedInstanceState);
		
	   //服务请求要用到的类
		apiClient=new ApiClient();
		//当前登陆的用户
		user=SafeHeroApplication.getInstance().getLoginUser();
	}
	
	public void init(Bundle savedInstanceState){
		this.initView(savedInstanceState);
	}
	/**
	 * Builds the map and UI for the chosen mode. The marker and circle options are created once
	 * here and reused by every later draw, which takes the current center and radius from them. In
	 * view mode the stored area is drawn immediately; in add mode setupMap turns on the location
	 * layer instead.
	 */
	@SuppressWarnings("static-access")
	public void initView(Bundle savedInstanceState){
		title=(TextView)this.findViewById(R.id.title);
		image_back=(ImageButton)this.findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		
		linear_safe=findViewById(R.id.linear_safe);
		radius_linear=findViewById(R.id.radius_linear);
		
		safe_edit_btn=(Button)this.findViewById(R.id.safe_edit_btn);
		safe_edit_btn.setOnClickListener(this);
		
		safe_editbtn=(TextView)this.findViewById(R.id.safe_editbtn);
		safe_name=(TextView)this.findViewById(R.id.safe_name);
		safe_address=(TextView)this.findViewById(R.id.safe_address);

		mapView=(MapView)this.findViewById(R.id.safeAreaMap);
		// MapView must receive the activity's lifecycle calls, starting with onCreate before
		// getMap is used; onResume, onPause, onSaveInstanceState and onDestroy below forward the
		// rest.
		mapView.onCreate(savedInstanceState);

		if (aMap == null) {
			aMap = mapView.getMap();
		}
		
		customDialog=new CustomDialog(this);
		
		// 控制地图
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		
		markerOptions = new MarkerOptions();
		markerOptions.icon(BitmapDescriptorFactory.defaultMarker());
		
		circleOptions = new CircleOptions();
		circleOptions.strokeWidth(1f).strokeColor(this.getResources().getColor(R.color.stroke_color));
		circleOptions.fillColor(getResources().getColor(R.color.stroke_bgcolor));
		
		aMap.animateCamera(CameraUpdateFactory.zoomTo(16f));//缩放比例
		isAdd = this.getIntent().getBooleanExtra("isAdd", false);
		if (isAdd == false) {
			safe_edit_btn.setText("编辑安全区域");
			title.setText("安全区域");
			safe_editbtn.setVisibility(View.GONE);
			// 获取参数
			safeName = this.getIntent().getStringExtra("safename");
			safe_name.setText(safeName);

			safeAddress = this.getIntent().getStringExtra("saferegionaddress");
			safe_address.setText(safeAddress);

			latitude = this.getIntent().getDoubleExtra("latitude", 0d);
			longitude = this.getIntent().getDoubleExtra("longitude", 0d);
			radius = this.getIntent().getIntExtra("radius", 0);
			saferegionid = this.getIntent().getStringExtra("saferegionid");
			
			// 隐藏安全区域半径调节Layout
			radius_linear.setVisibility(View.GONE);
			aMap.setInfoWindowAdapter(this);// 标记上的信息窗显示半径
			showPositionOnMap();//在地图上显示安全区域

		}else {
			safe_edit_btn.setText("设为安全区域");
			safe_name.setText(safeName);
			// 设置地图点击事件
			aMap.setOnMapClickListener(this);
			title.setText("添加安全区域");
			// Add mode starts already editing, so the first press of safe_edit_btn goes straight
			// to the save branch of filterOperOrSave.
			isEditMode = !isEditMode;
			// 设置安全区域编辑内容
			linear_safe.setOnClickListener(this);
			setupMap();
		}
		
		//初始化地理位置搜索类
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		
		// 设置seeeBar
		seekBar = (SeekBar) this.findViewById(R.id.seekbar_dis);
		// Example: the maximum is 1000 - 300 = 700 steps. A radius of 500 gives progress 200, and
		// dragging to 700 gives a radius of 1000.
		seekBar.setMax(MAX_DISTANCE - MIN_DISTANCE);
		seekBar.setProgress(radius - MIN_DISTANCE);
		seekBar.setOnSeekBarChangeListener(this);

		safeAreaEditDialog = new SafeAreaEditDialog(this);
		// The dialog is created hidden and reused. A click on linear_safe fills it with the
		// current name and shows it, and its listener reports the edited name back through
		// onUpdateSafeAreaName.
		safeAreaEditDialog.dimiss();
		safeAreaEditDialog.setOnUpdateSafeAreaNameListener(this);

	}
	/**
	 * Registers this activity as the map's location source. Enabling the my-location layer makes
	 * the map call activate, which starts the location request, and fixes then arrive in
	 * onLocationChanged(AMapLocation).
	 */
	public void setupMap(){
		aMap.setLocationSource(this);//设置地图的定位监听
		aMap.setMyLocationEnabled(true);//设置我的位置可以显示并点击
		aMap.setInfoWindowAdapter(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		//设置状态栏的颜色
		new ImmersedNotificationBar(this).setStateBarColor(this.getResources().getColor(R.color.title_background));
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Stops any pending location request so the proxy does not outlive the activity.
		deactivate();
	}



	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.image_back){
			this.finish();
		}else if (v == linear_safe) {
			safeAreaEditDialog.setSafename(safeName);
			safeAreaEditDialog.show();
		} else if (v == safe_edit_btn) {
			filterOperOrSave();
		}
	}
	/**
	 * In view mode, the first press switches to edit mode: the name dialog, the radius bar and map
	 * taps become available. Later presses validate and save. The name check reads the label,
	 * which onUpdateSafeAreaName keeps equal to safeName, and rejects an empty name or the
	 * unchanged placeholder.
	 */
	@SuppressWarnings("static-access")
	public void filterOperOrSave(){
		if (isEditMode == false) {
			safe_edit_btn.setText("保存安全区域");
			linear_safe.setOnClickListener(this);

			// 显示安全区域半径调节Layout
			radius_linear.setVisibility(View.VISIBLE);

			safe_editbtn.setVisibility(View.VISIBLE);
			isEditMode = !isEditMode;
			
			aMap.setOnMapClickListener(this);

		} else {
			String safename = safe_name.getText().toString();
			if (safename.equals("") || safename.equals("安全区域名称")) {
				T.showShort("请输入安全区域名称.");
			} else if (circle == null) {
				// No fix and no map tap yet in add mode: there is no place to save.
				T.showShort("请在地图上点选安全区域位置");
			} else {
				saveSafeArea();
			}

		}
	}
	
	
	/**
	 * 保存安全区域信息
	 */
	 public void saveSafeArea(){
		 // Sends the shared fields to the server, together with the serial of the logged-in user's
		 // watch.
		 customDialog.setMessage("保存中...");
		 customDialog.show();
		 Watch watch=user.getWatch();
		 apiClient.saveSafeArea(safeName, safeAddress, longitude, latitude, radius, 
				 watch.getSn(), saferegionid, new JsonHttpResponseHandler(){
	 			 
	 				 @Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						 super.onSuccess(statusCode, headers, response);
						 try {
							// getBoolean throws when success is missing or not a boolean, which
							// lands in the catch below as a save failure.
							boolean status=response.getBoolean("success");
							 if(status){
								 // RESULT_OK is what makes the list screen reload its areas.
								 SafeAreaActivity.this.setResult(RESULT_OK);
								 SafeAreaActivity.this.finish();
							 }else{
								 customDialog.dismiss();
								 T.showShort(response.getString("msg"));
							 }
						} catch (JSONException e) {
							customDialog.dismiss();
							e.printStackTrace();
							T.showShort("保存失败");
						}
						 
	 				 }
	 				 // Both failure overloads end the same way: the dialog is dismissed and a
	 				 // generic failure toast is shown.
	 				 @Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable e, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, e, errorResponse);
							customDialog.dismiss();
		    				T.showShort("保存失败");
					}
	 				 
	 				 @Override
	 				 public void onFailure(int statusCode, Header[] headers,
	 		            String responseString, Throwable throwable) {
		 				super.onFailure(statusCode, headers, responseString, throwable);
	
		 				customDialog.dismiss();
		 				 T.showShort("保存失败");
	 				 }

	 				 @Override
	 				 public void onFinish() {
	 					 super.onFinish();
	 				 }	 				
	 			 
	 			 });
	 }
	 
	 
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The radius follows the bar at once; a circle, once placed, is resized with it.
		radius = MIN_DISTANCE + progress;
		if (circle != null){
			circle.setRadius(radius);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onMapClick(LatLng latLng) {
		// The tapped place wins: a location fix still pending in add mode must not move it.
		deactivate();
		if(circle!=null){
			circle.remove();
		}
		if(marker!=null){
			marker.remove();
		}
		
		aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));//更改中心点
		//配置圆形安全区域
		circleOptions.center(latLng).radius(radius);
		
		//配置标记点
		markerOptions.position(latLng);
		//添加标记点
		marker=aMap.addMarker(markerOptions);
		//添加安全区域
		circle=aMap.addCircle(circleOptions);
		
		//获取经纬度信息
		latitude=latLng.latitude;
		longitude=latLng.longitude;
		//根据经纬度反向解析，获取地址信息
		getAddress(new LatLonPoint(latLng.latitude, latLng.longitude));
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Error code 0 marks a good fix. Other fixes are ignored, and updates keep running until
		// one succeeds or deactivate is called.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			// Stopping updates after the first good fix makes it one-shot, so showPositionOnMap,
			// which adds a circle and marker without removing old ones, runs once here.
			deactivate();
			latitude = amapLocation.getLatitude();
			longitude = amapLocation.getLongitude();
			safeAddress = amapLocation.getAddress();
			safe_address.setText(safeAddress);

			showPositionOnMap();
		}
	}
	//在地图上显示我的定位和安全区域
	public void showPositionOnMap(){
		//移动到我的位置
    	aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude,longitude)));
		//添加安全区域
		circle=aMap.addCircle(circleOptions.center(new LatLng(latitude,longitude)).radius(radius));
		
		//添加标记
		markerOptions.position(new LatLng(latitude,longitude));
		//添加标记点
		marker=aMap.addMarker(markerOptions);
		// Showing the info window makes the map ask the adapter, getInfoWindow here, for the
		// radius label.
		marker.showInfoWindow();
	}
	
	
	/**
	 * 开始进行定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Keeps the listener and creates the proxy only once. A later call while updates run just
		// replaces the listener and requests nothing new.
		mListener = listener;
		if (mLocationManagerProxy == null) {
			mLocationManagerProxy = LocationManagerProxy.getInstance(this);
			// 请求网络定位，距离间隔单位是米
			mLocationManagerProxy.requestLocationData("lbs", -1, 10, this);

		}

	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Can be called repeatedly: once the proxy is null, later calls only clear the listener
		// again.
		mListener = null;
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
	}
	
	/**
	 * 对maker标注点弹出的popwindow内容进行渲染的view
	 */
	@Override
	public View getInfoContents(Marker marker) {
	    TextView textview = new TextView(this);

	    render(marker, textview);
		 return textview;
	}

	/**
	 * 弹出的popwindow显示内容，可以自定义view对其进行填充具体内容。
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		// Returning a view here replaces the whole default window frame, so the map does not
		// consult getInfoContents for these markers.
		View view = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		render(marker, view);
		return view;
	}
	public void render(Marker marker, View view) {
	    // Only the area's own marker gets the radius text, read from radius when the window is
	    // built; any other marker leaves the inflated view as it is.
	    if (marker == this.marker) {
	      TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
	      snippetUi.setTextSize(20);
	      snippetUi.setText("半径"+radius + "米");
	      return;
	    }
	}
	@Override
	public void onUpdateSafeAreaName(String safename) {
		this.safeName=safename;
		//更新安全区域名称
		safe_name.setText(safename);
	}
	
	
	//============================地址解析====================================
	public void getAddress(final LatLonPoint latLonPoint) {
		// The range of 200 meters bounds the search around the point; in the callback, rCode 0
		// means success.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}
	
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
	}
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// A failed search or a missing address leaves safeAddress and the label unchanged.
		if (rCode == 0 && result != null) {
			RegeocodeAddress reAddress=result.getRegeocodeAddress();//获取解析的
			if(reAddress!=null){
				safeAddress=reAddress.getFormatAddress();//精确的地址信息
				safe_address.setText(safeAddress);
			}
		}
	}
	


}
