/*
 * Shows a paged list of topics fetched from the remote "getThemeList" call, six per page, with
 * pull-to-refresh and load-more on scroll. onCreate builds the views, attaches the adapter, shows
 * the refresh spinner and requests the first page. The request callback parses the JSON into
 * themeList and then posts REFRESH_COMPLETE to mHandler, which refreshes the adapter and stops the
 * spinner. Stopping on the last row advances offsetNum and requests the next page until isLasted
 * is set, while pull-to-refresh resets offsetNum and isLasted and reloads. Tapping a topic picture
 * logs an analytics event and opens ThemeH5Activity with that topic's URL and title.
 */
package com.galroria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.adapter.ThemeAdapter;
import com.galroria.app.entity.Theme;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题
 */
public class ThemeActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener{
	
	private static final int REFRESH_COMPLETE = 1;
	private static final int FIRST_LOAD = 2;
	
	private ListView themeListview;
	private ImageView backBtn;
	private SwipeRefreshLayout mSwipeLayout;
	
	private List<Theme> themeList = new ArrayList<Theme>();
	private ThemeAdapter themeAdapter;
	private RequestCallback requestCallback = null;
	
	/**
	 * Index of the last visible row, written by onScroll and compared with the adapter's last
	 * index in onScrollStateChanged.
	 */
	private int lastIndex = 0;
	private int itemCount = 0;
	/**
	 * Set by parsing when themeList changed; mHandler notifies the adapter only while it is true,
	 * then clears it.
	 */
	private boolean themeUpdate = false;
	/**
	 * True from onRefresh until mHandler handles REFRESH_COMPLETE; it chooses replace versus
	 * append in parseThemeRespone.
	 */
	private boolean isReload = false;
	/**
	 * Once set, scrolling to the bottom no longer requests pages; only onRefresh clears it.
	 */
	private boolean isLasted = false;
	
