/*
 * Shows a web page whose address and title arrive as Intent extras, with a numeric progress bar
 * that tracks each load. The "more" button opens a two-item quick-action menu. Item 0 opens the
 * PopUtils share popup, and item 1 hands the page address to an outside app. PopUtils reports the
 * chosen share target back through takeSelect, which sends the same title and url to the QQ,
 * Qzone, WeChat or WeChat-timeline helper, or to Sina Weibo for any other value. init must run
 * before initData, because initData uses the web view and progress bar that init looks up.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.shareSDK.ShareSDKutil;
import com.dorvivex.safehero.tencent.TencentUtils;
import com.dorvivex.safehero.tencent.WXUtils;
import com.dorvivex.safehero.utils.PopUtils;
import com.dorvivex.safehero.view.ActionItem;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.dorvivex.safehero.view.NumberProgressBar;
import com.dorvivex.safehero.view.QuickAction;

public class BookDetailActivity extends Activity implements View.OnClickListener,PopUtils.selectInfoListener {
	private QuickAction quickAction;

	private TextView title;
	private NumberProgressBar numberprobar;
	private ImageButton image_back,image_more;
	private WebView webview;
	/**
	 * Inflated root of the layout, kept so the share popup can be anchored to it from the menu
	 * callback.
	 */
	private View view;

	private PopUtils mPopUtils;
	/**
	 * Both are filled from the Intent in initData and reused by the browser action and by every
	 * share target; getStringExtra gives null when an extra is absent.
	 */
	private String url,titleStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated by hand instead of setContentView(id) so the root view reference is available
		// for the popup.
		view = View.inflate(this, R.layout.activity_book_detail, null);
		setContentView(view);
		init();
		initData();
	}

	private void init() {
		// Registering this activity as the listener is what routes the popup's choices into
		// takeSelect and the other take methods below.
		mPopUtils =new PopUtils(this);
		mPopUtils.setSelectInfoListener(this);

		title = (TextView) findViewById(R.id.title);
		numberprobar=(NumberProgressBar) findViewById(R.id.numberprobar);
		image_back = (ImageButton) findViewById(R.id.image_back);
		image_more = (ImageButton) findViewById(R.id.image_more);
		webview = (WebView) findViewById(R.id.webview);

		title.setText("守护星宝典");
		image_back.setOnClickListener(this);
		image_more.setOnClickListener(this);
	}

	private void initData() {
		titleStr = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		
		webview.getSettings().setJavaScriptEnabled(true);
		// A cached copy is used whenever one exists, even a stale one, and the network is used
		// only when nothing is cached.
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webview.loadUrl(url);
		
		webview.setWebChromeClient(new WebChromeClient(){
			// 显示页面加载进度
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at 100 and reappears for any later load below 100; for example,
				// following a link that reports 100 and then 12 hides the bar and then shows it at
				// 12.
				if(newProgress==100){
					numberprobar.setVisibility(View.GONE);
				}else{
						if (numberprobar.getVisibility()==View.GONE) {
							numberprobar.setVisibility(View.VISIBLE);
						}
					numberprobar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == image_back) {
			finish();
		} else if (v == image_more) {
			initQuickAction(v);
		}
	}
	
	/**
	 * A new QuickAction is built on every tap, and the ids 0 and 1 given to the items are the
	 * values the switch below matches on.
	 */
	private void initQuickAction(View v) {
		try {
			quickAction = new QuickAction(this);
			quickAction.addActionItem(new ActionItem(0, "分享到朋友圈", getResources().getDrawable(R.drawable.ic_card_share)));
			quickAction.addActionItem(new ActionItem(1, "在浏览器中打开", getResources().getDrawable(R.drawable.ic_web_open_from_browser)));
			quickAction.show(v);
			quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				public void onItemClick(QuickAction source, int pos, int actionId) {
					switch (actionId) {
					case 0:
						mPopUtils.initPopupWindowShare(view);
						break;
					case 1:
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						break;
					default:
						break;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void takeEditContent(String content) {

	}

	@Override
	public void takeCycleSet(String value) {

	}

	@Override
	public void takeCycleTip(Boolean confirm) {

	}

	/**
	 * Constant-first equals lets a null target fall through to the final branch, so anything that
	 * is not one of the four known strings shares to Sina Weibo; titleStr is passed as both title
	 * and text.
	 */
	@Override
	public void takeSelect(String target) {
		if ("qq".equals(target)) {
			new TencentUtils(BookDetailActivity.this).ShareToQQ(titleStr, titleStr, url);
		} else if ("qzone".equals(target)) {
			new ShareSDKutil(this).showShare(QZone.NAME, titleStr, titleStr, url);
		} else if ("wx".equals(target)) {
			new WXUtils(BookDetailActivity.this).ShareToWX(titleStr, titleStr, url);
		} else if ("wx_timeline".equals(target)) {
			new WXUtils(BookDetailActivity.this).ShareToWXtimeline(titleStr, titleStr, url);
		}else{
			new ShareSDKutil(this).showShare( SinaWeibo.NAME, titleStr,titleStr, url);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The status bar colour is set again on every resume, not once in onCreate.
		new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.title_background));
		
	}
}
