// Stand-in for com.amap.api.services.geocoder.GeocodeResult of the AMap search SDK (named by OnGeocodeSearchListener only).
package com.amap.api.services.geocoder;

/**
 * A geocoding result (never produced by the stand-in).
 */
public class GeocodeResult {
}
