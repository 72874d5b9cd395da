/*
 * Shows the flower change records of one goal, whose redflowerid comes from the Intent extra set
 * by RedFlowerHistoryActivity. It reuses the history screen's layout with its own title and
 * fetches the goal detail once on create. It then fills the list with FlowerAdapter rows built
 * from the redflowerhistory array.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.adapter.FlowerAdapter;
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

public class RedFlowerHistoryDetailActivity extends Activity implements View.OnClickListener{
	private String redflowerid;
	private ListView listView;
	private ImageButton tab_back;
	private TextView title;
	private CustomDialog loadingDialog;
	ArrayList<Map<String, String>> recordList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book);
		init();
		getRedflowerList();
	}

	/** 初始化数据和view */
	private void init() {
		// Must be read before getRedflowerList runs in onCreate, which sends it with the detail
		// request.
		redflowerid = getIntent().getStringExtra("redflowerid");

		loadingDialog = new CustomDialog(RedFlowerHistoryDetailActivity.this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		title = (TextView) findViewById(R.id.title);
		tab_back = (ImageButton) findViewById(R.id.image_back);

		listView = (ListView) findViewById(R.id.listView);
		// Transparent selector, so rows show no press highlight; no item click listener is set on
		// this list.
		listView.setSelector(R.color.transparent);
		title.setText("任务详情");
		tab_back.setOnClickListener(this);
	}

	/** 获取任务的红花记录 */
	private void getRedflowerList() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		ApiClient client = new ApiClient();
		client.getRedflowerDetail(redflowerid, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					JSONArray jarr=response.getJSONArray("redflowerhistory");
					// An empty history sets no adapter, so the list stays blank with no message.
					if(!"[]".equals(jarr.toString())){
						JSONObject json;
						ArrayList<Map<String, String>> list=new ArrayList<Map<String,String>>();
						for(int i=0;i<jarr.length();i++){
							json=jarr.getJSONObject(i);
							Map<String, String>map=new HashMap<String, String>();
							map.put("count", json.getString("count"));
							map.put("createdatetime", json.getString("createdatetime"));
							map.put("operator", json.getString("operator"));
							map.put("reason", json.getString("reason"));
							list.add(map);
						}
						FlowerAdapter mFlowerAdapter = new FlowerAdapter(RedFlowerHistoryDetailActivity.this, list);
						listView.setAdapter(mFlowerAdapter);
					}
				} catch (JSONException e) {
					// A missing field drops the whole list, since the adapter is only set after
					// every row parses; the user is told the load failed.
					e.printStackTrace();
					T.showShort("加载失败");
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFinish() {
				// Closes the dialog whether the request succeeded or failed, including after a
				// parse error.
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
		ImmersedNotificationBar mBar = new ImmersedNotificationBar(RedFlowerHistoryDetailActivity.this);
		mBar.setStateBarColor(getResources().getColor(R.color.title_background));
	}
}
