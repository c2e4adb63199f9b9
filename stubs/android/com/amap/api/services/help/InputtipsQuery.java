// Stand-in for com.amap.api.services.help.InputtipsQuery of the AMap search SDK.
package com.amap.api.services.help;

/**
 * An input tips query: keyword and city ("" = all cities).
 */
public class InputtipsQuery {
    final String keyword;
    final String city;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }
}
