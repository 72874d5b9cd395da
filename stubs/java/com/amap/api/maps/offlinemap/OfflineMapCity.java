/*
 * Stand-in for the AMap SDK's com.amap.api.maps.offlinemap.OfflineMapCity (not on Maven Central):
 * one city's offline map, its size and its download state (OfflineMapStatus).
 */
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
	String city;
	long size;
	int state = OfflineMapStatus.LOADING;
	int completeCode;

	OfflineMapCity(String city, long size) {
		this.city = city;
		this.size = size;
	}

	public String getCity() {
		return city;
	}

	/** Size of the download in bytes. */
	public long getSize() {
		return size;
	}

	public int getState() {
		return state;
	}

	/** Percent done of the current step (download or unzip). */
	public int getcompleteCode() {
		return completeCode;
	}
}
