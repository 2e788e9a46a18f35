/*
 * Shows one kind of bonus point record in a pull-to-refresh list, chosen by the "recordType"
 * argument ("0" or "1"), and loads it from the "getBonusPointRecord" remote call 30 rows at a
 * time. onActivityCreated wires the views before it requests data, and it builds the adapter over
 * the shared getRecordList, which the network callback later fills. Each reply is parsed into that
 * list, then LOAD_RECORD_LIST_COMPLETE is sent to the handler, which stops the spinner, refreshes
 * the adapter and switches between the list and the empty placeholder. Pull-to-refresh reloads
 * page zero, and scrolling to the last row while idle fetches the next page.
 */
package com.galroria.app.activity.bonuspoint;

import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.talvalio.mrmzapp.R;

import com.alibaba.fastjson.JSON;
import com.galroria.app.adapter.BonusPointGetRecordAdapter;
import com.galroria.app.entity.BonusPointGetRecord;
import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BonusPointGetRecordFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener{
	
	/**
	 * Message code that the handler receives after every request finishes, whether it succeeded or
	 * failed.
	 */
	private static final int LOAD_RECORD_LIST_COMPLETE = 1;
	private View contextView;
	private ListView bonusPointRecordListView;
	private LinearLayout recordNoDataLayout;
	private ImageView noRecordIv;
	/**
	 * Read in onCreateView from the arguments; it is sent as the request parameter and chooses the
	 * empty-state icon.
	 */
	private String recordType;
	private BonusPointGetRecordAdapter getRecordAdpater;
	/**
	 * The adapter holds this same list instance, so parsing changes it in place and
	 * notifyDataSetChanged then shows the rows.
	 */
	private List<BonusPointGetRecord> getRecordList = new ArrayList<BonusPointGetRecord>();
	private RequestCallback requestCallback;
	/**
	 * Position of the last visible row, updated by onScroll and compared with the adapter's last
	 * index to detect the end of the list.
	 */
	private int lastIndex = 0;
	private int itemCount = 0;
	/**
	 * Zero-based page counter: page n is requested with offset n * 30, e.g. offsetNum 2 gives
	 * offset 60.
	 */
	private int offsetNum = 0;
	/**
	 * Set whenever a page was parsed into the list; the handler refreshes the adapter only when it
	 * is true.
	 */
	private boolean recordListUpdate = false;
	private boolean isReload = false;
	/**
	 * Set once the list size equals the server's "count", which stops further paging until a
	 * refresh clears it.
	 */
	private boolean isLasted = false;
	private SwipeRefreshLayout mSwipeLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.bonus_point_get_record, container, false);
		recordType = getArguments().getString("recordType");
		return contextView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are found first because initEvent, initData and setAdapter all use them.
		initView();
		initEvent();
		initData();
		setAdapter();
	}

	public void initView() {
		bonusPointRecordListView = (ListView) contextView.findViewById(R.id.bonus_point_record_list);
		recordNoDataLayout = (LinearLayout) contextView.findViewById(R.id.no_record_data);
		noRecordIv = (ImageView) contextView.findViewById(R.id.no_record_icon);
		mSwipeLayout = (SwipeRefreshLayout) contextView.findViewById(R.id.record_swipe_refresh);
		 mSwipeLayout.setColorScheme(android.R.color.holo_green_dark,   
	                android.R.color.holo_green_light,  
	                android.R.color.holo_orange_light,  
	                android.R.color.holo_red_light);
        mSwipeLayout.setOnRefreshListener(this);
        // Runs through the view's message queue so the spinner is turned on after the current
        // layout pass.
        mSwipeLayout.post(new Runnable() {
			@Override
			public void run() {
				mSwipeLayout.setRefreshing(true);
			}
		});
	}

	public void initEvent() {
		bonusPointRecordListView.setOnScrollListener(this);
	}
	
	public void setAdapter() {
		getRecordAdpater = new BonusPointGetRecordAdapter(getActivity(), R.layout.bonus_point_get_record_item, getRecordList, bonusPointRecordListView);
		bonusPointRecordListView.setAdapter(getRecordAdpater);
		// The fragment is the adapter's click listener; see onClick for how a tapped row is found.
		getRecordAdpater.setCallbackEvent(BonusPointGetRecordFragment.this);
	}
	
	public void updateRecordListUi() {
		// An empty list hides the whole swipe layout, so pull-to-refresh is not reachable while
		// the placeholder is shown.
		if(getRecordList == null || getRecordList.size() <= 0) {
			recordNoDataLayout.setVisibility(View.VISIBLE);
			mSwipeLayout.setVisibility(View.GONE);
			if(recordType.equals("0")) {
				noRecordIv.setImageResource(R.drawable.icon_get_record_no_data);
			} else if(recordType.equals("1")) {
				noRecordIv.setImageResource(R.drawable.icon_consumer_record_no_data);
			}
		} else {
			recordNoDataLayout.setVisibility(View.GONE);
			mSwipeLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void initData() {
		// When the user is not logged in, no request is made and the empty placeholder is shown at
		// once.
		if(VipInfoCache.isLogin()) {
			getRecordListFromServer();
		} else {
			updateRecordListUi();
		}
	}
	
	public void getRecordListFromServer() {
		requestCallback = new RequestCallback() {
				
			@Override
			public void onSuccess(String content) {
				// Parsing runs in the callback before the UI message is posted, so the handler
				// sees the updated list and flags.
				parseRecordListRespone(content);
				if(getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Message msg = new Message();
							msg.what = LOAD_RECORD_LIST_COMPLETE;
							handler.sendMessage(msg);
						}
					});
				}
			}
				
			@Override
			public void onFail(String errorMessage) {
				Message msg = new Message();
				msg.what = LOAD_RECORD_LIST_COMPLETE;
				handler.sendMessage(msg);
			}
		};
		List<RequestParameter> paramters = new ArrayList<RequestParameter>();
		RequestParameter rp = new RequestParameter("recordType", recordType);
		RequestParameter rp1 = new RequestParameter("limit", String.valueOf(30));
		// The offset is counted in rows, not pages: offsetNum 1 requests rows 30 to 59.
		RequestParameter rp2 = new RequestParameter("offset", String.valueOf(offsetNum * 30));
		paramters.add(rp);
		paramters.add(rp1);
		paramters.add(rp2);
		RemoteService.getInstance().invoke(getActivity(), "getBonusPointRecord", 
				paramters, true, requestCallback);
		
	}
	
	/**
	 * Returns false for an empty response or a non-zero "status", and true otherwise; a
	 * JSONException is printed and control falls through to the final return true.
	 */
	public boolean parseRecordListRespone(String response) {
		if(!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if(jsonObject.getInt("status") == 0) {
					// getString throws when "data" is absent, which lands in the catch block.
					if(jsonObject.getString("data") != null && !jsonObject.getString("data").equals("")) {
						int count = jsonObject.getInt("count");
						JSONArray recordJsonArray = jsonObject.getJSONArray("data");
						List<BonusPointGetRecord> tempRecordList = new ArrayList<BonusPointGetRecord>();
						for(int i=0;i<recordJsonArray.length();i++) {
							// Each org.json object is turned back into text so fastjson can map it
							// to BonusPointGetRecord.
							tempRecordList.add(JSON.parseObject(recordJsonArray.getJSONObject(i).toString(), BonusPointGetRecord.class));
						}
						// On reload the list is replaced by the first page.
						if(isReload) {
							isReload = false;
							recordListUpdate = true;
							getRecordList.clear();
							getRecordList.addAll(tempRecordList);
						} else if(!isReload) {
							recordListUpdate = true;
							getRecordList.addAll(tempRecordList);
							// Example: count 45 gives 30 rows on the first page, then 15 more; the
							// size reaches 45 and paging stops.
							if(getRecordList.size() == count) {
								isLasted = true;
							}
						}
					}
					return true;
				} else {
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Built when the fragment is constructed, so it handles messages on that thread's looper, and
	 * the UI changes in handleMessage run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_RECORD_LIST_COMPLETE:
				mSwipeLayout.setRefreshing(false);
				if(recordListUpdate) {
					getRecordAdpater.notifyDataSetChanged();
					updateRecordListUi();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
		
	};
	
	public void redirectRecordDetailByRemarkId(String remarkId) {
		if(getActivity() != null) {
			Intent recordDetailIntent = new Intent(getActivity(), BonusPointConsumeRecordDetailActivity.class);
			recordDetailIntent.putExtra("orderId", remarkId);
			// The remark id goes into the "orderId" extra, with "from" set to "exchangeProduct".
			recordDetailIntent.putExtra("from", "exchangeProduct");
			startActivity(recordDetailIntent);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// The clicked view's tag must be the Integer row position; any other tag is ignored.
		Object object = v.getTag();
		switch (v.getId()) {
		case R.id.bonus_point_record:
			if(null != object && (object instanceof Integer)) {
				int position = (Integer)object;
				BonusPointGetRecord bonusPointGetRecord = getRecordList.get(position);
				redirectRecordDetailByRemarkId(bonusPointGetRecord.getRemarkId());
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		itemCount = visibleItemCount;
        // Example: first visible row 20 and 10 visible rows give lastIndex 29.
        lastIndex = firstVisibleItem + visibleItemCount - 1;
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = getRecordAdpater.getCount() - 1;
		// With 30 loaded rows the adapter's last index is 29, so the next page is requested only
		// when row 29 is visible after scrolling stops.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastIndex == itemsLastIndex && isLasted == false) {
			offsetNum++;
            getRecordListFromServer();
        }
	}

	@Override
	public void onRefresh() {
		// Makes the next parse replace the list rather than append to it, and starts paging over
		// from offset 0.
		isReload = true;
		isLasted = false;
		offsetNum = 0;
		getRecordListFromServer();
	}

}
