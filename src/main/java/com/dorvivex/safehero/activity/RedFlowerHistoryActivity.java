/*
 * Loads every goal of the current watch in one request, keeps each as a map of string fields in
 * goalList, and hands that list to FlowerHisAdapter. Tapping a row opens
 * RedFlowerHistoryDetailActivity with that row's redflowerid. This works because the adapter and
 * the click handler index the same list.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.adapter.FlowerHisAdapter;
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

public class RedFlowerHistoryActivity extends Activity implements View.OnClickListener{
	private String equipmentId;
	private ListView listView;
	private ImageButton tab_back;
	private TextView title;
	private CustomDialog loadingDialog;
	/**
	 * Backs both the adapter and the click handler; null until the first successful response.
	 */
	ArrayList<Map<String, String>> goalList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book);
		init();
		getRedflowerList();
	}

	/** 初始化数据和view */
	private void init() {
		equipmentId = SafeHeroApplication.user.getWatch().getSn();
		loadingDialog = new CustomDialog(RedFlowerHistoryActivity.this);
		loadingDialog.setCanceledOnTouchOutside(false);
		// The dialog is shown here, so getRedflowerList finds it already showing and does not show
		// it twice.
		loadingDialog.show();
		title = (TextView) findViewById(R.id.title);
		tab_back = (ImageButton) findViewById(R.id.image_back);

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent infoIntent = new Intent(RedFlowerHistoryActivity.this,
						RedFlowerHistoryDetailActivity.class);
				// 传递所选任务的id
				infoIntent.putExtra("redflowerid",
						goalList.get(position).get("redflowerid"));
				startActivity(infoIntent);
			}
		});
		title.setText("历史任务");
		tab_back.setOnClickListener(this);
	}

	/** 获取历史任务列表 */
	private void getRedflowerList() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		ApiClient client = new ApiClient();
		client.getRedflowerList(equipmentId, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				JSONObject json;
				ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
				// An empty array skips parsing, and the list still gets an empty adapter; the
				// ListView's visibility is only set when there are rows.
				if (response.length() > 0) {
					listView.setVisibility(View.VISIBLE);
	            try {
	                    // A missing field stops the loop, but the rows parsed so far are still
	                    // shown, with a notice that the list is not complete.
	                    for (int i = 0; i < response.length(); i++) {
	                    	json = response.getJSONObject(i);
	                    	Map<String, String> map = new HashMap<String, String>();
							map.put("redflowerid", json.getString("redflowerid"));
							map.put("targetcount", json.getString("targetcount"));
							map.put("state", json.getString("state"));
							map.put("reward", json.getString("reward"));
							map.put("createdatetime", json.getString("createdatetime"));
							list.add(map);
	                    }
                	} catch (JSONException e) {
                		e.printStackTrace();
                		T.showShort("加载失败");
                	}
				}
	            
	    		// Assigned even after a parse error, so clicks index the same partial rows the
	    		// adapter shows.
	    		goalList=list;
				FlowerHisAdapter mFlowerHisAdapter = new FlowerHisAdapter(
						RedFlowerHistoryActivity.this, goalList);
				listView.setAdapter(mFlowerHisAdapter);
			}

			@Override
			public void onFinish() {
				// Closes the dialog whether the request succeeded or failed.
				loadingDialog.dismiss();
				super.onFinish();
			}

		});
	}

	@Override
	public void onClick(View v) {
		if (v == tab_back) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		ImmersedNotificationBar mBar = new ImmersedNotificationBar(RedFlowerHistoryActivity.this);
		mBar.setStateBarColor(getResources().getColor(R.color.title_background));
	}
}
