/*
 * Stand-in for the AMap SDK's com.amap.api.maps.offlinemap.OfflineMapStatus (not on Maven
 * Central): the states of a city's offline map, as OfflineMapCity.getState() and
 * OfflineMapDownloadListener.onDownload() report them.
 */
package com.amap.api.maps.offlinemap;

public class OfflineMapStatus {
	/** Downloading, getcompleteCode() percent done; a city not fetched yet is here at 0%. */
	public static final int LOADING = 0;
	/** Unzipping, getcompleteCode() percent done. */
	public static final int UNZIP = 1;
	/** Queued behind another download. */
	public static final int WAITING = 2;
	/** Installed. */
	public static final int SUCCESS = 4;
}
