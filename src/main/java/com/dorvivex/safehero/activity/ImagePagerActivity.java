/*
 * Shows a swipeable full-screen gallery of image URLs passed in the launching intent, with a
 * "current/total" counter and a delete button that can be hidden. init reads the intent extras,
 * builds ImagePagerAdapter over the URL list and keeps the counter in step through the page
 * listener. Each page loads its picture through the shared ImageLoader, with an
 * AnimateFirstDisplayListener driving that page's spinner. Deleting takes three steps: the delete
 * button opens a PopUtils confirmation popup, a confirmed answer comes back in takeCycleTip, and
 * delPhotos asks the server to remove the photo group before broadcasting the change and closing.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.utils.PopUtils;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagePagerActivity extends Activity implements PopUtils.selectInfoListener, View.OnClickListener {
	private static final String STATE_POSITION = "STATE_POSITION";

	/**
	 * URLs read from the "pic_url" extra; the adapter pages over this same list, and sum caches
	 * its size for the counter.
	 */
	private List<String> pic_list;
	private int pagerPosition;
	private TextView pic_num;
	private int sum;
	private ImageButton tab_back,image_dele;
	ViewPager pager;
	private PopUtils mPopUtils;

	private SafeHeroApplication mApplication;
	private String photoid;
	ImageLoader imageLoader;

	/**
	 * Root of the inflated layout, used as the anchor for the confirmation popup.
	 */
	View view;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.ac_image_pager, null);
		setContentView(view);
		init(savedInstanceState);
	}

	private void init(Bundle savedInstanceState) {
		// A restored position takes precedence over the intent's "position" extra, so after
		// recreation the user stays on the page they were viewing rather than the one first
		// opened.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		mApplication = SafeHeroApplication.getInstance();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		mPopUtils = new PopUtils(this);
		mPopUtils.setSelectInfoListener(this);

		photoid = getIntent().getStringExtra("photoid");
		if (savedInstanceState == null) {
			pagerPosition = getIntent().getIntExtra("position", 0);
		}
		// getStringArrayListExtra returns null when the extra is absent, so callers must supply
		// "pic_url" or the size call below throws.
		pic_list = getIntent().getStringArrayListExtra("pic_url");
		sum = pic_list.size();
		pic_num = (TextView) findViewById(R.id.pic_num);
		// The counter is one-based: position 0 of 4 images shows "1/4", and onPageSelected keeps
		// it current in the same way.
		pic_num.setText((pagerPosition + 1) + "/" + sum);
		tab_back = (ImageButton) findViewById(R.id.image_back);
		image_dele = (ImageButton) findViewById(R.id.image_dele);
		// Only an empty id hides delete; a null id, meaning the extra was not given, fails this
		// test and the button stays visible.
		if ("".equals(photoid)) {
			image_dele.setVisibility(View.GONE);
		} else {
			image_dele.setVisibility(View.VISIBLE);
		}

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(pic_list));
		// Must follow setAdapter, since ViewPager needs the adapter's count before it can move to
		// a page.
		pager.setCurrentItem(pagerPosition);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pic_num.setText((position + 1) + "/" + sum);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		image_dele.setOnClickListener(this);
		tab_back.setOnClickListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the live page from the pager rather than pagerPosition, which is not updated while
		// swiping.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	/**
	 * Each page is the inflated item layout itself: instantiateItem returns it as the key object,
	 * isViewFromObject matches it by equality, and destroyItem removes it from the container.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private List<String> pic_list;
		private LayoutInflater inflater;

		ImagePagerAdapter(List<String> pic_list) {
			this.pic_list = pic_list;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return pic_list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view,
					false);
			assert imageLayout != null;
			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			imageLoader.displayImage(pic_list.get(position),
					imageView, mApplication.getOptions(),
					new AnimateFirstDisplayListener(spinner));

			view.addView(imageLayout, 0);

			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter keeps no state of its own; the visible page comes
			// back through STATE_POSITION instead.
			return null;
		}

	}

	/**
	 * A new listener is made for every page, so displayedImages starts empty for each page and
	 * records only the URLs that listener has completed.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
		ProgressBar mProgressBar;
		public AnimateFirstDisplayListener(ProgressBar p) {
			mProgressBar = p;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				mProgressBar.setVisibility(View.GONE);
				ImageView imageView = (ImageView) view;
				// The 500 ms fade runs only the first time this listener sees a URI; a later
				// completion for the same URI shows the bitmap without animating.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Sends photoid to the server. On success the reply's message is shown, an intent with action
	 * GrowthAlbumActivity.TAG_ALBNUM_DELE and extra key 0 is broadcast for receivers of that
	 * action, and the activity closes; when success is false, only the message is shown.
	 */
	protected void delPhotos() {
		ApiClient api = new ApiClient();
		api.delPhotos(photoid, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getBoolean("success")) {
						T.showShort(response.getString("msg"));
						Intent i = new Intent();
						i.putExtra("key", 0);
						i.setAction(GrowthAlbumActivity.TAG_ALBNUM_DELE);
						sendBroadcast(i);
						finish();
					} else {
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
	public void takeEditContent(String content) {
	}
	
	@Override
	public void takeCycleSet(String value) {
	}
	
	/**
	 * Called back from the confirmation popup; only a true answer starts the delete, and false
	 * does nothing.
	 */
	@Override
	public void takeCycleTip(Boolean confirm) {
		if (confirm) {
			delPhotos();
		}
	}
	
	@Override
	public void takeSelect(String target) {
		
	}

	@Override
	public void onClick(View v) {
		if (v == tab_back) {
			finish();
		} else if (v == image_dele) {
			// Warns that every photo posted together with this one will be deleted; the user's
			// answer comes back through takeCycleTip.
			mPopUtils.initPopupWindowTip(view,"与这张照片同时发布的一组照片都将会被删除。");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the bar colour is set again after the user returns from another
		// screen.
		ImmersedNotificationBar immersedNotificationBar = new ImmersedNotificationBar(this);
		immersedNotificationBar.setStateBarColor(this.getResources().getColor(com.seltador.etshx2.R.color.black));
	}
}
