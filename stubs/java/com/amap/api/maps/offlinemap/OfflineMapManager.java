/*
 * Stand-in for the AMap SDK's com.amap.api.maps.offlinemap.OfflineMapManager (not on Maven
 * Central): the offline map downloader. It offers a small built-in list of provinces and cities.
 * A download runs step by step on the main looper (downloading 0..100%, then unzipping
 * 0..100%, then installed), telling the listener after each step; one city at a time, the others
 * wait in turn. Installed cities are remembered in the app's preferences.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OfflineMapManager {
	private static final String PREFS = "amap_offlinemap";
	private static final long STEP_MS = 200;
	private static final int DOWNLOAD_STEP = 10;
	private static final int UNZIP_STEP = 25;
	private static final long MB = 1024L * 1024L;

	private final OfflineMapDownloadListener listener;
	private final SharedPreferences installed;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<OfflineMapProvince> provinces = new ArrayList<OfflineMapProvince>();
	private final LinkedList<OfflineMapCity> queue = new LinkedList<OfflineMapCity>();
	private OfflineMapCity current;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			OfflineMapCity city = current;
			if (city.state == OfflineMapStatus.LOADING) {
				city.completeCode += DOWNLOAD_STEP;
				if (city.completeCode >= 100) {
					city.state = OfflineMapStatus.UNZIP;
					city.completeCode = 0;
				}
			} else {
				city.completeCode += UNZIP_STEP;
				if (city.completeCode >= 100) {
					city.state = OfflineMapStatus.SUCCESS;
					city.completeCode = 100;
					installed.edit().putBoolean(city.city, true).apply();
					current = null;
					listener.onDownload(city.state, city.completeCode, city.city);
					startNext();
					return;
				}
			}
			listener.onDownload(city.state, city.completeCode, city.city);
			handler.postDelayed(this, STEP_MS);
		}
	};

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.listener = listener;
		this.installed = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		addProvince("全国概要图", "全国概要图", 7.6);
		addProvince("北京", "北京", 38.2);
		addProvince("上海", "上海", 32.5);
		addProvince("江西省", "南昌", 12.4, "九江", 8.7, "赣州", 9.9);
		addProvince("广东省", "广州", 30.1, "深圳", 27.3);
		addProvince("浙江省", "杭州", 22.8, "宁波", 14.6);
		addProvince("香港特别行政区", "香港", 6.2);
		addProvince("澳门特别行政区", "澳门", 1.3);
	}

	/** Name and size in MB, alternately, for each city. */
	private void addProvince(String name, Object... cities) {
		OfflineMapProvince province = new OfflineMapProvince(name);
		for (int i = 0; i < cities.length; i += 2) {
			OfflineMapCity city = new OfflineMapCity((String) cities[i], Math.round((Double) cities[i + 1] * MB));
			if (installed.getBoolean(city.city, false)) {
				city.state = OfflineMapStatus.SUCCESS;
				city.completeCode = 100;
			}
			province.cityList.add(city);
		}
		provinces.add(province);
	}

	public List<OfflineMapProvince> getOfflineMapProvinceList() {
		return provinces;
	}

	/** Queues the city's map; an installed or already queued city is left as it is. */
	public void downloadByCityName(String cityName) throws AMapException {
		OfflineMapCity city = null;
		for (OfflineMapProvince province : provinces) {
			for (OfflineMapCity c : province.cityList) {
				if (c.city.equals(cityName)) {
					city = c;
				}
			}
		}
		if (city == null) {
			throw new AMapException("没有这个城市的离线地图: " + cityName);
		}
		if (city.state == OfflineMapStatus.SUCCESS || city == current || queue.contains(city)) {
			return;
		}
		city.state = OfflineMapStatus.WAITING;
		city.completeCode = 0;
		queue.add(city);
		if (current == null) {
			startNext();
		} else {
			listener.onDownload(city.state, city.completeCode, city.city);
		}
	}

	/** Starts the waiting downloads again if none is running. */
	public void restart() {
		if (current == null) {
			startNext();
		}
	}

	private void startNext() {
		current = queue.poll();
		if (current != null) {
			current.state = OfflineMapStatus.LOADING;
			current.completeCode = 0;
			handler.postDelayed(step, STEP_MS);
		}
	}

	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String downName);
	}
}
