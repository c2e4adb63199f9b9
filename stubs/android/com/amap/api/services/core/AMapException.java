// Stand-in for com.amap.api.services.core.AMapException of the AMap search SDK.
package com.amap.api.services.core;

/**
 * Search error; its result codes.
 */
public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
