/*
 * Shows the user's coupons in a paged ListView fed by CouponBusinessOld, which answers through the
 * ICouponView callbacks loadList, loadFail and dismissLoading. A pull or the first load resets to
 * page 1; reaching the last row asks for the next page while fewer rows than the server's count
 * are held. The isRefreshing flag lets one request run at a time.
 */
package com.ixtarex.bike.module;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtarex.bike.R;
import com.ixtarex.bike.businessold.CouponBusinessOld;
import com.ixtarex.bike.interfaces.ICouponView;
import com.ixtarex.bike.model.CouponInfo;
import com.ixtarex.bike.util.StringUtils;
import com.ixtarex.bike.util.ToastUtils;

import java.util.ArrayList;

/**
 * 我的优惠券: paged list with pull-to-refresh, a load-more footer and an empty tip, as in
 * MsgDetailActivity. Page 1 replaces the list, later pages append; paging stops at the server's count.
 */
public class CouponActivity extends BaseActivity implements ICouponView {

    private SwipeRefreshLayout refreshView;
    private ListView listView;
    private View noTipView;
    private View loadMoreView;
    private CouponAdapter adapter;
    /**
     * The adapter holds this same list object, so loadList edits it in place with clear and
     * addAll; assigning a new list would leave the adapter showing the old rows.
     */
    private ArrayList<CouponInfo.CouponItem> couponList = new ArrayList<>();

    private CouponBusinessOld couponBusinessOld;

    private final int PAGE_SIZE = 10;
    /**
     * Page last asked for: loadMore raises it before the request and loadFail lowers it back, and
     * loadList reads it to decide whether to clear.
     */
    private int pageNum = 1;
    /**
     * Total reported by the server; it stays 0 until a reply parses, and at 0 the scroll check
     * never loads more.
     */
    private int count = 0;
    /** Set before a request and cleared only in dismissLoading. */
    private boolean isRefreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        setTitle("我的优惠券", "");
        noTipView = findViewById(R.id.coupon_noTip);
        loadMoreView = findViewById(R.id.coupon_loadmore);
        refreshView = (SwipeRefreshLayout) findViewById(R.id.coupon_refreshView);
        listView = (ListView) findViewById(R.id.coupon_listView);
        adapter = new CouponAdapter(this, couponList);
        listView.setAdapter(adapter);
        refreshView.setColorSchemeResources(R.color.bg_green);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryList();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires on every scroll event, even while a page is loading; the guard in loadMore
                // stops duplicate requests. With count 23, after page 2 the list holds 20, which
                // is below 23, so page 3 is asked for; at 23 it stops.
                if (firstVisibleItem + visibleItemCount == totalItemCount && visibleItemCount > 0
                        && couponList.size() > 0 && couponList.size() < count) {
                    loadMore();
                }
            }
        });
        // Must exist before the queryList call below, which uses it.
        couponBusinessOld = new CouponBusinessOld(this, this);
        queryList();
    }

    // 刷新列表
    private void queryList() {
        // A pull during a pending load-more is skipped; the spinner it started is stopped by
        // dismissLoading when that request ends.
        if (!isRefreshing) {
            isRefreshing = true;
            pageNum = 1;
            couponBusinessOld.getCouponList(PAGE_SIZE, pageNum);
        }
    }

    // 加载更多
    private void loadMore() {
        if (!isRefreshing) {
            isRefreshing = true;
            pageNum++;
            loadMoreView.setVisibility(View.VISIBLE);
            couponBusinessOld.getCouponList(PAGE_SIZE, pageNum);
        }
    }

    @Override
    public void loadList(CouponInfo couponInfo) {
        ArrayList<CouponInfo.CouponItem> rows = couponInfo == null ? null : couponInfo.getRows();
        // The list is cleared only when the reply arrives, so old rows stay visible during a
        // refresh and a failed refresh leaves them in place.
        if (pageNum == 1) {
            couponList.clear();
        }
        if (rows != null) {
            couponList.addAll(rows);
        }
        try {
            // A null couponInfo or an unparsable count throws here and is caught, setting count to
            // 0, which stops load-more.
            count = Integer.parseInt(couponInfo.getCount());
        } catch (Exception e) {
            count = 0;
        }
        boolean empty = couponList.isEmpty();
        noTipView.setVisibility(empty ? View.VISIBLE : View.GONE);
        refreshView.setVisibility(empty ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadFail(String msg) {
        // The failed page is asked for again at the next scroll to the end.
        if (pageNum > 1)
            pageNum--;
        ToastUtils.showToastLong(msg);
    }

    @Override
    public void dismissLoading() {
        // loadList and loadFail both leave isRefreshing set; without this call no refresh or
        // load-more could start again.
        isRefreshing = false;
        loadMoreView.setVisibility(View.GONE);
        refreshView.setRefreshing(false);
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands teardown to CouponBusinessOld after BaseActivity has dismissed the loading dialog
        // and dropped this screen from its list of open activities.
        couponBusinessOld.onDestroy();
    }

    class CouponAdapter extends BaseAdapter {

        private ArrayList<CouponInfo.CouponItem> list;
        private LayoutInflater inflater;

        public CouponAdapter(Context context, ArrayList<CouponInfo.CouponItem> list) {
            this.list = list;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every text view below is set on each call; leaving one unset
            // would show another coupon's value.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_coupon, parent, false);
            }
            CouponInfo.CouponItem item = list.get(position);
            ((TextView) convertView.findViewById(R.id.coupon_item_name)).setText(item.getCouponName());
            // A blank amount or end date gives empty text instead of a zero or a bare prefix.
            String amount = item.getCouponAmount();
            // Amounts are in cents: "500" shows as "5.0元".
            ((TextView) convertView.findViewById(R.id.coupon_item_amount))
                    .setText(StringUtils.isBlank(amount) ? "" : Double.parseDouble(amount) / 100 + "元");
            String endTime = item.getEndTime();
            ((TextView) convertView.findViewById(R.id.coupon_item_time))
                    .setText(StringUtils.isBlank(endTime) ? "" : "有效期至 " + endTime);
            return convertView;
        }
    }
}
