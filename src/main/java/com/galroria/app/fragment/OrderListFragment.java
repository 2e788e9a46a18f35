/*
 * Shows one status tab of the user's orders, loaded from the server into orderList. The adapter is
 * handed the same orderList that parsing and the receiver change in place. onActivityCreated wires
 * the views, starts the first request, builds the handler and adapter, then registers a broadcast
 * receiver. Each response is parsed into orderList, and a LOAD_ORDER_LIST_COMPLETE message then
 * switches between the list and the empty view. The flags isReload and isLasted, together with
 * offsetNum, tie pull-to-refresh and scroll paging together; paging happens only on the status -1
 * tab.
 */
package com.galroria.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.talvalio.mrmzapp.R;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.AppActivity;
import com.galroria.app.adapter.OrderListAdapter;
import com.galroria.app.entity.Order;
import com.galroria.app.entity.OrderProduct;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends Fragment implements AbsListView.OnScrollListener,SwipeRefreshLayout.OnRefreshListener {
	private View contextView;
	/**
	 * The only message what-code the handler reacts to; it is sent after both success and failure.
	 */
	private static final int LOAD_ORDER_LIST_COMPLETE = 0x01;
	private List<OrderProduct> orderProducts = new ArrayList<OrderProduct>();
	private ListView orderListListView;
	private OrderListAdapter orderListAdapter;
	private LinearLayout noDataLayout;
	private Button goProductListTv;
	private List<Order> orderList = new ArrayList<Order>();
	private RequestCallback requestCallback;
	/**
	 * Set by onScroll to the index of the last visible row and compared with the adapter's last
	 * index to detect reaching the end.
	 */
	private int lastIndex = 0;
	private int itemCount = 0;
	/**
	 * Set by parsing whenever orderList received new rows; once true it is never reset.
	 */
	private boolean orderListUpdate = false;
	private Handler handler;
	/**
	 * Order status for this tab, taken from the "status" argument; -1 is the tab that pages and
	 * that the confirm broadcast updates in place.
	 */
	private int orderStatus;
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * True from a pull-to-refresh until parsing replaces the list; a non-reload parse appends
	 * instead.
	 */
	private boolean isReload = false;
	/**
	 * Set once the appended rows reach the server's count, which stops further paging requests.
	 */
	private boolean isLasted = false;
	private OrderReceiver orderReceiver;
	/**
	 * Page number for the -1 tab; multiplied by 6 to form the offset.
	 */
	private int offsetNum = 0;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.fragment_order, container, false);
		// The status arrives as a string argument; a missing bundle or a non-numeric value throws
		// here.
		orderStatus = Integer.parseInt(getArguments().getString("status"));
		return contextView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The request starts before the handler and adapter exist, so its callbacks rely on those
		// fields being set by the time they run.
		initView();
		initEvent();
		initData();
		initHandle();
		setAdpater();
		registerMessageReceiver();
	}
	
	private void initHandle(){
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_ORDER_LIST_COMPLETE:
					mSwipeLayout.setRefreshing(false);
					// Shows the list when this load produced rows; an empty list shows the no-data
					// layout instead, and a non-empty list with no update leaves the views as they
					// are.
					if (orderListUpdate&&orderList!=null&&orderList.size()>0) {
						noDataLayout.setVisibility(View.GONE);
						mSwipeLayout.setVisibility(View.VISIBLE);
						orderListAdapter.notifyDataSetChanged();
						

					}else{
						if(orderList!=null&&orderList.size()==0){
							noDataLayout.setVisibility(View.VISIBLE);
							mSwipeLayout.setVisibility(View.GONE);
						}
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * notifyDataSetChanged is called after orderList changes in place; setAdpater itself never
	 * replaces the list.
	 */
	public void setAdpater() {
		orderListAdapter = new OrderListAdapter(getActivity(),
				R.layout.order_list_item, orderList,orderListListView,orderStatus);
		orderListListView.setAdapter(orderListAdapter);
		orderListListView.setOnScrollListener(this);
	}
	
	@SuppressWarnings("deprecation")
	private void initView() {
		orderListListView = (ListView) contextView.findViewById(R.id.order_list);
		noDataLayout = (LinearLayout) contextView.findViewById(R.id.no_data);
		goProductListTv = (Button) contextView
				.findViewById(R.id.go_product_list);
		mSwipeLayout = (SwipeRefreshLayout) contextView.findViewById(R.id.order_swipe_refresh);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_green_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
		// Posted to the view so the spinner appears for the initial load; the handler turns it off
		// when the request finishes.
		mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
            }
        });
	}

	public void initEvent() {
		goProductListTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent goAppIntent = new Intent(getActivity(),AppActivity.class);
				startActivity(goAppIntent);
			}
		});
	}

	private void initData() {
		getOrderListFromServer();
	}

	
	/**
	 * Builds a fresh callback each call and sends status, plus limit and offset on the -1 tab, to
	 * the "getOrderList" call with authentication on.
	 */
	public void getOrderListFromServer(){
		requestCallback = new RequestCallback() {

			@Override
			public void onSuccess(String content) {
				// Parsing runs before the completion message, so the handler always sees the
				// updated orderList.
				parseOrderListRespone(content);
				// The fragment may already be detached when the response arrives; then no message
				// is sent and the spinner is left alone.
				if (getActivity()!=null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = LOAD_ORDER_LIST_COMPLETE;
							handler.sendMessage(msg);
						}
					});
				}
				
			}

			@Override
			public void onFail(String errorMessage) {
				// Failure leaves orderList untouched but still sends the message, so the refresh
				// spinner stops.
				Message msg = new Message();
				msg.what = LOAD_ORDER_LIST_COMPLETE;
				handler.sendMessage(msg);
			}
		};
			List<RequestParameter> parameters = new ArrayList<RequestParameter>();
			RequestParameter rq = new RequestParameter("status",String.valueOf(orderStatus));
			parameters.add(rq);
			// Only the -1 tab, the one that loads more on scroll, asks for 6 rows starting at
			// offsetNum*6, so offsetNum 2 gives offset 12. Other tabs get all their rows at once.
			if (orderStatus==-1) {
				RequestParameter rq1 = new RequestParameter("limit",String.valueOf(6));
				RequestParameter rq2 = new RequestParameter("offset",String.valueOf(offsetNum*6));
				parameters.add(rq1);
				parameters.add(rq2);
			}
			RemoteService.getInstance().invoke(getActivity(),"getOrderList", parameters, true,requestCallback);
		}
	



	/**
	 * Returns false for an empty response or a nonzero status; a JSON error is only logged and
	 * still returns true. On a refresh the list is replaced if its size changed, or always on the
	 * -1 tab. A refresh on another tab with the same size changes nothing and keeps isReload set.
	 * Without a refresh, rows are appended; with count 14 and pages of 6 the sizes go 6, 12, 14,
	 * and isLasted becomes true at 14.
	 */
	public boolean parseOrderListRespone(String response) {
		boolean result = true;
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int resultCode = jsonObject.getInt("status");
				if (resultCode==0) {
					// A missing "data" key makes getString throw, which lands in the JSONException
					// catch.
					if (jsonObject.getString("data")!=null&&!jsonObject.getString("data").equals("")) {
						JSONArray orderJsonArray = jsonObject.getJSONArray("data");
						int orderCount = jsonObject.getInt("count");
						List<Order> tempOrderList = new ArrayList<Order>();
						for (int i = 0; i < orderJsonArray.length(); i++) {
							Order order = JSON.parseObject(orderJsonArray.getJSONObject(i).toString(), Order.class);
							tempOrderList.add(order);
						}
						if (isReload&&tempOrderList.size()!=orderList.size()) {
							isReload = false;
							orderListUpdate = true;
							orderList.clear();
							orderList.addAll(tempOrderList);
							return result;
						}else if(isReload&&orderStatus==-1){
							isReload = false;
							orderListUpdate = true;
							orderList.clear();
							orderList.addAll(tempOrderList);
							return result;
						}else if(!isReload){
							orderListUpdate = true;
							orderList.addAll(tempOrderList);
							if (orderList.size()==orderCount) {
								isLasted = true;
								return result;
							}
						}
						
					}
					
				}else{
					result = false;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			result = false;
		}
		
		return result;
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With firstVisibleItem 3 and 5 visible rows, lastIndex becomes 7.
		this.itemCount = visibleItemCount;
		this.lastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 12 rows loaded, itemsLastIndex is 11, so paging fires only when row 11 is the last
		// visible row as scrolling stops.
		int itemsLastIndex = orderListAdapter.getCount() - 1;
		/*
		 * 滚动停止并且已滚到最后一项时，请求下一页数据
		 */
		if (scrollState==SCROLL_STATE_IDLE&&lastIndex == itemsLastIndex&&orderStatus== -1&&!isLasted) {
			offsetNum = offsetNum+1;
			getOrderListFromServer();
		}
	}

	@Override
	public void onRefresh() {
		// Resets paging so the request fetches offset 0 and parsing replaces the list instead of
		// appending to it.
		isReload = true;
		isLasted = false;
		offsetNum = 0;
		getOrderListFromServer();
	}
	
	@Override
	public void onDestroy() {
		// Pairs with registerMessageReceiver in onActivityCreated; the receiver is removed through
		// the same activity.
		getActivity().unregisterReceiver(orderReceiver);
		super.onDestroy();
	}
	/**注册广播接收者接收确认收货和取消订单的通知*/
	public void registerMessageReceiver() {
		orderReceiver = new OrderReceiver();
		IntentFilter filter = new IntentFilter();
		// These action strings must match the senders' spelling exactly, or the broadcasts are
		// never delivered here.
		filter.addAction("ORDER_RECEIVER_CONFRIM");
		filter.addAction("ORDER_CNACEL");
		getActivity().registerReceiver(orderReceiver, filter);
	}
	
	/**
	 * Reads the row position (default 0) and the order status of the sender's tab (default -1);
	 * only the tab whose status matches reacts.
	 */
	public class OrderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int  current_position = intent.getIntExtra("position", 0);
			int  current_status = intent.getIntExtra("orderStatus", -1);
			if ("ORDER_CNACEL".equals(intent.getAction())) {
				// Cancelling drops the row at that position, and the empty view is shown when the
				// last row is removed.
				if (orderList!=null&&orderList.size()>current_position&&orderStatus==current_status) {
					orderList.remove(current_position);
					orderListAdapter.notifyDataSetChanged();
					if (orderList.size()==0) {
						noDataLayout.setVisibility(View.VISIBLE);
						orderListListView.setVisibility(View.GONE);
					}
				}
			}else if("ORDER_RECEIVER_CONFRIM".equals(intent.getAction())){
				// On the status 2 tab a confirmed order leaves the list. On the -1 tab it stays in
				// place with status set to 3, and the remove-then-add at the same index swaps the
				// row in.
				if (orderStatus==current_status&&current_status==2) {
					if (orderList!=null&&orderList.size()>current_position) {
						orderList.remove(current_position);
						orderListAdapter.notifyDataSetChanged();
						if (orderList.size()==0) {
							noDataLayout.setVisibility(View.VISIBLE);
							orderListListView.setVisibility(View.GONE);
						}
					}
				}else if(orderStatus==current_status&&current_status==-1){
					if (orderList!=null&&orderList.size()>current_position) {
						Order order = orderList.get(current_position);
						order.setStatus(3);
						orderList.remove(current_position);
						orderList.add(current_position, order);
						orderListAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
