/*
 * Shows a wallet's trade history as a paged list. Each page of PAGE_SIZE items is requested from
 * WalletDetailBusiness, which reports back through the IWalletDetailView callbacks loadList,
 * loadFailed and dismissLoading. Pull-to-refresh restarts at page 1, while scrolling to the last
 * row requests the next page until the loaded row count reaches the server-reported total. The
 * isRefreshing flag is set before each request and cleared in dismissLoading, so only one request
 * runs at a time. pageNum tells loadList whether to replace or extend tradeList, which the adapter
 * reads directly.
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

/**
 * 钱包交易记录
 */
public class WalletDetailActivity extends BaseActivity implements IWalletDetailView {
	private String TAG = "WalletDetailActivity";
	
	private WalletDetailBusiness walletDetailBusiness;
	private ListView listView;
	private View loadMoreView;
	private WalletDetailAdapter adapter;
	
	private SwipeRefreshLayout refreshView;
	
	/**
	 * The adapter holds this same list, so changes here show up once notifyDataSetChanged is
	 * called.
	 */
	ArrayList<TradeItem> tradeList = new ArrayList<TradeItem>();
	
	private final int PAGE_SIZE = 10;
	/**
	 * Page index starting at 1: queryList resets it, loadMore advances it and loadFailed steps it
	 * back.
	 */
	private int pageNum = 1; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_detail);
		// The activity is passed both as the context and as the IWalletDetailView that receives
		// the results.
		walletDetailBusiness = new WalletDetailBusiness(this, this);
		
		init();
	}
	
	/**
	 * Server-reported count of all trades; until loadList parses one it stays 0, and the scroll
	 * listener then never loads more pages.
	 */
	private int total = 0;
	private void init(){
		setTitle(getString(R.string.my_wallet_detail),"");
		listView = (ListView)findViewById(R.id.wallet_detail_listView);
		loadMoreView = findViewById(R.id.wallet_detail_loadMore);
		refreshView = (SwipeRefreshLayout)findViewById(R.id.wallet_detail_refreshView);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last row is visible and fewer rows are loaded than total. For
				// example, first 0 plus 10 visible equals 10 rows, and with total 25 this loads
				// page 2. The visibleItemCount check skips calls made while no rows are laid out.
				if(firstVisibleItem + visibleItemCount == totalItemCount && visibleItemCount > 0 && totalItemCount < total){
					loadMore();
				}
			}
		});
		
		refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				queryList();
			}
		});

		// The first page loads right away on creation, without a swipe.
		queryList();
	}
	
	private boolean isRefreshing = false;
	private void queryList(){
		// Ignored while a request is outstanding; only dismissLoading clears the flag.
		if(!isRefreshing){
			isRefreshing = true;
			pageNum = 1;
			walletDetailBusiness.getTradeList(PAGE_SIZE, pageNum);
		}
	}
	
	private void loadMore(){
		if(!isRefreshing){
			isRefreshing = true;
			// The page is advanced before the request so that loadList appends rather than clears.
			pageNum++;
			loadMoreView.setVisibility(View.VISIBLE);
			walletDetailBusiness.getTradeList(PAGE_SIZE, pageNum);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		walletDetailBusiness.onDestroy();
	}
	
	@Override
	public void dismissLoading() {
		// Clearing the flag lets queryList and loadMore send their next request.
		isRefreshing = false;
		dismissProgressDialog();
		if(loadMoreView.isShown())
			loadMoreView.setVisibility(View.GONE);
		refreshView.setRefreshing(false);
	}

	@Override
	public void loadList(ArrayList<TradeItem> list,String total_) {
		if(list != null){
			// A blank total keeps the previous value; a non-numeric one makes parseInt throw
			// NumberFormatException.
			if(StringUtils.isNotBlank(total_))
				total = Integer.parseInt(total_);
			
			// The adapter is built on the first non-null result and keeps the tradeList reference,
			// so later pages only change that list.
			if(adapter == null){
				tradeList.addAll(list);
				adapter = new WalletDetailAdapter(this,tradeList);
				listView.setAdapter(adapter);
			}else{
				// A refresh (page 1) replaces the rows; any later page is appended.
				if(pageNum == 1)
					tradeList.clear();
				tradeList.addAll(list);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void loadFailed(String errMsg) {
		// The failed page is asked for again at the next scroll to the end.
		if(pageNum > 1)
			pageNum--;
	}

	class WalletDetailAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context;
		private ArrayList<TradeItem> list;
		public WalletDetailAdapter(Context context, ArrayList<TradeItem> list){
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids follow the row position, not the trade.
			return position;
		}

		class ViewHolder{
			TextView time;
			TextView date;
			TextView balance;
			TextView type;
			TextView amount;
			View line;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then recycled; the ViewHolder kept in the tag avoids
			// repeating findViewById.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_trade, null);
				holder.time = (TextView)convertView.findViewById(R.id.trade_item_time);
				holder.date = (TextView)convertView.findViewById(R.id.trade_item_date); 
				holder.type = (TextView)convertView.findViewById(R.id.trade_item_type);
				holder.balance = (TextView)convertView.findViewById(R.id.trade_item_balance);
				holder.amount = (TextView)convertView.findViewById(R.id.trade_item_amount);
				holder.line = convertView.findViewById(R.id.trade_item_line);
				convertView.setTag(holder);
			}else
				holder = (ViewHolder)convertView.getTag();
			
			TradeItem item = list.get(position);
			
			holder.time.setText(DateUtils.getHHmmss(item.getTradeDate()));
			holder.date.setText(DateUtils.getYYYYMMDD(item.getTradeDate()));
			
			
			/**
			 * 支付方式：1、4：银联支付 2：微信支付 3：支付宝支付
			 */
			String payMode = item.getPayMode();
			// Known codes become labels; an unknown non-blank code is shown as it is.
			if("1".equals(payMode) || "4".equals(payMode))
				payMode = "银联支付";
			else if("2".equals(payMode))
				payMode = "微信支付";
			else if("3".equals(payMode))
				payMode = "支付宝支付";
			
			// Covers a missing mode, including the literal text "null".
			if(StringUtils.isBlank(payMode) || "null".equals(payMode))
				payMode = "其它支付";
			
			/***
			 * tradeType:1:充值；2：消费；3:退押金；4：押金充值
			 * tradetype为2消费balance显示租车扣款
			 * tradetype为3退押金balance显示押金退还
			 */
			String tradeType = item.getTradeType();
			// Defaults to "+", so an unknown tradeType shows as a credit with its raw code as the
			// type.
			String symbol = "+";
			if("1".equals(tradeType)){
				tradeType = "充值";
				symbol = "+";
			}
			else if("2".equals(tradeType)){
				tradeType = "消费";
				symbol = "-";
				// For consumption and deposit refunds, the balance column shows a fixed label
				// instead of the payment mode.
				payMode = "租车扣款";
			}
			else if("3".equals(tradeType)){
				tradeType = "退押金";
				symbol = "-";
				payMode = "押金退还";
			}else if("4".equals(tradeType)){
				tradeType = "押金充值";
				symbol = "+";
			}
			
			holder.balance.setText(payMode);
			
			String tradeAmount = item.getTradeAmount();
			// Amounts are read as hundredths, so "1250" with type 1 becomes "+12.5元"; a blank
			// amount is shown unchanged.
			if(StringUtils.isNotBlank(tradeAmount))
				tradeAmount = symbol+Double.parseDouble(tradeAmount)/100+"元";
			
			
			
			holder.type.setText(tradeType);
			holder.amount.setText(tradeAmount);
		
			
			// The divider is hidden only on the last row.
			if(position+1 == getCount())
				holder.line.setVisibility(View.INVISIBLE);
			else
				holder.line.setVisibility(View.VISIBLE);
			
			return convertView;
		}
		
	}
}
