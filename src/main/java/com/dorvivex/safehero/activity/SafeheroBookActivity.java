/*
 * Shows the safety-guide article list and loads it from the server one page at a time. onCreate
 * shows a blocking loading dialog and asks for page 1. Scrolling to the last row while currentPage
 * is below totalPage shows a footer and asks for the next page. The response handler appends the
 * rows on a load-more request and replaces the list and adapter otherwise. Tapping a row opens
 * BookDetailActivity with that article's title and url.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.adapter.BookAdapter;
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

public class SafeheroBookActivity extends Activity implements
		View.OnClickListener {
	/*
	 * 控件定义区
	 */
	// 标题
	private TextView title;

	// 返回按钮
	private ImageButton tab_back;
	private ListView listView;
	private BookAdapter mBookAdapter;
	
	/**
	 * Shared with mBookAdapter: the load-more path adds to this list in place and only notifies,
	 * so the adapter must always have been built over this same instance.
	 */
	ArrayList<Map<String, String>> articleList = new ArrayList<Map<String,String>>();

	private CustomDialog loadingDialog;

	//数据
	private int totalPage = 1;
	/**
	 * totalPage starts equal to currentPage, so the scroll listener asks for nothing until the
	 * first response raises totalPage.
	 */
	private int currentPage = 1;
	private View loadingView;
	/**
	 * Set by the scroll listener and read in onSuccess to choose append over replace; cleared once
	 * the appended page has been shown.
	 */
	private boolean isLoadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before init() so its findViewById calls find the views.
		super.setContentView(R.layout.activity_book);
		init();
		getTipList(1);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		// The footer stays hidden except while a next page is being fetched, and onFinish hides it
		// again.
		loadingView = LayoutInflater.from(this).inflate(R.layout.loade_more, null);
		loadingView.setVisibility(View.GONE);
		
		loadingDialog = new CustomDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();

		title = (TextView) this.findViewById(R.id.title);
		tab_back = (ImageButton) this.findViewById(R.id.image_back);
		listView = (ListView) this.findViewById(R.id.listView);
		mBookAdapter = new BookAdapter(this, articleList);
		listView.setAdapter(mBookAdapter);
		listView.addFooterView(loadingView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The loading-more footer comes after the last article and opens nothing.
				if (position >= articleList.size()) {
					return;
				}
				Intent infoIntent = new Intent(SafeheroBookActivity.this, BookDetailActivity.class);
				infoIntent.putExtra("title", articleList.get(position).get("title"));
				infoIntent.putExtra("url", articleList.get(position).get("url"));
				startActivity(infoIntent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 滚动到底部且还有下一页时加载更多
				if((firstVisibleItem + visibleItemCount) == totalItemCount && currentPage < totalPage){
					isLoadMore = true;
					loadingView.setVisibility(View.VISIBLE);
					getTipList(++currentPage);
				}
				
			}
		});
		title.setText("守护星宝典");
		tab_back.setOnClickListener(this);

	}
	
	private void getTipList(int page) {
		try {
			new ApiClient().getTipList(page, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {
					try {
						// An empty array keeps the current list and only shows a toast.
						if(!"[]".equals(response.toString())){
							int len = response.length();
							// For example, on page 1 a reply of 20 rows gives totalPage 1 + 1 = 2
							// and scrolling loads page 2. A reply of 12 rows gives 1 + 0 = 1, so
							// nothing more is loaded.
							totalPage = currentPage + len / 20; // a full page of 20 means another may follow
							ArrayList<Map<String, String>> list = new ArrayList<Map<String,String>>();
							for(int i = 0; i < len; i++){
								JSONObject json = response.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("title", json.getString("title"));
								map.put("date", json.getString("createdatetime"));
								map.put("url", json.getString("url"));
								list.add(map);
							}
							if(isLoadMore){
								articleList.addAll(list);
								mBookAdapter.notifyDataSetChanged();
								isLoadMore = false;
								
							}else{
								// A new adapter is built over the new list so the adapter and
								// articleList point at the same list again for later appends.
								articleList = list;
								mBookAdapter = new BookAdapter(SafeheroBookActivity.this, articleList);
								listView.setAdapter(mBookAdapter);
							}
						}else{
							T.showShort("暂未发布");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFinish() {
					// onFinish runs after both success and failure, so the dialog and the footer
					// close either way.
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					loadingView.setVisibility(View.GONE);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == tab_back) {
			this.finish();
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
		ImmersedNotificationBar immersedNotificationBar = new ImmersedNotificationBar(this);
		immersedNotificationBar.setStateBarColor(getResources().getColor(R.color.title_background));
	}

}
