/*
 * Shows the user's trips page by page, with pull-to-refresh, scroll-triggered loading and this
 * month's distance and duration totals. queryList resets to page 1 and asks TripBusinessOld for
 * the first page and the monthly totals; loadMore asks for the next page. Results come back
 * through loadList, loadMonthData, loadFail and dismissLoading. The isRefreshing flag blocks
 * overlapping requests, and the server's count in total stops paging. Tapping a row serializes it
 * to JSON and opens TripDetailActivity.
 */
package com.ixtarex.bike.module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtarex.bike.R;
import com.ixtarex.bike.businessold.TripBusinessOld;
import com.ixtarex.bike.interfaces.ITripView;
import com.ixtarex.bike.model.TripItem;
import com.ixtarex.bike.modelold.TripInfoOld;
import com.ixtarex.bike.modelold.TripItemOld;
import com.ixtarex.bike.util.ObjUtils;
import com.ixtarex.bike.util.StringUtils;
import com.ixtarex.bike.util.ToastUtils;
import com.ixtarex.bike.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 我的行程的activity
 */


public class TripActivity extends BaseActivity implements ITripView {

    private final String TAG = "TripActivity";
    private SwipeRefreshLayout refreshView;
    private ListView listView;
    /**
     * A new adapter is built whenever page 1 loads. It holds the same tripList object, so rows
     * appended later appear after notifyDataSetChanged.
     */
    private TripAdapter adapter; // 列表适配类
    private ArrayList<TripItemOld> tripList = new ArrayList<>(); // 行程列表

    /**
     * The footer is shown while a further page is pending and hidden again by every result
     * callback.
     */
    private View loadMoreView;  // 加载更多

    /**
     * pageNum starts at 1. Paging stops once tripList.size() reaches total: with total 23, loads
     * give 10, then 20, then 23 rows, and then no more requests are made.
     */
    private final int PAGE_SIZE = 10;
    private int pageNum = 1;
    private int total = 0;
    /**
     * Only dismissLoading clears this flag, so a new refresh or page can start only after the
     * business layer has called it.
     */
    private boolean isRefreshing = false;  // 正在刷新

    private TextView totalDis;  // 本月骑行总里程
    private TextView totalDur;  // 本月骑行总时长

