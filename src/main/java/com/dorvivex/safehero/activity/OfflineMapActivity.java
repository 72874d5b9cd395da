/*
 * Offline map download screen built on AMap's OfflineMapManager. The manager's provinces are
 * filtered to drop names containing 香港, 澳门 or 全国概要图, reversed, and shown as groups of an
 * ExpandableListView with their cities as children. Tapping a city asks the manager to download it
 * by name. Progress reaches onDownload, which ends every call by refreshing the list, and each
 * child row re-reads state and percentage from its OfflineMapCity when it is redrawn. isOpen
 * mirrors which groups are expanded so that group rows can show the collapse/expand label.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.seltador.etshx2.R;
import com.dorvivex.safehero.view.ImmersedNotificationBar;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OfflineMapActivity extends Activity implements OfflineMapManager.OfflineMapDownloadListener, View.OnClickListener{
	
	/**
	 * Created in init with this activity as the download listener, so onDownload receives its
	 * progress.
	 */
	private OfflineMapManager amapManager = null;
	private List<OfflineMapProvince> provinces = new ArrayList<OfflineMapProvince>();
	private boolean isStart = false;
	private TextView title;
	private ImageButton image_back;
	
	/**
	 * Expanded flag per group position. Its length must match provinces.size(), so it is rebuilt
	 * only after filtering and reversing.
	 */
	private boolean[] isOpen;
	
	  private int groupPosition;
	  private int childPosition;
	  /**
	   * Holds the last percentage passed to onDownload for LOADING or UNZIP. The rows read their
	   * percentage from each city rather than from this field.
	   */
	  private int completeCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offlinemap_activity);
		init();
	}
	
	private void init(){
		/** 设置标题栏 **/
		title = (TextView) findViewById(R.id.title);
		title.setText("离线地图");
		image_back = (ImageButton) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		/** 显示地图可下载列表 **/
		amapManager = new OfflineMapManager(getApplicationContext(), this);
		amapManager.restart();

		final ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.list);

		List<OfflineMapProvince> provinceList = amapManager
				.getOfflineMapProvinceList();
		
		// 排除香港、澳门和全国概要图，然后倒序排列
				OfflineMapProvince aMapProvince = new OfflineMapProvince();
				// j always equals provinces.size(), so add(j++) appends. If the third of five
				// entries is skipped, the four kept land at 0..3.
				for(int i=0,j=0;i<provinceList.size();i++) {
					aMapProvince = provinceList.get(i);
					// The checks are substring matches, so any province whose name contains one of
					// these strings is dropped, not just exact names.
					if (aMapProvince.getProvinceName().contains("香港")||aMapProvince.getProvinceName().contains("澳门")||aMapProvince.getProvinceName().contains("全国概要图")){
						continue;
					}
					provinces.add(j++, aMapProvince);
				}
				
				// After reversing, the manager's last kept province is shown first. Group
				// positions, isOpen indexes and ids all refer to this reversed order.
				Collections.reverse(provinces);
				
				// A fresh boolean array is all false, which matches every group starting
				// collapsed.
				isOpen = new boolean[provinces.size()];

		// The adapter field is initialized when the activity is constructed, so it exists here,
		// and provinces is already filled before the list first asks for counts.
		expandableListView.setAdapter(adapter);
		// 监听事件
		expandableListView
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					public void onGroupCollapse(int groupPosition) {
						// Both listeners keep isOpen in step with the list, because getGroupView
						// picks its label from isOpen.
						isOpen[groupPosition] = false;
					}
				});
		expandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					public void onGroupExpand(int groupPosition) {
						isOpen[groupPosition] = true;
					}
				});
		// 监听子列表事件，点击下载
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						try {
							// downloadByCityName can throw AMapException, which is only logged.
							// The refresh call that follows is skipped in that case.
							OfflineMapCity city = (OfflineMapCity) adapter.getChild(groupPosition, childPosition);
							amapManager.downloadByCityName(city.getCity());
							((BaseExpandableListAdapter) adapter).notifyDataSetChanged();
						} catch (AMapException e) {
							e.printStackTrace();
							Log.e("离线地图下载", "离线地图下载抛出异常" + e.getErrorMessage());
						}
						// Returning true marks the click as handled even when the download request
						// threw.
						return true;
					}
				});
	}

	/**
	 * 二级列表显示
	 */
	ExpandableListAdapter adapter = new BaseExpandableListAdapter() {
		@Override
		public int getGroupCount() {
			// The count comes from the filtered, reversed list, not from the manager's full
			// province list.
			return provinces.size();
		}

		@Override
		public OfflineMapProvince getGroup(int groupPosition) {
			return provinces.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions. With hasStableIds true, they stay valid only while
			// provinces is not reordered or resized after setAdapter.
			return groupPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return getGroup(groupPosition).getCityList().size();
		}

		@Override
		public OfflineMapCity getChild(int groupPosition, int childPosition) {
			return getGroup(groupPosition).getCityList().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, and a layout is only inflated when the list
			// has none to offer.
			if (convertView == null) {
				convertView = (RelativeLayout) RelativeLayout.inflate(getBaseContext(),
						R.layout.offlinemap_group, null);
			}
			TextView group_text = (TextView) convertView
					.findViewById(R.id.group_text);
			TextView group_image = (TextView) convertView
					.findViewById(R.id.group_image);
			
			group_text.setText(getGroup(groupPosition).getProvinceName());
			// The label follows isOpen rather than the isExpanded argument; both listeners in init
			// keep the two in agreement.
			if (isOpen[groupPosition]) {
				group_image.setText("收起");
			} else {
				group_image.setText("展开");
			}
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = (RelativeLayout) RelativeLayout.inflate(getBaseContext(),
						R.layout.offlinemap_child, null);
			}
			// A new holder is built on every call, so the three lookups run again even for
			// recycled rows.
			ViewHolder holder = new ViewHolder(convertView);
			OfflineMapCity city = getChild(groupPosition, childPosition);
			holder.cityName.setText(city.getCity());
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			// The size is treated as bytes. For example, 5,242,880 / 1,048,576 = 5.0, which the
			// pattern formats as "5.00M".
			float size = city.getSize() / (1024.0f * 1024.0f);
			holder.citySize.setText(decimalFormat.format(size) + "M");
			// SUCCESS shows installed, LOADING shows either "下载" or a percent, UNZIP shows unzip progress
			// and WAITING shows waiting. Any other state (paused, failed) offers "下载" again, as a tap
			// on the row starts the download again.
			int state = city.getState();
			if (state == OfflineMapStatus.SUCCESS) {
				holder.cityDown.setText("已安装");
			} else if (state == OfflineMapStatus.LOADING) {
				// A LOADING city at 0% gets the same "下载" label as one not yet downloaded. At 37%
				// the label reads "已下载37%".
				if ((city.getcompleteCode()) == 0) {
					holder.cityDown.setText("下载");
				} else {
					holder.cityDown.setText("已下载" + city.getcompleteCode()
							+ "%");
				}
			} else if (state == OfflineMapStatus.UNZIP) {
				holder.cityDown.setText("正在解压" + city.getcompleteCode()+ "%");
			} else if (state == OfflineMapStatus.WAITING) {
				holder.cityDown.setText("正在等待");
			} else {
				holder.cityDown.setText("下载");
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ViewHolder {
			TextView cityName;
			TextView citySize;
			TextView cityDown;

			public ViewHolder(View view) {
				cityName = (TextView) view.findViewById(R.id.city_name);
				citySize = (TextView) view.findViewById(R.id.city_size);
				cityDown = (TextView) view.findViewById(R.id.city_down);
			}
		}
	};

	/**
	 * 下载进度回调方法
	 */
	@Override
	public void onDownload(int status, int completeCode, String downName) {
		// Only LOADING and UNZIP store the percentage, and only UNZIP and SUCCESS call
		// changeOfflineMapTitle.
		switch (status) {
		case OfflineMapStatus.LOADING:
			this.completeCode = completeCode;
			break;
		case OfflineMapStatus.UNZIP:
			this.completeCode = completeCode;
			changeOfflineMapTitle(OfflineMapStatus.UNZIP);
			break;
		case OfflineMapStatus.SUCCESS:
			changeOfflineMapTitle(OfflineMapStatus.SUCCESS);
			break;
		default:
			break;
		}
		((BaseExpandableListAdapter) adapter).notifyDataSetChanged();
	}
	
	private void changeOfflineMapTitle(int status) {
		
	}

	/**
	 * Returns "" when external storage is not mounted. Otherwise it creates amapsdk/offlineMap
	 * under the storage root as needed and returns that path with a trailing "/".
	 */
	private String getSdCacheDir(Context context) {
		String filepath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File cacheDir = new File(Environment.getExternalStorageDirectory(), "amapsdk");
			if (!cacheDir.exists())
				cacheDir.mkdir();
			File cacheMapDir = new File(cacheDir, "offlineMap");
			if (!cacheMapDir.exists()) {
				cacheMapDir.mkdir();
			}
			filepath = cacheMapDir.toString() + "/";
		}
		return filepath;
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		if(v==image_back){
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ImmersedNotificationBar mImmersedNotificationBar = new ImmersedNotificationBar(this);
		mImmersedNotificationBar.setStateBarColor(getResources().getColor(R.color.title_background));
	}
	
}
