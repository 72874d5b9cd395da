/*
 * Shows a paged feed of interaction posts and lets the user refresh it by pulling down, load more,
 * like posts, delete them and share. On start, initData renders the last page-one response cached
 * on disk and then asks the server for page 1. Every response goes through reFreshData, which
 * either appends rows (load-more) or replaces the list and adapter and rewrites the cache.
 * currentPage, totalPage and isLoadMore together track paging, and a pull-down refresh, a publish
 * and a delete each reset paging to page 1. Like, delete and share requests arrive as broadcasts
 * from the rows, and a delete confirmation comes back through the PopUtils callbacks using the
 * position saved in cpos.
 */
package com.dorvivex.safehero.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.seltador.etshx2.R;
import com.dorvivex.common.FileUtils;
import com.dorvivex.safehero.Constants;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.adapter.GrowthActionAdapterSuper;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.shareSDK.ShareSDKutil;
import com.dorvivex.safehero.superlistview.OnMoreListener;
import com.dorvivex.safehero.superlistview.SuperListview;
import com.dorvivex.safehero.tencent.TencentUtils;
import com.dorvivex.safehero.tencent.WXUtils;
import com.dorvivex.safehero.utils.CommonUtil;
import com.dorvivex.safehero.utils.PopUtils;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
@TargetApi(14)
public class GrowthInteractionSuperActivity extends Activity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,
			OnMoreListener,PopUtils.selectInfoListener{

	private ImageButton tab_back,image_photo;
	private TextView title;
	private SuperListview action_listView;
	/**
	 * Row maps are keyed by the server field names, except that createdatetime is stored as
	 * create_date. praise starts as a String and becomes an Integer after refreshAdapter, which is
	 * why readers go through toString.
	 */
	ArrayList<Map<String, Object>> interactionList=new ArrayList<Map<String, Object>>();
	private String userid;
	public static final String TAG_REFRESH_LIKE = "action_refresh_like" ;
	public static final String TAG_REFRESH_DELE = "action_refresh_dele" ;
	/**
	 * Value of the "key" extra that makes the receiver reload page one; keys 0 and 2 are matched
	 * as literals.
	 */
	public static final int TAG_REFRESH_PUB = 1;
	public static final int TAG_REFRESH_Load = 2;
	ReceiveBroadCast refreshReceiver;
	
	private GrowthActionAdapterSuper mGrowthActionAdapter;
	View view;
	private PopUtils mPopUtils;
	
	/**
	 * Holds the cached response read in initData.
	 */
	private JSONObject json = null;
	/**
	 * Recomputed from every response's total; onMoreAsked stops asking once currentPage reaches
	 * it.
	 */
	private int totalPage = 1;
	private int currentPage = 1;
	
	/**
	 * Position of the row whose delete or share menu was opened last; delInteraction acts on this
	 * index, so a key 2 broadcast must set it before confirmation arrives.
	 */
	private int cpos = 0;
	/**
	 * Set by onMoreAsked just before it requests the next page, so that reFreshData appends rather
	 * than replaces; cleared on both success and failure.
	 */
	private boolean isLoadMore = false ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The inflated root is kept in view because the pop-up windows are anchored to it.
		view = View.inflate(GrowthInteractionSuperActivity.this, R.layout.activity_growth_interaction_super, null);
		setContentView(view);
		init();
		initData();
		super.onCreate(savedInstanceState);
	}
	
	protected void reFreshData(JSONObject response) {
		try {
			int total = response.getInt("total");
			// Page size is fixed at 20 to match the rows argument of every getInteractions call;
			// for total 45 this gives 45/20 + 1 = 3.
			totalPage = total / 20 + 1;
			if(total>0){
				action_listView.setVisibility(View.VISIBLE);
				JSONArray array = response.optJSONArray("rows");
				int len = array.length();
				ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < len; i++) {
					JSONObject json=array.getJSONObject(i);
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("interactionid", json.getString("interactionid"));
					map.put("userid", json.getString("userid"));
					map.put("nickname", json.getString("nickname"));
					map.put("praise", json.getString("praise"));
					map.put("orNotPraise", json.getBoolean("orNotPraise"));
					map.put("content", json.getString("content"));
					map.put("create_date", json.getString("createdatetime"));
					map.put("mobilenumber", json.getString("mobilenumber"));
					map.put("imageurls", json.getString("imageurls"));
					map.put("image1urls", json.getString("image1urls"));
					map.put("commentcount", json.getString("commentcount"));
					map.put("iconurl", json.getString("iconurl"));
					data.add(map);
				} 

				if (isLoadMore) {
					// Appends to the same list object the adapter already holds, so
					// notifyDataSetChanged is enough.
					interactionList.addAll(data);
					mGrowthActionAdapter.notifyDataSetChanged();
					isLoadMore = false;
					action_listView.hideMoreProgress();
				} else {
					// A page-one load replaces the list reference, so a new adapter is built
					// around it; the old adapter would still point at the previous list.
					interactionList = data;
					mGrowthActionAdapter = new GrowthActionAdapterSuper(this, action_listView,interactionList,CommonUtil.getScreenWith(this));
					action_listView.setAdapter(mGrowthActionAdapter);
					//save data if new data
					FileUtils.saveDataToFile("shx_growthInterAction.dat", response);
				}
			}else{
				// 最后一条动态已删除
				interactionList.clear();
				mGrowthActionAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initData(){
		userid=SafeHeroApplication.user.getUserid();
		try {
			// The cached page is rendered first so the screen is filled while the network request
			// is in flight.
			if (FileUtils.checkFilePathExists(Constants.CACHE_DIR + "shx_growthInterAction.dat")) {
				json = new JSONObject(FileUtils.readFileByLines(Constants.CACHE_DIR + "shx_growthInterAction.dat"));
				if (json != null && !"".equals(json)) {
					reFreshData(json);
				}
				// 更新
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Page one is fetched whether or not the cache existed or parsed.
				getInteractions(1,20);
			} else {
				getInteractions(1,20);
			}
		} catch (JSONException e) {
			// A cache file that fails to parse falls through to a plain network load.
			e.printStackTrace();
			getInteractions(1,20);
		}
	}
	
	private void init(){
		
		mPopUtils = new PopUtils(this);
		mPopUtils.setSelectInfoListener(GrowthInteractionSuperActivity.this);
		
		title=(TextView) findViewById(R.id.title);
		title.setText(R.string.discover_grow_interaction);
		tab_back=(ImageButton) findViewById(R.id.image_back);
		image_photo=(ImageButton) findViewById(R.id.image_photo);
		action_listView=(SuperListview) findViewById(R.id.action_listView);

		// An empty adapter is attached up front so that reFreshData and refreshAdapter always have
		// one to notify.
		mGrowthActionAdapter = new GrowthActionAdapterSuper(this, action_listView,interactionList,CommonUtil.getScreenWith(this));
		action_listView.setAdapter(mGrowthActionAdapter);
		action_listView.setRefreshListener(GrowthInteractionSuperActivity.this);
		action_listView.setRefreshingColor(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
				android.R.color.holo_green_light, android.R.color.holo_red_light);
		action_listView.setupMoreListener(this, 1);
		action_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i=new Intent(GrowthInteractionSuperActivity.this, GrowthInteractionDetailActivity.class);
				i.putExtra("pos", position);
				// The whole current list is passed with the tapped position, so the detail screen
				// also sees rows added by load-more.
				i.putExtra("Xlist", interactionList);
				startActivity(i);
			}
		});
		
		tab_back.setOnClickListener(this);
		image_photo.setOnClickListener(this);
		refreshReceiver = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(TAG_REFRESH_LIKE);
		filter.addAction(TAG_REFRESH_DELE);
		registerReceiver(refreshReceiver, filter);
		
	}
	
	protected void getInteractions(int page,int rows) {
		// The spinner is turned off in onFinish, which runs after success and failure alike.
		action_listView.getSwipeToRefresh().setRefreshing(true);
		try {
			ApiClient client = new ApiClient();
			client.findInteractions(userid,page,rows,new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					reFreshData(response);
					super.onSuccess(statusCode, headers, response);
				}
				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					// A next page that failed is given back, so a refresh replaces the list.
					if (isLoadMore) {
						isLoadMore = false;
						currentPage--;
						action_listView.hideMoreProgress();
					}
				}
				@Override
				public void onFinish() {
					action_listView.getSwipeToRefresh().setRefreshing(false);
					super.onFinish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * The reply is not inspected; the visible count was already changed by refreshAdapter before
	 * this call.
	 */
	protected void delPraise(String interactionId,String userId) {
		ApiClient client = new ApiClient();
		client.delPraise(interactionId,userId, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
			}

		});
	}

	/**
	 * Same as delPraise: the reply is not inspected, and the local row was already updated.
	 */
	protected void savePraise(String interactionId,String userId) {
		ApiClient client = new ApiClient();
		client.savePraise(interactionId,userId, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
			}

		});
	}
	
	@Override
	public void onClick(View v) {
		if(v == image_photo){
			Intent i=new Intent(GrowthInteractionSuperActivity.this, PublishedActivity.class);
			i.putExtra("TAG_FROM", "TAG_INTERNATION");
			// Request code 1 makes onActivityResult reload page one after publishing, whatever the
			// result code.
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
			currentPage = 1;
			getInteractions(currentPage,20);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public class ReceiveBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing key reads as 0, which is the like toggle, not a refresh.
			int key = intent.getIntExtra("key", 0);
			switch (key) {
			case TAG_REFRESH_PUB:
				//refresh
				currentPage = 1;
				getInteractions(currentPage,20);
				break;
			case 0:
				int pos = intent.getIntExtra("pos", 0);
				// Positions outside the current list are ignored rather than indexed.
				if (pos < 0 || pos >= interactionList.size()) {
					break;
				}
				// The extra carries the state before the tap: true means the post was already
				// liked, so the like is removed.
				boolean isPraise = intent.getBooleanExtra("orNotPraise",false);
				if(isPraise){
					//dele like
					refreshAdapter(pos,isPraise);
					delPraise(interactionList.get(pos).get("interactionid").toString(),userid);
				}else{
					//save like
					refreshAdapter(pos,isPraise);
					savePraise(interactionList.get(pos).get("interactionid").toString(),userid);
				}

				break;
			case 2:
				int itemPos = intent.getIntExtra("pos", 0);
				if (itemPos < 0 || itemPos >= interactionList.size()) {
					break;
				}
				cpos = itemPos;
				String type = intent.getStringExtra("type");
				if("dele".equals(type)){
					// Both pop-ups anchor on the root view; the delete tip answers through
					// takeCycleTip and the share pop-up through takeSelect.
					mPopUtils.initPopupWindowTip(view,"要删除该条动态？");
				}else{
					mPopUtils.initPopupWindowShare(view);
				}
				
				break;
			}
		}
		
	}
	
	void refreshAdapter(int pos,boolean orNotPraise){
		// Example: praise "5" with orNotPraise true becomes 4 and false; with orNotPraise false it
		// becomes 6 and true.
		int praise = Integer.parseInt(interactionList.get(pos).get("praise").toString());
		if(orNotPraise){
			interactionList.get(pos).put("praise", (praise-1));
			interactionList.get(pos).put("orNotPraise",!orNotPraise?true:false);
		}else{
			interactionList.get(pos).put("praise",(praise+1));
			interactionList.get(pos).put("orNotPraise",!orNotPraise?true:false);
		}
		mGrowthActionAdapter.notifyDataSetChanged();
	}
	
	protected void delInteraction() {
		ApiClient client = new ApiClient();
		// Deletes whichever row sits at cpos when the confirmation arrives.
		client.delInteraction(interactionList.get(cpos).get("interactionid").toString(), new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if(response.getBoolean("success")){
						//success dele
						currentPage = 1;
						getInteractions(currentPage,20);
						T.showShort(response.getString("msg"));
					}else{
						T.showShort(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}

		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public void onRefresh() {
		// Pulling down restarts paging from the first page.
		currentPage = 1;
		getInteractions(currentPage,20);
	}

	@Override
	public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
		//load more
		if(currentPage < totalPage){
			isLoadMore = true ;
			action_listView.showMoreProgress();
			getInteractions(++currentPage,20);
		}
	}
	
	/**
	 * Left empty; this screen acts only on the confirm and share callbacks.
	 */
	@Override
	public void takeEditContent(String content) {
		
	}

	@Override
	public void takeCycleSet(String value) {
		
	}

	@Override
	public void takeCycleTip(Boolean confirm) {
		if(confirm)
			delInteraction();
	}
	
	@Override
	public void takeSelect(String type) {
		// The shared text, title and link come from fixed resources, not from the selected post.
		String text = getResources().getString(R.string.share_text);
		String title = getResources().getString(R.string.share_title);
		String url = getResources().getString(R.string.share_apk_url);
		if("qq".equals(type)){
			TencentUtils qq = new TencentUtils(GrowthInteractionSuperActivity.this);
			qq.ShareToQQ(text, title, url);
		}else if("qzone".equals(type)){
			ShareSDKutil sharePlatfrom = new ShareSDKutil(GrowthInteractionSuperActivity.this);
			sharePlatfrom.showShare(QZone.NAME, text, title, url);
		}else if("wx".equals(type)){
			WXUtils wxUtils = new WXUtils(GrowthInteractionSuperActivity.this);
			wxUtils.ShareToWX(text, title, url);
		}else if("wx_timeline".equals(type)){
			WXUtils wxUtils = new WXUtils(GrowthInteractionSuperActivity.this);
			wxUtils.ShareToWXtimeline(text, title, url);
		}else{
			// Any type other than qq, qzone, wx and wx_timeline goes to Sina Weibo.
			ShareSDKutil sharePlatfrom = new ShareSDKutil(GrowthInteractionSuperActivity.this);
			sharePlatfrom.showShare(SinaWeibo.NAME, text, title, url);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//沉浸式
		ImmersedNotificationBar mImmersedNotificationBar =new ImmersedNotificationBar(GrowthInteractionSuperActivity.this);
		// Recolours the status bar on every resume, as in the album screen.
		mImmersedNotificationBar.setStateBarColor(getResources().getColor(R.color.title_background));
	}
}
