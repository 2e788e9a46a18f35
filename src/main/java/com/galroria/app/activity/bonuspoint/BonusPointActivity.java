/*
 * Runs the points-mall screen. It fetches a sectioned payload and splits it into the member's
 * point balance, a coupon list and two product lists. These are shown in two list views and a grid
 * that support pull-to-refresh. Network callbacks parse results straight into the shared lists and
 * the vipBonusPoint field, then post a message to the activity's Handler, which rebuilds the
 * adapters on the UI thread. A separate balance-only request sets vipBonusPointUpdate, so the
 * handler redraws only when the balance changed. Row taps reach onClick with the view id and an
 * Integer position tag, and lead to confirmation dialogs, an order screen, a coupon exchange
 * request, product detail pages or login.
 */
package com.galroria.app.activity.bonuspoint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.talvalio.mrmzapp.R;
import cc.talvalio.mrmzapp.wxapi.WXEntryActivity;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.BaseActivity;
import com.galroria.app.activity.product.BonusPointProductDetailActivity;
import com.galroria.app.activity.product.ProductDetailActivity;
import com.galroria.app.adapter.BonusPointCouponAdapter;
import com.galroria.app.adapter.BonusPointExchangeBuyProductAdapter;
import com.galroria.app.adapter.BonusPointExchangeProductAdapter;
import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.custom.CustomGridView;
import com.galroria.app.custom.VerticalSwipeRefreshLayout;
import com.galroria.app.entity.BonusPointCoupon;
import com.galroria.app.entity.BonusPointExchangeProduct;
import com.galroria.app.entity.VipBonusPoint;
import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.ListViewUtil;
import com.galroria.app.util.LogUtils;
import com.galroria.app.util.ResourceUtils;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商城Activity
 * 
 */
public class BonusPointActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener {
	/**
	 * 获取积分商城数据
	 */
	private static final int GET_BONUS_POINT_COMPLETE = 1;
	/**
	 * 积分兑换成功后
	 */
	private static final int EXCHANGE_COUPON = 2;
	
	/**
	 * Posted after the balance-only request; the handler acts on it only while vipBonusPointUpdate
	 * is set.
	 */
	private static final int GET_VIP_BONUS_POINT = 3;

	private RelativeLayout bonusPointUseRuleRl;
	private LinearLayout bonusPointLl;
	private TextView bonusPointNumTv;
	private LinearLayout exchangeProductDescLl;
	private ListView exchangeCouponListView;
	private ListView exchangeBuyProductListView;
	private CustomGridView exchangeProductGridView;
	/**
	 * The three lists are only ever appended to by the parse methods, so every reload path
	 * (onRefresh, login change in onRestart) clears them first.
	 */
	private List<BonusPointCoupon> exchangeCouponList = new ArrayList<BonusPointCoupon>();
	private List<BonusPointExchangeProduct> exchangeBuyProductList = new ArrayList<BonusPointExchangeProduct>();
	private List<BonusPointExchangeProduct> exchangeProductList = new ArrayList<BonusPointExchangeProduct>();
	private RequestCallback requestCallback;
	private BonusPointCouponAdapter couponAdapter;
	/**
	 * Holds a BonusPointExchangeProductAdapter over exchangeProductList, shown in
	 * exchangeBuyProductListView; exchange_product_* taps in onClick index the same list.
	 */
	private BonusPointExchangeProductAdapter exchangeBuyProductAdapter;
	/**
	 * Holds a BonusPointExchangeBuyProductAdapter over exchangeBuyProductList, shown in the grid;
	 * exchange_buy_product_* taps in onClick index the same list.
	 */
	private BonusPointExchangeBuyProductAdapter exchangeProductAdapter;

	/**
	 * Null means no balance is known and is treated as logged out: the points text shows 0, coupon
	 * exchange opens login, and product taps go to the plain product page.
	 */
	private VipBonusPoint vipBonusPoint;
	private BonusPointExchangeProduct currentExchangeProduct;
	private BonusPointExchangeProduct currentExchangeBuyProduct;
	private BonusPointCoupon currentBonusPointCoupon;
	private SwipeRefreshLayout mSwipeLayout;
	