    private TripBusinessOld tripBusiness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip);
        tripBusiness = new TripBusinessOld(this, this);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        setTitle(getString(R.string.my_trip), "");
        refreshView = (SwipeRefreshLayout) findViewById(R.id.trip_refreshView);
        listView = (ListView) findViewById(R.id.trip_listView);
        loadMoreView = findViewById(R.id.trip_loadmore);

        totalDis = (TextView) findViewById(R.id.trip_totalDistance);
        totalDur = (TextView) findViewById(R.id.trip_totalDuration);

        // Pulling down runs the same path as the first load, restarting at page 1.
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryList();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is passed as a JSON string under the "item" extra, so TripDetailActivity
                // must parse it back.
                TripItemOld item = (TripItemOld) parent.getItemAtPosition(position);
                Intent it = new Intent(TripActivity.this, TripDetailActivity.class);
                it.putExtra("item", ObjUtils.Obj2Json(item));
                Log.d(TAG, "onItemClick: item : " + item.toString());
                startActivity(it);
            }
        });

        // 上拉加载更多
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires again and again while the last row is visible, and isRefreshing
                // inside loadMore stops duplicate page requests. A total of 0, at start or after a
                // bad count, never lets loadMore run.
                if (firstVisibleItem + visibleItemCount == totalItemCount // 最后一个item全部显示
                        && visibleItemCount > 0 // 有可见的item
                        && tripList.size() > 0 // 当前列表有数据
                        && tripList.size() < total) // 当前列表的数量小于总数
                {
                    loadMore();
                }
            }
        });

        // Starts the first load as soon as the views are wired up.
        queryList();
    }

    @Override
    public void dismissLoading() {
        // This is the only place that resets isRefreshing and stops the swipe spinner.
        isRefreshing = false;
        refreshView.setRefreshing(false);
        if (loadMoreView.isShown()) {
            loadMoreView.setVisibility(View.GONE);
        }
        dismissProgressDialog();
    }

    @Override
    public void loadList(TripInfoOld listInfo) {
        Log.d(TAG, "loadList: 骑行详情item" + listInfo);
        dismissProgressDialog();
        if (loadMoreView.isShown()) {
            loadMoreView.setVisibility(View.GONE);
        }

        // A null result changes neither the list nor total.
        if (listInfo != null) {
            // Page 1 replaces everything. A later page arriving with no adapter yet builds one;
            // otherwise the rows are appended in place.
            if (pageNum == 1) {
                tripList.clear();
                tripList.addAll(listInfo.getRows());
                adapter = new TripAdapter(this, tripList);
                listView.setAdapter(adapter);

            } else if (adapter == null) {
                tripList.addAll(listInfo.getRows());
                adapter = new TripAdapter(this, tripList);
                listView.setAdapter(adapter);

            } else {
                tripList.addAll(listInfo.getRows());
                adapter.notifyDataSetChanged();
            }

            // A count that cannot be parsed sets total to 0, which stops further paging from the
            // scroll listener.
            try {
                total = Integer.parseInt(listInfo.getCount());
            } catch (Exception e ){
                total = 0;
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadFail(String message) {
        dismissProgressDialog();
        // The failed page is asked for again at the next scroll to the end.
        if (pageNum > 1)
            pageNum--;
        if (loadMoreView.isShown()) {
            loadMoreView.setVisibility(View.GONE);
        }

        ToastUtils.showToastLong(message);
    }

    @Override
    public void loadMonthData(double distance, double duration) {
        // The pattern always shows exactly one decimal and at least one integer digit. Distance
        // 3.46 shows as "3.5"; duration 150 is divided by 60 and shows as "2.5".
        DecimalFormat df = new DecimalFormat("######0.0");
        totalDis.setText(df.format(distance));
        totalDur.setText(df.format(duration / 60));
    }

    /**
     * 刷新列表
     */
    public void queryList() {
        // Calls made while a request is pending are dropped. Only a refresh also requests the
        // monthly totals.
        if (!isRefreshing) {
            isRefreshing = true;
            pageNum = 1;
            tripBusiness.getTripList(PAGE_SIZE, pageNum);
            tripBusiness.getMonthTotal();
        }
    }

    /**
     * 加载更多
     */
    public void loadMore() {
        if (!isRefreshing) {
            isRefreshing = true;
            // pageNum is increased before the request, so loadList sees a page above 1 and appends
            // the rows instead of replacing them; loadFail takes it back.
            loadMoreView.setVisibility(View.VISIBLE);
            pageNum++;
            tripBusiness.getTripList(PAGE_SIZE, pageNum);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The business layer is told through its onDestroy method once the activity is gone.
        tripBusiness.onDestroy();
    }

    /**
     * 行程列表的Adapter
     */
    class TripAdapter extends BaseAdapter {

        private ArrayList<TripItemOld> list;
        private Context context;
        private LayoutInflater inflater;

        public TripAdapter(Context context, ArrayList<TripItemOld> list) {
            this.context = context;
            // The list is kept by reference rather than copied, so changes made to tripList by the
            // activity show here.
            this.list = list;
            inflater = LayoutInflater.from(context);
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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A freshly inflated row stores its child views in a ViewHolder tag, and recycled rows
            // reuse it instead of calling findViewById again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_trip, null);
                holder.time = (TextView) convertView.findViewById(R.id.trip_item_time);
                holder.title = (TextView) convertView.findViewById(R.id.trip_item_title);
                holder.cost = (TextView) convertView.findViewById(R.id.trip_item_cost);
                holder.duration = (TextView) convertView.findViewById(R.id.trip_item_duration);
                holder.line = convertView.findViewById(R.id.trip_item_line);

                holder.branchC = (LinearLayout) convertView.findViewById(R.id.trip_item_branchC);
                holder.borrowBranch = (TextView) convertView.findViewById(R.id.trip_item_branch1);
                holder.lendBranch = (TextView) convertView.findViewById(R.id.trip_item_branch2);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TripItemOld item = list.get(position);

            String lendtime = item.getLendtime();
            // lendtime must hold at least 12 characters laid out as yyyyMMddHHmm: "201612171700"
            // shows as "2016-12-17  17:00". A blank value shows no time.
            if (StringUtils.isNotBlank(lendtime)){
                holder.time.setText(lendtime.substring(0, 4) + "-" + lendtime.substring(4, 6) + "-"
                        + lendtime.substring(6,8) + "  " + lendtime.substring(8, 10) + ":" + lendtime.substring(10, 12) );
            } else {
                holder.time.setText("");
            }

            // A non-blank borrowbranch selects the two-branch layout. Both branches set both
            // visibilities, because a recycled row may come from the other mode.
            if (StringUtils.isNotBlank(item.getBorrowbranch())){ // 驿站-驿站 模式
                holder.title.setVisibility(View.GONE);
                holder.branchC.setVisibility(View.VISIBLE);
                holder.borrowBranch.setText(item.getBorrowbranch());
                holder.lendBranch.setText(item.getLendbranch());

            } else {
                holder.title.setVisibility(View.VISIBLE);
                holder.branchC.setVisibility(View.GONE);
                holder.title.setText("自行车编号        " + item.getRfid());
            }

            String duration = item.getDuration();
            // A non-blank duration is parsed as a long and formatted by Utils.getFriendlyDuration;
            // a blank one shows "0min".
            if (StringUtils.isNotBlank(duration)) {
                holder.duration.setText(Utils.getFriendlyDuration(Long.parseLong(duration)));
            } else {
                holder.duration.setText("0min");
            }

            // tradeamount is divided by 100 for display, so "150" shows as "1.5元".
            holder.cost.setText(Double.parseDouble(item.getTradeamount()) / 100 + "元");

            // The divider is hidden under the final row only.
            if (list.size() == position + 1) {
                holder.line.setVisibility(View.INVISIBLE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Holds one row's child views in its tag so recycled rows skip the lookups.
         */
        class ViewHolder {
            TextView time;
            TextView title;
            TextView cost;
            TextView duration;
            View line;

            LinearLayout branchC;  // 驿站列表模式，显示驿站地址
            TextView borrowBranch;  // 驿站列表模式，[第一个驿站点]
            TextView lendBranch;  // 驿站列表模式，[第二个驿站点]

        }

    }


    /**
     * Builds five TripItem objects that share one fixed lend time and set no other fields.
     * TripItem is a different type from the TripItemOld rows that the adapter shows.
     */
    public ArrayList<TripItem> getListTest(){

        ArrayList<TripItem> list = new ArrayList<>();
        for (int i = 0; i < 5; i++){
            TripItem item = new TripItem();
            item.setLendTime("2016-12-17 17:00");
            list.add(item);
        }

        return list;
    }

}
