package com.ixtarex.bike.module;

import android.os.Bundle;

import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.SharedPreferencesUtils;
import com.ixtarex.bike.util.StringUtils;

/**
 * WebViewActivity2 opened by page type (the "type" extra: "1" settings, "2" service centre,
 * "3" billing rule, ...): the type and city code are turned into the page's "url" extra.
 */
public class WebViewActivity extends WebViewActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String cityCode = Constants.cityCode;
        if (StringUtils.isBlank(cityCode)) {
            cityCode = new SharedPreferencesUtils(this).getCityCode();
        }
        // A four-character city code loses its leading "0", as everywhere else ("0591" -> "591").
        if (cityCode.length() == 4) {
            cityCode = cityCode.substring(1);
        }
        getIntent().putExtra("url", "http://203.0.113.10:8082/BikeAppService/html/page.html?type="
                + getIntent().getStringExtra("type") + "&cityCode=" + cityCode);
        super.onCreate(savedInstanceState);
    }
}