	/**
	 * Set by parseVipBonusPointNumResponse when the fetched balance is new or differs from the
	 * current one, and cleared by the handler once it has redrawn.
	 */
	private boolean vipBonusPointUpdate = false;
	

	/**
	 * Created without a Looper argument, so it binds to the thread constructing the activity, the
	 * main thread; every message here touches views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Runs on the thread that created the handler, reached through runOnUiThread. Besides
			// a failed load's onFail, this is the only place the pull-to-refresh spinner is turned off.
			case GET_BONUS_POINT_COMPLETE:
				mSwipeLayout.setRefreshing(false);
				// setAdpater runs before the notifyDataSetChanged calls, so those calls reach the
				// freshly built adapters that carry the current vipBonusPoint.
				setAdpater();
				// Redraws the balance, which a type-0 section in the payload may just have
				// replaced.
				setBonusPointUi(0);
				couponAdapter.notifyDataSetChanged();
				exchangeBuyProductAdapter.notifyDataSetChanged();
				exchangeProductAdapter.notifyDataSetChanged();
				break;
			case EXCHANGE_COUPON:
				Intent consumerRecordDetailIntent = new Intent(
						BonusPointActivity.this,
						BonusPointExchangeResultActivity.class);
				consumerRecordDetailIntent.putExtra("from", "exchangeCoupon");
				// No break: control falls into GET_VIP_BONUS_POINT, which redraws only if a
				// balance change was already flagged; this case does not itself request a new
				// balance.
				startActivity(consumerRecordDetailIntent);
				// 继续执行积分刷新
			case GET_VIP_BONUS_POINT:
				// Example: a stored balance of 300 and a fetched 300 leave the flag false, so
				// nothing is redrawn; 300 then 250 sets it and all three adapters are rebuilt.
				if (vipBonusPointUpdate) {
					setBonusPointUi(0);
					setAdpater();
					vipBonusPointUpdate = false;
					couponAdapter.notifyDataSetChanged();
					exchangeBuyProductAdapter.notifyDataSetChanged();
					exchangeProductAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; Android throws if a window feature
		// is requested after content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_bonus_point);
		// 得到布局里面的控件
		initView();
		// 设置控件事件
		initEvent();
		// 初始化界面数据
		initData();
		// 设置适配器
		setAdpater();

	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The balance is refetched on every return to this screen, so points spent on other
		// screens show up; the redraw happens only if the value changed.
		loadVipBonusPointFromServer();
		// The flag is global; it is reset here after the reload has been started, so later
		// restarts skip the full reload until the login state changes again.
		if (ResourceUtils.loginStatusChange) { // 登陆状态发生变化
			// 页面需要更新的内容
			vipBonusPoint = null;
			// Cleared before loading because the parse methods append; without this, coupon and
			// product rows would appear twice.
			exchangeCouponList.clear();
			exchangeBuyProductList.clear();
			exchangeProductList.clear();
			couponAdapter.notifyDataSetChanged();
			exchangeBuyProductAdapter.notifyDataSetChanged();
			exchangeProductAdapter.notifyDataSetChanged();
			loadBonusPointDataFromServer();
			ResourceUtils.loginStatusChange = false;
		}
	}

	public void initView() {
		bonusPointUseRuleRl = (RelativeLayout) this
				.findViewById(R.id.bonus_point_use_rule_layout);
		bonusPointLl = (LinearLayout) this
				.findViewById(R.id.my_bonus_point);
		bonusPointNumTv = (TextView) this
				.findViewById(R.id.bonus_point_num);
		exchangeProductDescLl = (LinearLayout) this
				.findViewById(R.id.exchange_product_desc);
		exchangeCouponListView = (ListView) this
				.findViewById(R.id.exchange_coupon_list);
		exchangeBuyProductListView = (ListView) this
				.findViewById(R.id.exchange_buy_product_list);
		exchangeProductGridView = (CustomGridView) this
				.findViewById(R.id.exchange_product_list);
		mSwipeLayout = (VerticalSwipeRefreshLayout) this
				.findViewById(R.id.bonus_point_swipe_refresh);
		// This activity's onRefresh clears the screen and refetches the mall data.
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_green_dark,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// Posted instead of called directly so the spinner is switched on once the layout is
		// attached; it stays on until the first mall load completes or fails.
		mSwipeLayout.post(new Runnable() {
			@Override
			public void run() {
				mSwipeLayout.setRefreshing(true);
			}
		});
	}

	public void initEvent() {
		bonusPointLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到积分记录页面
				Intent bonusPointRecordIntent = new Intent(
						BonusPointActivity.this,
						BonusPointRecordActivity.class);
				startActivity(bonusPointRecordIntent);
			}
		});

		bonusPointUseRuleRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog alertDialog = new AlertDialog.Builder(
						BonusPointActivity.this).create();

				// show() comes first, so the content set on the dialog's window afterwards
				// replaces the AlertDialog's default layout with the rules layout.
				alertDialog.show();

				Window dialogWindow = alertDialog.getWindow();
				dialogWindow.setContentView(R.layout.dialog_bonus_point_use_rule);
				dialogWindow.setGravity(Gravity.CENTER);
				// Looked up through the dialog window, not the activity, because the close view
				// lives in the dialog layout.
				TextView dialogClose = (TextView) dialogWindow
						.findViewById(R.id.dialog_close);
				dialogClose.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * consumerBonusPointNum is never read; the displayed number is vipBonusPoint's surplusscore,
	 * or 0 when no balance is known.
	 */
	public void setBonusPointUi(int consumerBonusPointNum) {
		if (vipBonusPoint!=null) {
			int currentBonusPoint = vipBonusPoint.getSurplusscore();
			bonusPointNumTv.setText(String.valueOf(currentBonusPoint));
		} else {
			bonusPointNumTv.setText(String.valueOf(0));
		}
	}

