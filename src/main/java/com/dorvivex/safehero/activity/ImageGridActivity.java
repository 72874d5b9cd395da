/*
 * Lets the user tick images of one folder, working on a copy of PublishedActivity.selectedPaths so
 * that picks from other folders count toward the limit. Each tap toggles an item's isSelected flag
 * and its path in the copy, and new picks are refused once MAX_NUM paths are held; the button
 * shows the count. "完成" writes the copy back to selectedPaths and reopens PublishedActivity, the
 * cancel text reopens it without writing, and Back returns to ScanPicActivity. Each route passes
 * TAG_FROM on and finishes this screen.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.data.ImageItem;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.dorvivex.safehero.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示一个文件夹里的图片，供选择。点"完成"后回到发表界面，
 * 已选图片记在PublishedActivity.selectedPaths。
 */
public class ImageGridActivity extends Activity implements View.OnClickListener {
	private TextView activity_imge_grid_cancel;
	private GridView gridView;
	private Button bt;
	private List<ImageItem> dataList;
	private ImageGridAdapter adapter;
	// 本次选择中的图片路径(含其他文件夹里已选的)
	private ArrayList<String> selected;
	/**
	 * Passed on unchanged to the next screen; it keeps this default when the intent has none.
	 */
	private String TAG_FROM = "TAG_INTERNATION";

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		String from = getIntent().getStringExtra("TAG_FROM");
		if (from != null) {
			TAG_FROM = from;
		}
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(ScanPicActivity.EXTRA_IMAGE_LIST);
		if (dataList == null) {
			dataList = new ArrayList<ImageItem>();
		}
		// A copy, so ticks made here do not touch the shared list until the button is pressed.
		selected = new ArrayList<String>(PublishedActivity.selectedPaths);
		for (ImageItem item : dataList) {
			// Marks images that were chosen before this screen opened, matching them by full image
			// path.
			item.isSelected = selected.contains(item.imagePath);
		}
		initView();
	}

	private void initView() {
		activity_imge_grid_cancel = (TextView) findViewById(R.id.activity_imge_grid_cancel);
		gridView = (GridView) findViewById(R.id.gridview);
		bt = (Button) findViewById(R.id.bt);
		activity_imge_grid_cancel.setOnClickListener(this);
		bt.setOnClickListener(this);
		adapter = new ImageGridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = dataList.get(position);
				if (item.isSelected) {
					item.isSelected = false;
					selected.remove(item.imagePath);
				} else if (selected.size() >= PublishedActivity.MAX_NUM) {
					T.showShort("最多选择" + PublishedActivity.MAX_NUM + "张图片");
					return;
				} else {
					item.isSelected = true;
					selected.add(item.imagePath);
				}
				// The whole grid is redrawn so the tapped cell's checkbox icon follows isSelected.
				adapter.notifyDataSetChanged();
				refreshCount();
			}
		});
		// Shows the count carried over from other folders, such as 完成(3/9), before any tap.
		refreshCount();
	}

	private void refreshCount() {
		bt.setText("完成(" + selected.size() + "/" + PublishedActivity.MAX_NUM + ")");
	}

	@Override
	public void onClick(View v) {
		if (v == bt) {
			// 完成：保存所选
			PublishedActivity.selectedPaths.clear();
			PublishedActivity.selectedPaths.addAll(selected);
			toPublish();
		} else if (v == activity_imge_grid_cancel) {
			// Cancel drops this screen's changes; the shared list keeps what it held when the
			// screen opened.
			toPublish();
		}
	}

	private void toPublish() {
		Intent intent = new Intent(this, PublishedActivity.class);
		intent.putExtra("TAG_FROM", TAG_FROM);
		startActivity(intent);
		finish();
	}

	/**
	 * 返回到文件夹列表，本文件夹里的选择不保存
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, ScanPicActivity.class);
		intent.putExtra("TAG_FROM", TAG_FROM);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ImmersedNotificationBar immersedNotificationBar = new ImmersedNotificationBar(this);
		immersedNotificationBar.setStateBarColor(getResources().getColor(R.color.title_background));
	}

	private class ImageGridAdapter extends BaseAdapter {
		private ImageLoader imageLoader;
		// 每格边长：屏宽的三分之一
		private int itemWidth;

		ImageGridAdapter() {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(ImageGridActivity.this));
			// On a screen 1080 pixels wide this gives cells 360 pixels high.
			itemWidth = getResources().getDisplayMetrics().widthPixels / 3;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
				// Only a newly inflated view gets the fixed height; a recycled view already has
				// it.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemWidth));
			}
			ImageView image = ViewHolder.get(convertView, R.id.image);
			ImageView isselected = ViewHolder.get(convertView, R.id.isselected);
			ImageItem item = dataList.get(position);
			// 缩略图不存在时用原图
			String path = TextUtils.isEmpty(item.thumbnailPath) || !new File(item.thumbnailPath).exists()
					? item.imagePath : item.thumbnailPath;
			imageLoader.displayImage("file://" + path, image, SafeHeroApplication.getInstance().getOptions());
			isselected.setImageResource(item.isSelected ? R.drawable.icon_checkbox_on : R.drawable.icon_checkbox_off);
			return convertView;
		}
	}
}
