/*
 * Lets the user pick one coupon for an order and returns it to the calling activity. The caller
 * passes the order total and the currently chosen coupon id. Coupons are fetched through the
 * remote "getSelectCouponList" call only when the total is non-zero. They are appended to
 * couponSelectList and appear once a handler message refreshes the adapter and stops the
 * pull-to-refresh spinner. Tapping a coupon returns it under "selectCoupon"; the no-coupon button
 * returns RESULT_OK with an empty intent. Pulling down clears the list and fetches again.
 */
package com.galroria.app.activity.mycenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import cc.talvalio.mrmzapp.R;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.BaseActivity;
import com.galroria.app.adapter.CouponSelectAdapter;
import com.galroria.app.entity.Coupon;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponSelectActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener,SwipeRefreshLayout.OnRefreshListener{
	private ListView couponList;  //优惠券列表
	private ImageButton backBtn;   //返回按钮
	private Button noUseBtn;	//不使用优惠券
	private List<String> couponSelectDatas = new ArrayList<String>();
	private List<Coupon> couponSelectList = new ArrayList<Coupon>();
	private CouponSelectAdapter couponSelectAdapter;
	/**
	 * Index of the last visible row, updated by onScroll.
	 */
	private int lastIndex=0;
	private int itemCount=0;
	private double totalMoney;
	private ProgressDialog progressDialog;
	private RequestCallback requestCallback;
	private static final int GET_COUPON_LIST = 1;
	private String selectCouponId;
	private String from;
	private SwipeRefreshLayout mSwipeLayout;
	
    //优惠券列表访问服务后返回结果
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// GET_COUPON_LIST is sent only after parsing has filled couponSelectList. Redrawing
			// here shows the new coupons and ends the spinner started in initView or by a pull.
			switch(msg.what) {
			case GET_COUPON_LIST:
				couponSelectAdapter.notifyDataSetChanged();
				mSwipeLayout.setRefreshing(false);
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupon_select);

		initView();
		// initDatas runs before setAdapter, so the adapter is built with the couponId received
		// from the caller.
		initDatas();
		setAdapter();
		initEvent();
	}

	/**
	 * 初始化数据
	 */
	public void initView(){
		couponList = (ListView) findViewById(R.id.coupon_List);
		backBtn = (ImageButton)findViewById(R.id.coupon_select_back_btn);
		noUseBtn = (Button) findViewById(R.id.no_select_btn);
	
		//初始化加载动画
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.select_coupon_swipe_refresh);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		
		// Posted to the view's message queue, so the spinner is switched on after onCreate
		// returns; it stays on until the handler stops it.
		mSwipeLayout.post(new Runnable() {
			
			@Override
			public void run() {
				mSwipeLayout.setRefreshing(true);
			}
		});
	}

	/**
	 * 初始化监听事件
	 */
	public void initEvent(){
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// RESULT_OK without "selectCoupon" tells the caller no coupon is used.
		noUseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//不使用优惠券
				setResult(Activity.RESULT_OK, new Intent());
				finish();
			}
		});
	}

	/**
	 * 设置数据
	 */
	public void setAdapter(){
		couponSelectAdapter = new CouponSelectAdapter(CouponSelectActivity.this, R.layout.coupon_item,couponSelectList,couponList,selectCouponId);
		couponList.setAdapter(couponSelectAdapter);
		couponSelectAdapter.setCallbackEvent(CouponSelectActivity.this);
		couponList.setOnScrollListener(this);
	}
	
	/**
	 * 初始化显示数据
	 */
	public void initDatas(){
		selectCouponId = getIntent().getStringExtra("couponId");
		// A missing totalMoney reads as 0, and a zero total skips the request, leaving the list
		// empty.
		totalMoney = getIntent().getDoubleExtra("totalMoney", 0);//默认是0
		if(totalMoney != 0) {
			loadCouponListFromServer();
		}
	}

	/**
	 * 加载优惠券列表
	 */
	public void loadCouponListFromServer() {
		requestCallback = new RequestCallback(){
			@Override
			public void onSuccess(String content) {
				// Parsing runs inside the callback; the redraw is then handed to the UI thread
				// through the handler message.
				parseCouponListRespone(content);
				//访问服务后返回结果消息
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = GET_COUPON_LIST;
						handler.sendMessage(msg);
					}
				});
			}
			@Override
			public void onFail(String errorMessage) {
				LogUtils.v("fail", "getSelectCouponList fail.....");
			}
		};
		List<RequestParameter> paramters = new ArrayList<RequestParameter>();
		// The total is sent as its double string form, so 99 becomes "99.0".
		RequestParameter rp=new RequestParameter("totalMoney", String.valueOf(totalMoney));
		paramters.add(rp);
		RemoteService.getInstance().invoke(this, "getSelectCouponList",paramters, true, requestCallback);
	}

	/**
	 * 解析优惠券列表
	 * @param responseString
	 * @return
	 */
	public boolean parseCouponListRespone(String responseString){
		boolean isSuccess = true;
		// Returns false for an empty body or a non-zero "status". Otherwise coupons from the
		// "data" array are appended without replacing earlier entries, so a reload must clear the
		// list first. A body that fails to parse is only printed, and the method still returns
		// true.
		if(!TextUtils.isEmpty(responseString)){
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(responseString);
				int status = jsonObject.getInt("status");
				if(status == 0 ){
					if(jsonObject.getString("data")!=null && !jsonObject.getString("data").equals("")){
						JSONArray couponListJson = jsonObject.getJSONArray("data");
						for(int i=0;i<couponListJson.length();i++){
							JSONObject couponJson = couponListJson.getJSONObject(i);
							// Each array element is serialised back to text and mapped onto Coupon
							// by fastjson, which matches JSON keys to Coupon properties.
							Coupon coupon = JSON.parseObject(couponJson.toString(), Coupon.class);
							couponSelectList.add(coupon);
						}
					}
				}else{
					isSuccess = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			isSuccess = false;
		}
		return isSuccess;
	}

	@Override
	public void onClick(View view) {
		Object tag = view.getTag();
		switch(view.getId()){
		case R.id.coupon:
			// The tapped coupon view must carry its list position as an Integer tag. A missing
			// tag, or a position past the end of the list, is ignored.
			if(tag != null && tag instanceof Integer){
				int position=(Integer)tag;
				if(couponSelectList!=null && couponSelectList.size()>position){
					Coupon coupon=couponSelectList.get(position);
					selectCouponId=coupon.getId();
					couponSelectAdapter.notifyDataSetChanged();
					Intent data = new Intent();
					// Putting the Coupon in an extra needs it to be Serializable or Parcelable;
					// the caller reads it back under "selectCoupon".
					data.putExtra("selectCoupon", coupon);
					this.setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
			break;
		}
	}

	/**
	 * Callback method to be invoked when the list or grid has been scrolled. This will be
	 * called after the scroll has completed
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.itemCount=visibleItemCount;
		// For example, first visible row 3 with 5 rows visible gives lastIndex 3 + 5 - 1 = 7.
		lastIndex=firstVisibleItem+visibleItemCount-1;
	}

	/**
	 * Callback method to be invoked while the list view or grid view is being scrolled.
	 * */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int totalIndex=couponSelectAdapter.getCount()-1;
	}

	/**
	 * Show progress dialog to user.
	 */
	private void showProgressDialog(){
		// The dialog is created on the first call and reused on later ones.
		if(progressDialog==null){
			progressDialog=new ProgressDialog(this);
			progressDialog.setMessage("正在加载...");
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}

	/**
	 * 关闭提示框
	 */
	private void closeProgressDialog(){
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}

	@Override
	public void onRefresh() {
		// Cleared first because parsing appends; without this, each pull would list the coupons
		// again.
		couponSelectList.clear();
		loadCouponListFromServer();
	}
}