	/**
	 * Builds all three adapters anew on each call; vipBonusPoint is handed to both product
	 * adapters at construction, so rebuilding is how a new balance reaches them, and null is
	 * passed through as is.
	 */
	public void setAdpater() {

		couponAdapter = new BonusPointCouponAdapter(this,
				R.layout.bonus_point_coupon_item, exchangeCouponList,
				exchangeCouponListView);
		exchangeCouponListView.setAdapter(couponAdapter);
		couponAdapter.setCallbackEvent(this);
		// Run after the adapter is attached, as for the second list below; the grid gets no such
		// call.
		ListViewUtil.setListViewHeight(exchangeCouponListView);

		exchangeBuyProductAdapter = new BonusPointExchangeProductAdapter(this,
				R.layout.bonus_point_exchange_product_item,
				exchangeProductList, exchangeBuyProductListView,
				vipBonusPoint);
		exchangeBuyProductListView.setAdapter(exchangeBuyProductAdapter);
		exchangeBuyProductAdapter.setCallbackEvent(this);
		ListViewUtil.setListViewHeight(exchangeBuyProductListView);

		exchangeProductAdapter = new BonusPointExchangeBuyProductAdapter(this,
				R.layout.bonus_point_exchange_buy_product_item,
				exchangeBuyProductList, exchangeProductGridView,
				vipBonusPoint);
		exchangeProductGridView.setAdapter(exchangeProductAdapter);
		exchangeProductAdapter.setCallbackEvent(this);
		
		// The product description block is made visible on every rebuild, including the one in
		// onCreate before any data has arrived.
		exchangeProductDescLl.setVisibility(View.VISIBLE);

	}

	public void initData() {
		// 获取积分商城数据
		loadBonusPointDataFromServer();
	}
	
