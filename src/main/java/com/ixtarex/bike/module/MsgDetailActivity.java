/*
 * Operational message list that loads page 1 on start or on a pull to refresh, and appends further
 * pages as the list is scrolled to its end. queryList and loadMore send requests through
 * MsgBusinessOld. Results return through the IMsgDetailView callbacks: loadList replaces the list,
 * addList appends to it, and dismissLoading ends the request. The isRefreshing flag allows one
 * request at a time, and count, the total passed with each page, decides whether more pages
 * remain.
 */
package com.ixtarex.bike.module;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.ixtarex.bike.businessold.MsgBusinessOld;
import com.ixtarex.bike.interfaces.IMsgDetailView;
import com.ixtarex.bike.model.MessageItem;
import com.ixtarex.bike.util.StringUtils;

import java.util.ArrayList;

/**
 * 运营消息列表
 * <p>
 * Operational message list with pull-to-refresh and paging by PAGE_SIZE.
 */
public class MsgDetailActivity extends BaseActivity implements IMsgDetailView {

    private SwipeRefreshLayout refreshView;
    private ListView listView;
    private MsgDetailAdapter adapter;
    private LinearLayout noTipView;
    private View loadMoreView;

    private MsgBusinessOld msgBusinessOld;

    /**
     * Items asked for per request; pageNum is the last page received and resets to 1 on a refresh.
     */
    private int PAGE_SIZE = 10;
    private int pageNum = 1;
    /**
     * Total number of messages as last passed to loadList or addList; paging stops once msgList
     * holds that many.
     */
    private int count = 0;
    private ArrayList<MessageItem> msgList = new ArrayList<>();
    /**
     * True from a request until dismissLoading; a refresh or load-more that arrives meanwhile is
     * dropped, not queued.
     */
    private boolean isRefreshing = false;

    private TextView lastMsg;
    private TextView lastMsgTime;

    public final String TAG = "MsgActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        init();
    }

    private void init() {
        setTitle(getString(R.string.my_msg_detail), "");
        noTipView = (LinearLayout) findViewById(R.id.msg_detail_noTip);
        loadMoreView = findViewById(R.id.msg_detail_loadmore);
        refreshView = (SwipeRefreshLayout) findViewById(R.id.msg_detail_refreshView);
        listView = (ListView) findViewById(R.id.msg_detail_listView);
        //设置刷新颜色
        refreshView.setColorSchemeResources(R.color.bg_green);
        //添加刷新监听
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryList();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load-more fires when the last row is on screen and fewer items are held than
                // count. With count 23 and PAGE_SIZE 10, 10 held items ask for page 2 and 20 ask
                // for page 3; at 23 no request goes out. onScroll runs repeatedly, so the
                // isRefreshing guard in loadMore keeps this to one request.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (visibleItemCount > 0) {
                        if (msgList.size() > 0 && msgList.size() < count) {
                            loadMore();
                        }
                    }
                }
            }
        });

        msgBusinessOld = new MsgBusinessOld(this,this);
        // 连网查询列表
         queryList();
    }

    // 刷新列表
    private void queryList(){
        // A refresh always restarts from page 1, and loadList then replaces what was shown.
        if(!isRefreshing) {
            isRefreshing = true;
            pageNum = 1;
            msgBusinessOld.getMsgList(pageNum, PAGE_SIZE);
        }
    }

    // 加载更多
    private void loadMore(){
        if(!isRefreshing){
            isRefreshing = true;
            // The next page is asked for; pageNum advances only when addList receives it, so a
            // failed page is asked for again.
            loadMoreView.setVisibility(View.VISIBLE);
            msgBusinessOld.getMsgList(pageNum + 1,PAGE_SIZE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        msgBusinessOld.onDestroy();
    }

    /**
     * Stops the spinner and hides the load-more footer but leaves isRefreshing set; only
     * dismissLoading clears it.
     */
    @Override
    public void finishRefresh() {
        // 关闭旋转图标
        if (refreshView != null) {
            refreshView.setRefreshing(false);
        }
        if (loadMoreView.isShown()) {
            loadMoreView.setVisibility(View.GONE);
        }
    }

    @Override
    public void startRefresh() {
        // 启动旋转图标
        if (refreshView != null) {
            refreshView.setRefreshing(true);
        }
    }

    /**
     * An empty or null page swaps the list for the no-message view and returns, leaving msgList
     * and the adapter as they were while count is still updated. A non-empty page replaces msgList
     * and installs a new adapter, which addList relies on later.
     */
    @Override
    public void loadList(ArrayList<MessageItem> list, int counts) {
        this.count = counts;
        if(list == null || list.size() == 0){
            noTipView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
            return;
        }
        noTipView.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
        msgList.clear();
        msgList.addAll(list);
        adapter = new MsgDetailAdapter(this,msgList);
        listView.setAdapter(adapter);
    }

    /**
     * Ends a request of either kind: clears isRefreshing so the next refresh or scroll can ask
     * again, hides the footer and spinner, and closes any progress dialog.
     */
    @Override
    public void dismissLoading() {
        isRefreshing = false;
        if (loadMoreView.isShown()) {
            loadMoreView.setVisibility(View.GONE);
        }
        refreshView.setRefreshing(false);
        dismissProgressDialog();
    }

    /**
     * Counts the page as received even when it is empty, so the next load-more asks for the page
     * after it. adapter is set by the time this runs, because loadMore needs a non-empty msgList,
     * and msgList first gets items in loadList, which also creates the adapter.
     */
    @Override
    public void addList(ArrayList<MessageItem> list,int counts) {
        pageNum++;
        this.count = counts;
        if(list == null || list.size() == 0){
            return;
        }
        msgList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public ArrayList<MessageItem> getMsgListTest(){
        ArrayList<MessageItem> list = new ArrayList<>();
        for(int i = 0 ; i < 5 ; i++){
            MessageItem item = new MessageItem();
            item.setSendTime("2016年12月17号");
            item.setTitle("title" + i);
            item.setContent("content" + i);
            list.add(item);
        }
        return list;
    }

    /**
     * Holds msgList itself rather than a copy, so items added by addList appear after
     * notifyDataSetChanged.
     */
    class MsgDetailAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<MessageItem> list;
        private LayoutInflater inflater;

        public MsgDetailAdapter(Context context, ArrayList<MessageItem> list) {
            this.context = context;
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
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            View item = null;
            // Reuses convertView together with its ViewHolder tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                item = inflater.inflate(R.layout.item_msg_detail, null);
                holder.time = (TextView) item.findViewById(R.id.msg_detail_item_time);
                holder.title = (TextView) item.findViewById(R.id.msg_detail_item_title);
                holder.content = (TextView) item.findViewById(R.id.msg_detail_item_content);
                item.setTag(holder);
            } else {
                item = convertView;
                holder = (ViewHolder) item.getTag();
            }

            MessageItem message = list.get(i);

            // 消息发布日期
            String time = message.getSendTime();
            // sendTime is read as yyyyMMdd and needs at least eight characters; for example,
            // "20161217" shows as 2016年12月17日. A blank time clears the field so a recycled row
            // keeps no old date.
            if(StringUtils.isNotBlank(time)){
                String year = time.substring(0,4);
                String month = time.substring(4,6);
                String day = time.substring(6,8);
                holder.time.setText(year+"年"+month+"月"+day+"日");
            }else{
                holder.time.setText("");
            }

            // 消息标题
            holder.title.setText(message.getTitle());

            // 消息内容
            holder.content.setText(message.getContent());

            return item;
        }

        class ViewHolder {
            TextView time;
            TextView title;
            TextView content;
        }

    }
}