	/**
	 * Zero-based page number; the request offset is offsetNum*6.
	 */
	private int offsetNum = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_theme);
		initView();
		initEvent();
		setAdpater();
		getThemeListDataFromServer();
	}
	
	private void initView() {
		themeListview = (ListView) findViewById(R.id.theme_list);
		backBtn = (ImageView) findViewById(R.id.theme_back_btn);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		
		themeListview.setOnScrollListener(this);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_green_dark,  
					android.R.color.holo_green_light,  
					android.R.color.holo_orange_light,  
					android.R.color.holo_red_light);

	}
	
	public void initEvent() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void setAdpater() {
		themeAdapter = new ThemeAdapter(this, R.layout.theme_item, themeList, themeListview);
		themeListview.setAdapter(themeAdapter);
		
		// Posted to the view's queue rather than called directly, so the spinner is switched on
		// after layout; it stays on until REFRESH_COMPLETE is handled.
		mSwipeLayout.post(new Runnable() {  
		    
		    @Override  
		    public void run() {  
		        mSwipeLayout.setRefreshing(true);  
		    }  
		}); 
		// Gives the adapter this activity as a callback; onClick below expects theme_pic views
		// tagged with an Integer list position.
		themeAdapter.setCallbackEvent(this);
	}
	
	/**
	 * 获取专题列表
	 */
	private void getThemeListDataFromServer() {
		requestCallback = new RequestCallback() {
			
			@Override
			public void onSuccess(String content) {
				parseThemeRespone(content);
				// Both outcomes post REFRESH_COMPLETE, so the spinner stops and isReload is
				// cleared even when the request fails.
				Message msg = new Message();
				msg.what = REFRESH_COMPLETE;
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onFail(String errorMessage) {
				LogUtils.v("fail", "fail.........");
				mHandler.sendEmptyMessage(REFRESH_COMPLETE);
			}
		};
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		// Example: offsetNum 2 gives offset 12 and limit 6, the third page.
		RequestParameter rq = new RequestParameter("offset", String.valueOf((offsetNum*6)));
		RequestParameter rq1 = new RequestParameter("limit", String.valueOf(6));
		parameters.add(rq);
		parameters.add(rq1);
		RemoteService.getInstance().invoke(this, "getThemeList", parameters, false, requestCallback);
	}
	
	/**
	 * 解析专题列表
	 */
	public boolean parseThemeRespone(String response) {
		if (TextUtils.isEmpty(response)) {
			return false;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.getInt("status") == 0) {
				JSONArray themeListJson = jsonObject.getJSONArray("data");
				List<Theme> tempThemeList = new ArrayList<Theme>();
				// An empty "data" value returns false and leaves themeList untouched.
				if (jsonObject.getString("data") != null && !jsonObject.getString("data").equals("")) {
					for (int i = 0; i < themeListJson.length(); i++) {
						Theme theme = new Theme();
						JSONObject themeJsonObject = themeListJson.getJSONObject(i);
						theme.setTopicContentUrl(themeJsonObject.getString("TopicContentUrl"));
						theme.setTopicPreviewUrl(themeJsonObject.getString("TopicPreviewUrl"));
						theme.setTopicTitle(themeJsonObject.getString("TopicTitle"));
						tempThemeList.add(theme);
					}
					// On reload the list is replaced only when the first page's size differs from
					// the current list size; equal sizes leave the list and themeUpdate as they
					// were.
					if (isReload && themeList.size() != tempThemeList.size()) {
						themeUpdate = true;
						themeList.clear();
						themeList.addAll(tempThemeList);
						return true;
					}
					if (!isReload) {
						themeUpdate = true;
						themeList.addAll(tempThemeList);
						// A short page marks the end: pages of 6, 6 and 4 give 16 items, and 16 %
						// 6 = 4 sets isLasted.
						if (themeList.size() % 6 != 0) {
							isLasted = true;
						}
					}
					return true;
				}else {
					return false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		switch (v.getId()) {
		case R.id.theme_pic:
			// The tag is the row position; a view without an Integer tag makes the tap do nothing.
			if (tag != null && tag instanceof Integer) {
				int position = (Integer) tag;
				Theme theme = themeList.get(position);
				
				try {
					JSONObject themeJson = new JSONObject();
					themeJson.put("标题", theme.getTopicTitle());
					ZhugeSDK.getInstance().track(getApplicationContext(),"查看专题", themeJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Intent themeIntent = new Intent(this, ThemeH5Activity.class);
				themeIntent.putExtra("contentUrl", theme.getTopicContentUrl());
				themeIntent.putExtra("topicTitle", theme.getTopicTitle());
				startActivity(themeIntent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 监听滚动条滚动状态改变
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = themeAdapter.getCount() - 1;  
		// Example: with the first visible row at 3 and 4 rows visible, onScroll gives lastIndex 6;
		// with 7 adapter items the last index is also 6, so an idle stop there requests the next
		// page.
		if (itemsLastIndex == lastIndex && scrollState == SCROLL_STATE_IDLE && !isLasted) {
			offsetNum++;
			getThemeListDataFromServer();
		}
	}

	/**
	 * 监听滚动条滚动
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		itemCount = visibleItemCount;
		lastIndex = itemCount + firstVisibleItem - 1;
	}

	
	/*
	 * 下拉刷新页面
	 */
	@Override
	public void onRefresh() {
		isReload = true;
		offsetNum = 0;
		isLasted = false;
		getThemeListDataFromServer();
	}
	
	/**
	 * Bound to the looper of the thread that constructs the activity, so REFRESH_COMPLETE is
	 * handled there whatever thread the network callback ran on, and the adapter and spinner are
	 * touched from that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case REFRESH_COMPLETE:
				if (themeUpdate) {
					themeAdapter.notifyDataSetChanged();
					themeUpdate = false;
				}
				mSwipeLayout.setRefreshing(false); 
				isReload = false;
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics SDK is initialised on each resume and its queued events flushed on
		// destroy.
		ZhugeSDK.getInstance().init(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZhugeSDK.getInstance().flush(getApplicationContext());
	}
	
}
