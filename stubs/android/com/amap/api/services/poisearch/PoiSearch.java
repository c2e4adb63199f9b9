// Stand-in for com.amap.api.services.poisearch.PoiSearch of the AMap search SDK: the app only names the
// query type and the listener (no search is ever started), so only those are here.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

/**
 * Place search.
 */
public class PoiSearch {

    /** A place search query. */
    public static class Query {
    }

    /** Receives place search results. */
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
