/*
 * Lets the user pick a place by keyword, using AMap input tips, and returns its coordinates to the
 * caller. Each text change sends an asynchronous tip request, and onGetInputtips stores the reply
 * and lists the tips. A tap on a tip or a history entry, or a search action that takes the first
 * tip, ends in searchFinish. searchFinish updates the stored history, sets RESULT_OK with latitude
 * and longitude extras, and finishes.
 */
package com.ixtarex.bike.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ixtarex.bike.R;
import com.ixtarex.bike.adapter.SearchListAdapter;
import com.ixtarex.bike.adapter.SearchTipListAdapter;
import com.ixtarex.bike.util.DBManagerOld;
import com.ixtarex.bike.util.Logs;
import com.ixtarex.bike.util.StringUtils;
import com.ixtarex.bike.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址搜索
 */
public class SearchActivity extends BaseActivity implements TextWatcher, Inputtips.InputtipsListener,
        PoiSearch.OnPoiSearchListener {
    /**
     * Block holding the history list. It is hidden once the first successful tip reply arrives,
     * and nothing here shows it again.
     */
    private LinearLayout hisContent;
    private ListView hisListView;
    private AutoCompleteTextView search;
    private TextView location;
    private ListView listView;
    /**
     * onPoiSearched compares each result against this query and ignores a result for any other
     * query.
     */
    private PoiSearch.Query query;
    private PoiSearch poiSearch;

    private final String TAG = "SearchActivity";
    private final int PAGE_SIZE = 10;
    private int pageNum = 0;

    /**
     * Tips from the latest successful reply; null until one arrives.
     */
    private List<Tip> tipList = null;
    /**
     * History tips in oldest-to-newest order, loaded from the database on open and saved back by
     * searchFinish.
     */
    private List<Tip> hisList = null;
    private DBManagerOld db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        init();
    }

    private void init() {
        hisContent = (LinearLayout) findViewById(R.id.search_hisContent);
        hisListView = (ListView) findViewById(R.id.search_hisListView);

        search = (AutoCompleteTextView) findViewById(R.id.search_key);
        listView = (ListView) findViewById(R.id.search_listView);
        location = (TextView) findViewById(R.id.search_location);
        // 设置输入框的变化监听
        search.addTextChangedListener(this);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // IME_ACTION_UNSPECIFIED is accepted too, so a plain enter key also searches.
                // Returning false leaves the event to the default handling as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    search();
                }
                return false;
            }
        });
        search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Picking a dropdown suggestion runs the same search as the keyboard action.
                search();
            }
        });
        listView.setOnItemClickListener(itemClickListener);
        hisListView.setOnItemClickListener(itemClickListener);
        // Without extras the location row is hidden. With extras but no "location" value, the row
        // keeps its layout text.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String city = bundle.getString("location");
            if (StringUtils.isNotBlank(city)) {
                location.setText(city);
            }
        } else {
            findViewById(R.id.search_locationContent).setVisibility(View.GONE);
        }

        db = new DBManagerOld(this);
        hisList = db.getHistoryList();
        // An empty history hides the list and the clear button, but the adapter is still set
        // below.
        if (hisList == null || hisList.size() == 0) {
            hisListView.setVisibility(View.GONE);
            findViewById(R.id.search_clear).setVisibility(View.GONE);
        }
        hisListView.setAdapter(new SearchTipListAdapter(this, hisList));
    }

    public void clearHistory(View view) {
        // Clears the in-memory list, the adapter and the database; the list and the clear button
        // stay visible.
        hisList.clear();
        hisListView.setAdapter(new SearchTipListAdapter(this, hisList));
        db.clearHistory();
    }

    /**
     * 关键字搜索
     */
    private void search() {
        String keyword = search.getText().toString().trim();
        if (StringUtils.isBlank(keyword)) {
            ToastUtils.showToastShort(getString(R.string.input_key));
            return;
        }
        closeSoftInput();
        // With no tips yet, the search only closes the keyboard. Otherwise it takes the first tip
        // of the latest reply, which may belong to earlier text because replies come back
        // asynchronously.
        if (tipList != null && tipList.size() > 0) {
            searchFinish(tipList.get(0));
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // The dialog is hidden on every reply, whatever its code.
        dismissProgressDialog();
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(query)) {// 是否是同一条
                    ArrayList<PoiItem> poiItems = result.getPois();
                    if (poiItems != null && poiItems.size() > 0) {
                        listView.setAdapter(new SearchListAdapter(this, poiItems));
                    }

                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(final PoiItem item, final int rCode) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String keyword = s.toString().trim();
        // Each non-blank change sends its own request; blank text leaves the current list as it
        // is.
        if (StringUtils.isNotBlank(keyword)) {
            InputtipsQuery inputQuery = new InputtipsQuery(keyword, "");
            Inputtips inputTips = new Inputtips(SearchActivity.this, inputQuery);
            inputTips.setInputtipsListener(this);
            inputTips.requestInputtipsAsyn();
        }
    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (hisContent.isShown()) {
                hisContent.setVisibility(View.GONE);
            }
            // The reply replaces tipList even when null, and a null list makes search() do nothing
            // until a later reply arrives.
            this.tipList = tipList;
            if (this.tipList != null) {
                listView.setAdapter(new SearchTipListAdapter(this, tipList));
            }
        } else {
            // A failed reply keeps the previous tips and only logs the code.
            Logs.i(TAG, "get input error : " + rCode);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // One listener serves both the tip list and the history list, so either tap goes
            // through searchFinish.
            Tip tip = (Tip) adapterView.getItemAtPosition(position);
            searchFinish(tip);
        }
    };

    /**
     * 搜索并返回数据
     *
     * @param tip
     */
    private void searchFinish(Tip tip) {
        // Caps the history at three: the first (oldest) entry is dropped before a new one is
        // added. A duplicate is still removed afterwards, so a full list holding the tip can
        // shrink to two before the add.
        if (hisList.size() >= 3) {
            hisList.remove(0);
        }
        if (hisList.contains(tip)) {
            hisList.remove(tip);
        }
        // The new tip goes to the end, so the end holds the newest entry.
        hisList.add(tip);
        LatLonPoint point = tip.getPoint();
        Intent intent = new Intent();
        // A tip without a point still returns RESULT_OK, but with no coordinate extras.
        if (point != null) {
            intent.putExtra("latitude", point.getLatitude());
            intent.putExtra("longitude", point.getLongitude());
        }
        setResult(Activity.RESULT_OK, intent);
        // History is saved before finish, so the next open lists this tip as the last entry.
        db.saveSearchHistory(hisList);
        finish();
    }
}
