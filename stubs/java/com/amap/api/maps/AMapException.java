/*
 * Stand-in for the AMap SDK's com.amap.api.maps.AMapException (not on Maven Central): the checked
 * error the map SDK throws, e.g. OfflineMapManager.downloadByCityName() for an unknown city.
 */
package com.amap.api.maps;

public class AMapException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String errorMessage;

	public AMapException(String errorMessage) {
		super(errorMessage);
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
