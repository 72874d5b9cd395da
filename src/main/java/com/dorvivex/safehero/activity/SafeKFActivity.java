package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.adapter.KFAdapter;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线客服
 * The user's messages go to the server as feedback (feedBack, type 1). The conversation is loaded
 * with getFeedBacks; replies of the customer service arrive by push (type 07, relayed by
 * EtshxReceiver as hf_action while this screen is on top), and when the screen comes back to the
 * front getFeedBackMessage fetches what came after the last shown message.
 * Both loads answer a JSON array of {type, content, createdatetime}, oldest first.
 * Each list row is a map with "type" ("1" the user, "2" customer service), "date"
 * (yyyy-MM-dd HH:mm:ss) and "content", as KFAdapter reads it.
 */
public class SafeKFActivity extends Activity implements View.OnClickListener {
	public static final String HF_ACTION = "com.dorvivex.safehero.activity.SafeKFActivity.hf_action";

	private ImageButton image_back;
	private TextView title;
	private ListView listView;
	private EditText et_sendmessage;
	private Button btn_send;

	private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private KFAdapter adapter;
	private ApiClient apiClient;
	// 用户手机号
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kf);
		apiClient = new ApiClient();
		mobile = SafeHeroApplication.getInstance().getLoginUser().getAccount();
		initView();
		getFeedBacks();
	}

	public void initView() {
		image_back = (ImageButton) findViewById(R.id.image_back);
		title = (TextView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.listView);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send = (Button) findViewById(R.id.btn_send);
		title.setText("在线客服");
		image_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);

		adapter = new KFAdapter(this, list);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_send:
			String content = et_sendmessage.getText().toString();
			if (content.trim().length() > 0) {
				sendMessage(content);
			} else {
				T.showShort("消息不能为空！");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 加载全部的客服对话记录
	 */
	private void getFeedBacks() {
		apiClient.getFeedBacks(mobile, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				list.clear();
				addMessages(response);
			}
		});
	}

	/**
	 * 获取最后一条消息之后的新消息
	 */
	private void getFeedBackMessage() {
		// Nothing shown yet: the whole conversation is loaded instead.
		if (list.size() == 0) {
			getFeedBacks();
			return;
		}
		String createdatetime = list.get(list.size() - 1).get("date");
		apiClient.getFeedBackMessage(createdatetime, mobile, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				addMessages(response);
			}
		});
	}

	/**
	 * 发送消息给客服
	 */
	private void sendMessage(final String content) {
		btn_send.setEnabled(false);
		apiClient.feedBack(mobile, 1, content, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getBoolean("success")) {
						et_sendmessage.setText("");
						addMessage("1", now(), content);
					} else {
						T.showShort(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				T.showShort("发送失败，请检查网络");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				btn_send.setEnabled(true);
			}
		});
	}

	/**
	 * Appends the server's messages (type, content, createdatetime) in the order given.
	 */
	private void addMessages(JSONArray arr) {
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject item = arr.optJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", item.optString("type"));
				map.put("date", item.optString("createdatetime"));
				map.put("content", item.optString("content"));
				list.add(map);
			}
		}
		adapter.refresh();
		listView.setSelection(list.size() - 1);
	}

	private void addMessage(String type, String date, String content) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("date", date);
		map.put("content", content);
		list.add(map);
		adapter.refresh();
		listView.setSelection(list.size() - 1);
	}

	private String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 客服回复（推送类型07）
	 */
	private BroadcastReceiver hfReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("msg");
			if (msg != null) {
				addMessage("2", now(), msg);
			}
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
		// Replies that came while another screen was on top were only notified.
		getFeedBackMessage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(hfReceiver, new IntentFilter(HF_ACTION));
		new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.title_background));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(hfReceiver);
	}
}
