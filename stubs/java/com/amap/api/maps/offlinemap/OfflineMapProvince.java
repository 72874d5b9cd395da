/*
 * Stand-in for the AMap SDK's com.amap.api.maps.offlinemap.OfflineMapProvince (not on Maven
 * Central): a province with the cities whose offline maps can be downloaded.
 */
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

public class OfflineMapProvince {
	String provinceName;
	final ArrayList<OfflineMapCity> cityList = new ArrayList<OfflineMapCity>();

	public OfflineMapProvince() {
	}

	OfflineMapProvince(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public ArrayList<OfflineMapCity> getCityList() {
		return cityList;
	}
}
