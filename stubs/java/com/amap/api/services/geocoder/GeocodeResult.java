/*
 * Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeResult (not on Maven
 * Central): the answer to an address-to-position search. The app only reverse-geocodes, so no
 * search of this kind is made; the type exists for OnGeocodeSearchListener.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