	/**
	 * 调用服务端接口，获取用户积分
	 */
	public void loadVipBonusPointFromServer () {
		// Overwrites the shared requestCallback field; this request uses the object passed to
		// invoke below.
		requestCallback = new RequestCallback() {
			
			@Override
			public void onSuccess(String content) {
				// Parsing happens before the hop to the UI thread, so vipBonusPoint and the update
				// flag are already set when the handler reads them.
				parseVipBonusPointNumResponse(content);
				runOnUiThread(new Runnable() {
					public void run() {
						// An uptime of 0 is already in the past, so the message is delivered
						// without delay.
						handler.sendEmptyMessageAtTime(GET_VIP_BONUS_POINT, 0);
					}
				});
			}
			
			@Override
			public void onFail(String errorMessage) {
				// A failed balance fetch only logs; the balance shown stays as it was.
				LogUtils.v("fail", "getVipBonusPoint fail.......");
			}
		};
		RemoteService.getInstance().invoke(this, "getVipBonusPoint", null, true, requestCallback);
	}
	
	/**
	 * 解析服务端接口，获取用户积分数据
	 */
	public boolean parseVipBonusPointNumResponse(final String response) {
		// Returns false for an empty response or a null data field; a nonzero status or a JSON
		// error leaves it true. loadVipBonusPointFromServer does not use the result.
		boolean parseResult = true;
		if (!TextUtils.isEmpty(response)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);
				int statusNum = jsonObject.getInt("status");
				if (statusNum == 0) {
					// Android's org.json returns a JSON null as the text "null", which this test
					// catches.
					if (jsonObject.getString("data") == null
							|| jsonObject.getString("data").equals("null")) {
						parseResult = false;
					} else {
						VipBonusPoint tempVipBonusPoint = JSON.parseObject(jsonObject.getString("data"), VipBonusPoint.class);
						// Only a changed value replaces the stored object, so an equal balance
						// keeps the old instance and leaves the flag as it was.
						if (vipBonusPoint != null) {
							if (tempVipBonusPoint.getSurplusscore() != vipBonusPoint.getSurplusscore()) {
								vipBonusPointUpdate = true;
								vipBonusPoint = tempVipBonusPoint;
							}
						} else {
							vipBonusPointUpdate = true;
							vipBonusPoint = tempVipBonusPoint;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			parseResult = false;
		}
		return parseResult;
	}

	/**
	 * 调用服务端接口，获取积分商城配置数据
	 */
	public void loadBonusPointDataFromServer() {
		// A missing member id is sent as an empty string instead of being left out.
		String vipId = VipInfoCache.getVipId();
		if (vipId == null || "".equals(vipId)) {
			vipId = "";
		}
		requestCallback = new RequestCallback() {

			@Override
			public void onSuccess(String content) {
				// The lists are filled here before the UI message is posted; the handler then
				// rebinds them.
				parseBonusPointResponse(content);
				runOnUiThread(new Runnable() {
					public void run() {
						handler.sendEmptyMessageAtTime(
								GET_BONUS_POINT_COMPLETE, 0);
					}
				});
			}

			@Override
			public void onFail(String errorMessage) {
				// The only step taken on failure; the lists keep whatever the caller left, which
				// after refresh or a login change is empty.
				mSwipeLayout.setRefreshing(false);
			}

		};
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		RequestParameter rp = new RequestParameter("vipId", vipId);
		parameters.add(rp);
		RemoteService.getInstance().invoke(this, "getBonusPointSection",
				parameters, false, requestCallback);
	}

	/**
	 * 解析服务端接口，获取积分商城配置数据
	 */
	public boolean parseBonusPointResponse(final String response) {
		// A nonzero status also returns false here. A JSONException in this loop stops the
		// remaining sections but keeps those already parsed and still returns true; the section
		// parsers catch their own JSONExceptions.
		boolean parseResult = true;
		if (!TextUtils.isEmpty(response)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);
				int statusNum = jsonObject.getInt("status");
				if (statusNum == 0) {
					if (jsonObject.getString("data") == null
							|| jsonObject.getString("data").equals("null")) {
						parseResult = false;
					} else {
						JSONArray bonusPointJsonArray = jsonObject
								.getJSONArray("data");
						for (int i = 0; i < bonusPointJsonArray.length(); i++) {
							// Each section names its type as a string, and types other than 0 to 3
							// are skipped. Example: sections of type "1" and "3" fill the coupon
							// list and exchangeBuyProductList and leave the balance untouched.
							String sectionType = bonusPointJsonArray.getJSONObject(i).getString("SectionType");
							switch (sectionType) {
								case "0":
									// Type 0 replaces vipBonusPoint outright and does not touch
									// vipBonusPointUpdate.
									parseVipBonusPointResponse(bonusPointJsonArray.getJSONObject(i));
									break;
								case "1":
									parseBonusPointCouponResponse(bonusPointJsonArray.getJSONObject(i));
									break;
								case "2":
									parseBonusPointExchangeProductResponse(bonusPointJsonArray.getJSONObject(i));
									break;
								case "3":
									parseBonusPointExchangeBuyProductResponse(bonusPointJsonArray.getJSONObject(i));
									break;
							}
						}
					}
				} else {
					parseResult = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			parseResult = false;
		}
		return parseResult;
	}

	public boolean parseVipBonusPointResponse(
			JSONObject vipBonusPointObjectSection) {
		try {
			// Only the first element of SectionData is read as the balance.
			if (vipBonusPointObjectSection.getString("SectionData") != null
					&& !vipBonusPointObjectSection.getString("SectionData")
							.equals("null")) {
				JSONArray vipBonusPointJsonArray = vipBonusPointObjectSection
						.getJSONArray("SectionData");
				JSONObject vipBonusPointJsonObject = vipBonusPointJsonArray
						.getJSONObject(0);
				vipBonusPoint = JSON.parseObject(vipBonusPointJsonObject.toString(), VipBonusPoint.class);
				// The balance is also written to default shared preferences under bonusPointNum.
				saveVipBonusPoint(vipBonusPoint.getSurplusscore());
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	public void saveVipBonusPoint(int surplusscore) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(
						TalvalioApplication.getContext()).edit();
		editor.putInt("bonusPointNum", surplusscore);
		// commit writes synchronously and its boolean result is not checked.
		editor.commit();
	}

	public boolean parseBonusPointCouponResponse(
			JSONObject couponJsonObjectSection) {
		try {
			if (couponJsonObjectSection.getString("SectionData") != null
					&& !couponJsonObjectSection.getString("SectionData")
							.equals("null")) {
				JSONArray couponJsonArray = couponJsonObjectSection
						.getJSONArray("SectionData");
				for (int i = 0; i < couponJsonArray.length(); i++) {
					JSONObject couponJsonObject = couponJsonArray
							.getJSONObject(i);
					// Each coupon is mapped by fastjson from its JSON text, so the fields follow
					// BonusPointCoupon's properties.
					BonusPointCoupon bonusPointCoupon = JSON.parseObject(couponJsonObject.toString(), BonusPointCoupon.class);
					exchangeCouponList.add(bonusPointCoupon);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	public void parseBonusPointExchangeBuyProductResponse(
			JSONObject productJsonObjectSection) {
		try {
			if (productJsonObjectSection.getString("SectionData") != null
					&& !productJsonObjectSection.getString("SectionData")
							.equals("null")) {
				JSONArray productScoreJsonArray = productJsonObjectSection
						.getJSONArray("SectionData");
				// Product sections wrap their items: only SectionData[0].ScoreProductList is read,
				// and a missing key ends just this section, keeping any items already added.
				JSONObject productScoreJsonObject = productScoreJsonArray
						.getJSONObject(0);
				JSONArray productJsonArray = productScoreJsonObject
						.getJSONArray("ScoreProductList");
				for (int i = 0; i < productJsonArray.length(); i++) {
					JSONObject productJsonObject = productJsonArray
							.getJSONObject(i);
					BonusPointExchangeProduct bonusPointExchangeProduct = JSON.parseObject(productJsonObject.toString(), BonusPointExchangeProduct.class);  
					// Type 3 items go to exchangeBuyProductList, the list shown in the grid.
					exchangeBuyProductList.add(bonusPointExchangeProduct);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void parseBonusPointExchangeProductResponse(
			JSONObject productJsonObjectSection) {
		try {
			if (productJsonObjectSection.getString("SectionData") != null
					&& !productJsonObjectSection.getString("SectionData")
							.equals("null")) {
				JSONArray productScoreJsonArray = productJsonObjectSection
						.getJSONArray("SectionData");
				JSONObject productScoreJsonObject = productScoreJsonArray
						.getJSONObject(0);
				JSONArray productJsonArray = productScoreJsonObject
						.getJSONArray("ScoreProductList");
				for (int i = 0; i < productJsonArray.length(); i++) {
					JSONObject productJsonObject = productJsonArray
							.getJSONObject(i);
					BonusPointExchangeProduct bonusPointExchangeProduct = JSON.parseObject(productJsonObject.toString(), BonusPointExchangeProduct.class);  
					// Type 2 items go to exchangeProductList, shown in exchangeBuyProductListView.
					exchangeProductList.add(bonusPointExchangeProduct);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用接口，兑换优惠券
	 * 
	 * @param couponJsonStr
	 *            优惠券JSON字符串
	 */
	public void exchangeCouponByJsonStr(String couponJsonStr) {
		requestCallback = new RequestCallback() {

			@Override
			public void onSuccess(String content) {
				// The exchange response goes through the mall parser, so any sections it carries
				// are appended to the shown lists and a type-0 section replaces the balance.
				boolean result = parseBonusPointResponse(content);
				// The result page opens whenever parseBonusPointResponse returns true, which is
				// a non-empty response with status 0 and a non-null "data", or one that is not JSON.
				if (result) {
					runOnUiThread(new Runnable() {
						public void run() {
							handler.sendEmptyMessageAtTime(EXCHANGE_COUPON, 0);
						}
					});
				}
			}

			@Override
			public void onFail(String errorMessage) {
			}
		};
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		// Carries the JSON text built in onClick, which holds only ScoreCouponId.
		RequestParameter rp = new RequestParameter("couponJsonStr",
				couponJsonStr);
		parameters.add(rp);
		RemoteService.getInstance().invoke(this, "exchangeCoupon", parameters,
				true, requestCallback);
	}

	/**
	 * Does nothing, with no message, if the product is null, no balance is known, or the balance
	 * is short. Example: balance 500 and ActNeedScore 300 shows the confirmation; ActNeedScore 600
	 * shows nothing.
	 */
	public void exchangeProduct(final BonusPointExchangeProduct bonusPointExchangeProduct) {
		// 判断是否可以兑换
		if (bonusPointExchangeProduct != null && vipBonusPoint != null && vipBonusPoint.getSurplusscore() >= bonusPointExchangeProduct.getActNeedScore()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LinearLayout layout = new LinearLayout(this);
			TextView messageTv = new TextView(this);
			// 70 is in dp and is scaled by the display density, so at density 2.0 the text view is
			// 140 px tall.
			messageTv.setHeight((int) (70 * getMetricsDensity()));
			messageTv.setText("您确定兑换吗");
			messageTv.setTextSize(18);
			ColorStateList color = getResources().getColorStateList(
					R.color.golden);
			if (color != null) {
				messageTv.setTextColor(color);
			}
			messageTv.setGravity(Gravity.CENTER);
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layout.addView(messageTv, params);
			builder.setView(layout);
			layout.setGravity(Gravity.CENTER);

			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent bonusPointOrderItent = new Intent(
									BonusPointActivity.this,
									BonusPointExchangeOrderActivity.class);
							bonusPointOrderItent.putExtra(
									"exchangeProduct",
									bonusPointExchangeProduct);
							// The order screen is opened for a single unit, so price, discounted
							// money and needed points are the product's one-item values.
							bonusPointOrderItent.putExtra(
									"totalAmount", 1);
							bonusPointOrderItent.putExtra(
									"totalPrice",
									bonusPointExchangeProduct
											.getPrice());
							bonusPointOrderItent.putExtra(
									"totalMoney",
									bonusPointExchangeProduct
											.getDiscountPrice());
							bonusPointOrderItent.putExtra(
									"needBonusPoint",
									bonusPointExchangeProduct
											.getActNeedScore());
							// The balance passed is the one read when the confirm button is
							// pressed, not the one checked before the dialog opened.
							bonusPointOrderItent.putExtra(
									"totalBonusPoint",
									vipBonusPoint
											.getSurplusscore());
							bonusPointOrderItent.putExtra(
									"stockAmount",
									bonusPointExchangeProduct
											.getStockAmount());
							startActivity(bonusPointOrderItent);
						}
					});
			Dialog dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	public void onClick(View view) {
		// The adapters receive this activity through setCallbackEvent; the view id picks the
		// action and the tag is the row index into the list that the id belongs to.
		Object tag = view.getTag();
		switch (view.getId()) {
		case R.id.exchange_product_pic:
			// exchange_product_* ids index exchangeProductList, the list in
			// exchangeBuyProductListView.
			if (tag != null && tag instanceof Integer) {
				int position = ((Integer) tag).intValue();
				BonusPointExchangeProduct bonusPointExchangeProduct = exchangeProductList
						.get(position);
				redirectProductDetail(bonusPointExchangeProduct);
			}
			break;
		case R.id.coupon_exchange_btn:
			if (tag != null && tag instanceof Integer) {
				final int position = ((Integer) tag).intValue();
				if (vipBonusPoint!=null) {
					// Example: balance 80 against a coupon score of 100 shows the
					// not-enough-points toast; balance 120 opens the confirmation.
					if (vipBonusPoint.getSurplusscore() < exchangeCouponList
							.get(position).getScore()) {
						Toast.makeText(this, "您的积分不足", Toast.LENGTH_SHORT)
								.show();
					} else {
						// 弹出提示面板
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						LinearLayout layout = new LinearLayout(this);
						TextView messageTv = new TextView(this);
						messageTv.setHeight((int) (70 * getMetricsDensity()));
						messageTv.setText("您确定兑换吗");
						messageTv.setTextSize(18);
						ColorStateList color = getResources()
								.getColorStateList(R.color.golden);
						if (color != null) {
							messageTv.setTextColor(color);
						}
						messageTv.setGravity(Gravity.CENTER);
						LayoutParams params = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						layout.addView(messageTv, params);
						builder.setView(layout);
						layout.setGravity(Gravity.CENTER);

						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										// 兑换优惠券
										BonusPointCoupon bonusPointCoupon = exchangeCouponList
												.get(position);
										if (bonusPointCoupon != null
												&& vipBonusPoint
														.getSurplusscore() >= bonusPointCoupon
														.getScore()) {
											currentBonusPointCoupon = bonusPointCoupon;
											JSONObject couponJsonStr = new JSONObject();
											try {
												// The request body is a JSON object whose only key
												// is ScoreCouponId.
												couponJsonStr
														.put("ScoreCouponId",
																exchangeCouponList
																		.get(position)
																		.getScoreCouponId());
												exchangeCouponByJsonStr(couponJsonStr
														.toString());
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								});
						Dialog dialog = builder.create();
						dialog.show();
					}
				} else { // 没有登陆的状态，弹出登陆页面
					// No balance counts as logged out, so the login screen opens with from set to
					// login.
					Intent loginIntent = new Intent(BonusPointActivity.this, WXEntryActivity.class);
					loginIntent.putExtra("from", "login");
					startActivity(loginIntent);
				}
			}
			break;
		// exchange_buy_product_* ids index exchangeBuyProductList, the list in the grid.
		case R.id.exchange_buy_product_pic:
			if (tag != null && tag instanceof Integer) {
				int position = ((Integer) tag).intValue();
				BonusPointExchangeProduct bonusPointExchangeProduct = exchangeBuyProductList
						.get(position);
				redirectProductDetail(bonusPointExchangeProduct);
			}
			break;
		case R.id.exchange_buy_product_btn:
			if (tag != null && tag instanceof Integer) {
				int position = ((Integer) tag).intValue();
				BonusPointExchangeProduct bonusPointExchangeProduct = exchangeBuyProductList
						.get(position);
				exchangeProduct(bonusPointExchangeProduct);
			}
			break;
		case R.id.exchange_product_btn:
			if (tag != null && tag instanceof Integer) {
				int position = ((Integer) tag).intValue();
				BonusPointExchangeProduct bonusPointExchangeProduct = exchangeProductList
						.get(position);
				exchangeProduct(bonusPointExchangeProduct);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Sends one analytics event with the coupon amount and a type label; types other than 1, 2 and
	 * 4 send the event without a type key.
	 */
	public void checkZhugeCouponByCoupon(BonusPointCoupon bonusPointCoupon) {
		JSONObject couponObjectJson = new JSONObject();
		try {
			couponObjectJson.put("优惠券金额", bonusPointCoupon.getCouponMoney());
			if (bonusPointCoupon.getCouponType() == 1) {
				couponObjectJson.put("优惠券类型", "现金券");
			} else if (bonusPointCoupon.getCouponType() == 2) {
				couponObjectJson.put("优惠券类型", "折扣券");
			} else if (bonusPointCoupon.getCouponType() == 4) {
				couponObjectJson.put("优惠券类型", "满减券");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ZhugeSDK.getInstance().track(getApplicationContext(), "优惠券兑换",
				couponObjectJson);
	}

	/**
	 * Example: balance 500 and ActNeedScore 300 opens the points detail page with the whole
	 * product; ActNeedScore 600, or no balance, opens the regular product page by productId.
	 */
	public void redirectProductDetail(BonusPointExchangeProduct product) {
		if (vipBonusPoint != null) {
			if (vipBonusPoint.getSurplusscore() >= product.getActNeedScore()) {
				Intent productDetailIntent = new Intent(
						BonusPointActivity.this,
						BonusPointProductDetailActivity.class);
				productDetailIntent.putExtra("productDetail", product);
				startActivity(productDetailIntent);
			} else {
				Intent productDetailIntent = new Intent(
						BonusPointActivity.this,
						ProductDetailActivity.class);
				productDetailIntent
						.putExtra("productId", product.getProductId());
				startActivity(productDetailIntent);
			}
		} else {
			Intent productDetailIntent = new Intent(
					BonusPointActivity.this, ProductDetailActivity.class);
			productDetailIntent.putExtra("productId", product.getProductId());
			startActivity(productDetailIntent);
		}
	}
	
	/**
	 * Returns the default display's logical density, the dp-to-pixel factor used for the dialog
	 * text height.
	 */
	private float getMetricsDensity () {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);   
		DisplayMetrics outMetrics = new DisplayMetrics();     
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.density;
	} 
	
	@Override
	public void onRefresh() {
		// Balance and lists are reset before reloading because parsing appends; the spinner
		// started by the swipe is stopped by the completion message or by onFail.
		vipBonusPoint = null;
		exchangeCouponList.clear();
		exchangeBuyProductList.clear();
		exchangeProductList.clear();
		couponAdapter.notifyDataSetChanged();
		exchangeBuyProductAdapter.notifyDataSetChanged();
		exchangeProductAdapter.notifyDataSetChanged();
		loadBonusPointDataFromServer();
	}
	
	
	@Override
    protected void onResume() {
        super.onResume();
        // The analytics SDK is initialised on every resume and flushed when the activity is
        // destroyed.
        ZhugeSDK.getInstance().init(getApplicationContext());
    }
	@Override
    protected void onDestroy() {
        super.onDestroy();
        ZhugeSDK.getInstance().flush(getApplicationContext());
	}

}
