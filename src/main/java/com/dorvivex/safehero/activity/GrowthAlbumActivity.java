/*
 * Shows the signed-in user's photos as an album grouped by day, loading them from the server when
 * the screen opens, after the publish screen returns, and whenever a broadcast with
 * TAG_ALBNUM_DELE arrives. getPhotosByUserid is the single load path: it shows a blocking dialog,
 * rebuilds photoList and the distinct dateList from the JSON array, and hands both to a new
 * AlbumAdapter. An empty result shows the tip image in place of the list. The receiver is
 * registered in init and unregistered in onDestroy, so those two calls must stay paired.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.adapter.AlbumAdapter;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrowthAlbumActivity extends Activity implements View.OnClickListener {

	private ImageButton tab_back,image_photo;
	private TextView title;
	private CustomDialog loadingDialog;
	private ImageView img_tip;
	private ListView photo_listView;
	/**
	 * One map per photo with keys photoid, createdatetime (cut to its day part), photourls and
	 * photosdesc; replaced as a whole on each successful load.
	 */
	ArrayList<Map<String, String>> photoList=new ArrayList<Map<String, String>>();
	/**
	 * Distinct day strings in the order they first appear in the response; the adapter receives it
	 * alongside photoList.
	 */
	ArrayList<String> dateList=new ArrayList<String>();
	private AlbumAdapter mAlbumAdapter;
	private String userid;
	/**
	 * Action the receiver listens for; broadcasting it from anywhere in the app reloads the album.
	 */
	public static final String TAG_ALBNUM_DELE = "action_albnum_dele" ;
	ReceiveBroadCast refreshReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_growth_album);
		// init must run before the load, because getPhotosByUserid shows loadingDialog and writes
		// to views that init looks up; initData must also come first so that userid is set.
		init();
		initData();
		this.getPhotosByUserid(userid);
		super.onCreate(savedInstanceState);
	}
	
	private void init(){
		loadingDialog = new CustomDialog(GrowthAlbumActivity.this);
		// Keeps the dialog up until onFinish dismisses it.
		loadingDialog.setCanceledOnTouchOutside(false);
		title=(TextView) findViewById(R.id.title);
		title.setText(R.string.discover_grow_pic);
		img_tip=(ImageView) findViewById(R.id.img_tip);
		tab_back=(ImageButton) findViewById(R.id.image_back);
		image_photo=(ImageButton) findViewById(R.id.image_photo);
		photo_listView=(ListView) findViewById(R.id.photo_listView);
		tab_back.setOnClickListener(this);
		image_photo.setOnClickListener(this);
		refreshReceiver = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(TAG_ALBNUM_DELE);
		registerReceiver(refreshReceiver, filter);
	}
	
	private void initData(){
		userid=SafeHeroApplication.user.getUserid();
	}

	@Override
	public void onClick(View v) {
		if(v == image_photo){
			Intent i=new Intent(GrowthAlbumActivity.this, PublishedActivity.class);
			i.putExtra("TAG_FROM", "TAG_ALBUM");
			// Request code 1 is what onActivityResult matches to reload; the result code is not
			// checked, so any return from the publish screen refreshes.
			startActivityForResult(i, 1);
		}else if(v == tab_back){
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			this.getPhotosByUserid(userid);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void getPhotosByUserid(String userId) {
		loadingDialog.show();
		try {
			ApiClient client = new ApiClient();
			client.getPhotosByUserid(userId, new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {
					int len=response.length();
					if(len>0){
						img_tip.setVisibility(View.GONE);
						photo_listView.setVisibility(View.VISIBLE);
						dateList.clear();
						photoList.clear();
						ArrayList<Map<String, String>>  data=new ArrayList<Map<String, String>>();
						for (int i = 0; i < len; i++) {
							try {
								JSONObject json=response.getJSONObject(i);
								Map<String, String> map=new HashMap<String, String>();
								// Only the first ten characters are kept, so photos sharing that
								// prefix fall under one date entry; for example, three photos with
								// two distinct prefixes give photoList size 3 and dateList size 2.
								String time=json.getString("createdatetime").substring(0,10);
								map.put("photoid", json.getString("photoid"));
								map.put("createdatetime", time);
								map.put("photourls", json.getString("photourls"));
								map.put("photosdesc", json.getString("photosdesc"));
								data.add(map);
								if (!dateList.contains(time)) {
									dateList.add(time);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						photoList = data;
						mAlbumAdapter = new AlbumAdapter(GrowthAlbumActivity.this, dateList, photoList);
						photo_listView.setAdapter(mAlbumAdapter);
					}else{
						// For an empty array the previous lists are left as they were; only
						// visibility changes.
						img_tip.setVisibility(View.VISIBLE);
						photo_listView.setVisibility(View.GONE);
					}
				}
				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					T.showShort("加载失败");
				}
				@Override
				public void onFinish() {
					// onFinish follows success and failure alike, so the dialog closes on both
					// paths.
					loadingDialog.dismiss();
					super.onFinish();
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}
	
	public class ReceiveBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "key" extra reads as 0, so a broadcast carrying only the action also
			// refreshes.
			int key = intent.getIntExtra("key", 0);
			switch (key) {
			case 0:
				//refresh
				getPhotosByUserid(userid);
				break;
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//沉浸式
		ImmersedNotificationBar mImmersedNotificationBar =new ImmersedNotificationBar(GrowthAlbumActivity.this);
		// Recolours the status bar on every resume, not only at creation.
		mImmersedNotificationBar.setStateBarColor(getResources().getColor(R.color.title_background));
	}
}
