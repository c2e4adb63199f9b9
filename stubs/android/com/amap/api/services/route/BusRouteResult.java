// Stand-in for com.amap.api.services.route.BusRouteResult of the AMap search SDK (named by OnRouteSearchListener only).
package com.amap.api.services.route;

/**
 * A route search result (never produced by the stand-in).
 */
public class BusRouteResult {
}
