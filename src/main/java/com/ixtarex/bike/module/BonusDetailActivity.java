/*
 * Lists red-packet transactions ten at a time from WalletDetailBusiness: pull-to-refresh reloads
 * page one, and scrolling to the end fetches the next page. The isRefreshing flag allows one
 * request at a time. It is set before each request and cleared only in dismissLoading, so that
 * callback must arrive after every request or paging stops. Results arrive through loadList, which
 * replaces the shared tradeList on page one and appends otherwise, and the inner adapter renders
 * that same list.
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
import com.ixtarex.bike.business.WalletDetailBusiness;
import com.ixtarex.bike.interfaces.IWalletDetailView;
import com.ixtarex.bike.model.TradeItem;
import com.ixtarex.bike.util.DateUtils;
import com.ixtarex.bike.util.StringUtils;

import java.util.ArrayList;

public class BonusDetailActivity extends BaseActivity implements IWalletDetailView {
	
	/**
	 * Owned by the activity and shared by reference with the adapter, so each change is followed
	 * by notifyDataSetChanged.
	 */
	ArrayList<TradeItem> tradeList = new ArrayList<>();
	
	private ListView listView;
	private WalletDetailAdapter adapter;
	private View loadMore;
	private SwipeRefreshLayout refreshView;
	
	private final int PAGE_SIZE = 10;
	private int pageNum = 1;
	/**
	 * The server-reported count of all items; it stays 0 until a reply carries one, and while it
	 * is 0 no further pages load.
	 */
	private int total = 0;
	private boolean isRefreshing = false;
	private WalletDetailBusiness walletDetailBusiness;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_detail);
		walletDetailBusiness = new WalletDetailBusiness(this, this);
		init();
	}

	private void init(){
		setTitle("红包明细", "");
		listView = (ListView) findViewById(R.id.wallet_detail_listView);
		loadMore = findViewById(R.id.wallet_detail_loadMore);
		refreshView = (SwipeRefreshLayout) findViewById(R.id.wallet_detail_refreshView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last row is visible; visibleItemCount > 0 skips the empty initial
				// layout. onScroll fires repeatedly, so the isRefreshing guard is what prevents
				// duplicate requests. With 10 rows loaded and a total of 25, page 2 is requested.
				if( (firstVisibleItem + visibleItemCount) == totalItemCount && visibleItemCount > 0 ){
					if (totalItemCount < total){
						loadMore();
					}
				}
			}
		});
		refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				queryList();
			}
		});
		queryList();
	}
	
	private void queryList(){
		if(!isRefreshing){
			isRefreshing = true;

			// The page resets to 1 so that loadList clears the old rows when the reply arrives.
			pageNum = 1;
			walletDetailBusiness.getBonusList(PAGE_SIZE, pageNum);
		}
	}
	
	private void loadMore(){
		if(!isRefreshing){
			isRefreshing = true;
			// The page number is advanced before the request, and loadFailed steps it back.
			pageNum++;
			loadMore.setVisibility(View.VISIBLE);
			walletDetailBusiness.getBonusList(PAGE_SIZE, pageNum);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		walletDetailBusiness.onDestroy();
	}

	@Override
	public void loadFailed(String tips) {
		// The failed page is asked for again at the next scroll to the end.
		if(pageNum > 1)
			pageNum--;
	}

	@Override
	public void dismissLoading() {
		isRefreshing = false;
		dismissProgressDialog();
		if(loadMore.isShown()){
			loadMore.setVisibility(View.GONE);
		}
		refreshView.setRefreshing(false);
	}

	@Override
	public void loadList(ArrayList<TradeItem> list, String totalCount) {
		if(list == null){
			return;
		}
		// A blank count keeps the previous total.
		if(StringUtils.isNotBlank(totalCount)){
			total = Integer.parseInt(totalCount);
		}
		// The first reply builds the adapter around tradeList; later replies reuse it.
		if(adapter == null){
			tradeList.addAll(list);
			adapter = new WalletDetailAdapter(this, tradeList);
			listView.setAdapter(adapter);
		}else{
			if(pageNum == 1){
				tradeList.clear();
			}
			tradeList.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}
	
	class WalletDetailAdapter extends BaseAdapter{
		
		private Context context;
		private LayoutInflater inflater;
		private ArrayList<TradeItem> list;
		
		public WalletDetailAdapter(Context context, ArrayList<TradeItem> list) {
			super();
			this.context = context;
			this.list = list;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		class ViewHolder{
			TextView time;
			TextView date;
			TextView type;
			TextView balance;
			TextView amount;
			View line;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				// Inflated without a parent, so layout parameters on the item's root are not
				// applied.
				view = inflater.inflate(R.layout.item_trade, null);
				holder.time = (TextView) view.findViewById(R.id.trade_item_time);
				holder.date = (TextView) view.findViewById(R.id.trade_item_date);
				holder.type = (TextView) view.findViewById(R.id.trade_item_type);
				holder.balance = (TextView) view.findViewById(R.id.trade_item_balance);
				holder.amount = (TextView) view.findViewById(R.id.trade_item_amount);
				holder.line = view.findViewById(R.id.trade_item_line); 
				view.setTag(holder);
			}else{
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			TradeItem info = this.list.get(position);
			holder.time.setText(DateUtils.getHHmmss(info.getTradeDate()));
			holder.date.setText(DateUtils.getYYYYMMDD(info.getTradeDate()));
			String acctType = info.getAcctType();
			String symbol = "+";
			String success = "";
			// Known account types set a label and a full-width sign. Type "0" is an incoming
			// packet labelled with its account number. Any other type keeps its raw code and an
			// ASCII "+".
			if("2".equals(acctType)){
				acctType = "提现至微信";
				symbol = "－";
			}else if("3".equals(acctType)){
				acctType = "提现至支付宝";
				symbol = "－";
			}else if("6".equals(acctType)){
				acctType = "提现至银行";
				symbol = "－";
			}else if("0".equals(acctType)){
				acctType = info.getAcctNo() + "的红包";
				symbol = "＋";
			}
			
			// A fetch result of "0" adds a failure mark to the label.
			if("0".equals(info.getFetchResult())){
				success = "(失败)";
			}
			
			String tradeAmount = info.getTradeAmount();
			if(StringUtils.isNotBlank(tradeAmount)){
				// The amount is divided by 100 and printed as a double, so "150" with type "0"
				// shows "＋1.5元" and "1000" shows "10.0".
				tradeAmount = symbol + Double.parseDouble(tradeAmount) / 100 + "元";
			}

			holder.balance.setVisibility(View.GONE);
			holder.type.setText(acctType + success);
			holder.amount.setText(tradeAmount);
			// The divider is hidden only on the last row; setting it back to visible matters
			// because rows are recycled.
			if(position + 1 == getCount()){
				holder.line.setVisibility(View.INVISIBLE);
			}else{
				holder.line.setVisibility(View.VISIBLE);
			}
			
			return view;
		}
		
	}

}
