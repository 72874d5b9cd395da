/*
 * Stand-in for the AMap search SDK's com.amap.api.services.core.PoiItem (not on Maven Central): a
 * point of interest; its text is its title.
 */
package com.amap.api.services.core;

public class PoiItem {
	private final String title;

	public PoiItem(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return title;
	}
}
