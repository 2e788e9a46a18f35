/*
 * Shows the shopping cart: items come from the server in pages of 16 when the user is logged in,
 * or from the local ShopcartDao database otherwise, and the user can select items, change
 * quantities, delete items and go to checkout. shoppCartList backs the list adapter, and
 * selectShoppCart holds the chosen entries; calculateTotalMoney sums the selection and refreshes
 * the bottom bar. Server replies arrive in RequestCallback objects and hand UI work to
 * runOnUiThread and mHandler. REFRESH_COMPLETE redraws the list and then caps any amount above its
 * positive stock through a batch request. Quantity changes and deletions are announced with
 * "CHANGE_SHOPCART_AMOUNT" broadcasts, and a receiver for "CALCALUTE_TOTALMONEY" sets an item's
 * amount. The flags isReload, isRestart and isLasted, together with offsetNum, decide how each
 * fetched page is merged into the list.
 */
package com.galroria.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cc.talvalio.mrmzapp.R;
import cc.talvalio.mrmzapp.wxapi.WXEntryActivity;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.order.BuyOrderActivity;
import com.galroria.app.activity.product.ProductDetailActivity;
import com.galroria.app.adapter.ShopCartAdapter;
import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.db.ShopcartDao;
import com.galroria.app.entity.ShoppCart;
import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;
import com.galroria.app.util.SoftInputUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list, scroll, refresh and long-click listener interfaces itself, so rows, the
 * list and the swipe layout all report back into this one object and its shared fields.
 */
public class ShopCartActivity extends BaseActivity implements OnClickListener, OnScrollListener, OnRefreshListener,
		OnLongClickListener {

	/**
	 * Read from the launching intent in onCreate and may be null there; the value "no_tag"
	 * switches initView to the margin layout with a visible back button.
	 */
	private String from = "";

	private RelativeLayout shopCartRl;

	private ImageView checkAllImg;

	private TextView totalMoneyTv, addNumTv, reduceNumTv;

	private EditText editNumEd;

	private Button shopCartConfirmBtn;

	private RelativeLayout noDataShopcartRl;

	private Button lookMoreBtn;

	/**
	 * Mirrors the select-all icon; toggled by that icon, cleared when any item is unchecked, and
	 * set by isSelectAllProduct when every listed item is selected.
	 */
	private boolean isCheckAll = false;

	private ArrayList<String> shopCartDatas = new ArrayList<String>();

	private ListView shopCartListView;

	/**
	 * The same list instance is handed to ShopCartAdapter, so it is always changed in place with
	 * clear, addAll and remove rather than reassigned.
	 */
	private List<ShoppCart> shoppCartList = new ArrayList<ShoppCart>();

	/**
	 * Entries are taken from shoppCartList, and removals go through List.remove by object, so they
	 * rely on ShoppCart equality.
	 */
	private List<ShoppCart> selectShoppCart = new ArrayList<ShoppCart>();

	/**
	 * Updated on each onScroll as firstItem + itemCount - 1; for example, first visible 3 with 5
	 * visible gives 7.
	 */
	private int lastIndex = 0;

	private int itemCount = 0;

	private ShopCartAdapter shopCartAdapter;

	/**
	 * Recomputed from scratch by calculateTotalMoney and rounded there to two decimals; reset to
	 * zero on reload and when the app comes back with changed cart contents.
	 */
	private double totalMoney = 0d;

	private int totalAmount = 0;

	/**
	 * Keyed by product id; updateShopcartListData turns each value into an int with String.valueOf
	 * and Integer.parseInt.
	 */
	private Map<String, Object> productStockMap = new HashMap<String, Object>();

	private List<String> productIds = new ArrayList<String>();

	/**
	 * Each server method stores a new callback here before invoking, so the field only holds the
	 * most recent one; each request still receives its own instance.
	 */
	private RequestCallback requestCallback;

	private ShopcartDao shopcartDao = ShopcartDao.getShopcartDao(TalvalioApplication.getContext()); // 购物车本地数据库操作对象

	private boolean mIsViewIdle = true;

	/**
	 * Message codes handled by mHandler: REFRESH_COMPLETE after a load, and CHANGE_AMOUNT and
	 * BATCH_CHANGE_AMOUNT after amount updates, which carry a Bundle with "amount" and "type".
	 */
	private static final int REFRESH_COMPLETE = 0x1;

	private static final int CHANGE_AMOUNT = 0x2;

	private static final int BATCH_CHANGE_AMOUNT = 0x3;

	private ImageView backBtn;

	// 购物车数据是否有更新
	private boolean shoppcartUpdate = false;

	private boolean isReload = false; // 是否全部重新加载（在下拉刷新的时候需要全部重新加载）

	/**
	 * Set once the merged list reaches the server's "count"; while true, settling the scroll
	 * fetches no further pages.
	 */
	private boolean isLasted = false; // 当前加载数据是否是购物车最后的数据

	private SwipeRefreshLayout mSwipeLayout;

	/**
	 * Zero-based page index with a page size of 16: the next request uses offset offsetNum * 16.
	 */
	private int offsetNum = 0;

	private TextView shopCartEditTv;

	private boolean isEdit = false; // 是否为编辑页面

	/**
	 * Set in onRestart so the next server load fetches every page shown so far from offset 0 and
	 * replaces the list; cleared after that page is merged.
	 */
	private boolean isRestart = false;

	private ShopcartReceiver shopcartReceiver; // 计算总价的广播接收类

	/**
	 * Working value for the quantity dialog; the buttons and the text watcher change it, and
	 * commit sends it to changeShopcartAmountByEditNum.
	 */
	private int currentShopCartProductAmount = 0; // 当前输入的购物车里面商品的数量

	private int batchUpdateAmount = 0; // 批量更新购物车的总数量

	/**
	 * List position to capped amount; getUpdateShopcartAmountJson builds a new map on every call,
	 * so a map already handed to a pending batch request is not changed by a later call.
	 */
	private Map<Integer, Integer> batchUpdatePositionAndAmount = new HashMap<Integer, Integer>();

	/**
	 * Converts the dp sizes used here (45 for margins, 70 for the delete message height) to
	 * pixels.
	 */
	private float density;

	/**
	 * Null whenever no quantity dialog is open; dialogDismiss resets it.
	 */
	private Dialog shopcartDialog; // 修改购物车商品页面

	private RelativeLayout shopCartBottomRl;

	private TextView dialogCancleTv, dialogCommitTv;

	private ImageLoader baseImageLoader = ImageLoader.getInstance();

	// 使用DisplayImageOption.Builder()创建DisplayImageOptions
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	// 设置图片加入缓存，下次优先从缓存加载
			.cacheInMemory(true).cacheOnDisc(true).build();

	/**
	 * Order matters: density must be read before initView uses it for margins, the views must
	 * exist before listeners and the adapter are set, and the adapter must exist before loading,
	 * because a load ends in notifyDataSetChanged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.tab_shopcart);

		from = getIntent().getStringExtra("from");

		getMetricsDensity(); // 获取设备密度

		initView();

		initEvent();

		setAdpater();

		loadShopcartListData();
		// 注册MessageReceiver
		registerMessageReceiver();
	}

	/**
	 * Reloads when the user returns to this screen. If the default preferences hold the exact
	 * value "removeProductIds" under that key, the selection, totals and paging are reset and the
	 * flag is removed before loading. Otherwise offsetNum is kept, so the isRestart request
	 * refetches every page already shown.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		isRestart = true;
		String removeProductIds = PreferenceManager.getDefaultSharedPreferences(TalvalioApplication.getContext())
				.getString("removeProductIds", "");
		if (removeProductIds != null && "removeProductIds".equals(removeProductIds)) {
			selectShoppCart.clear();
			isCheckAll = false;
			totalMoney = 0d;
			isReload = false;
			offsetNum = 0;
			isLasted = false;
			removeSharedPref();
			loadShopcartListData();
		} else {
			isReload = false;
			isLasted = false;
			loadShopcartListData();
		}
	}

	/**
	 * 删除sharedPreference存的数据
	 */
	public void removeSharedPref() {
		// commit writes synchronously, so the flag is gone before the reload that follows it in
		// onRestart.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TalvalioApplication
				.getContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("removeProductIds");
		editor.commit();
	}

	/**
	 * 获取设备的密度
	 */
	private void getMetricsDensity() {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		// Scale factor from dp to px, for example 1.5, which makes 45 dp into 67 px after the int
		// cast.
		density = metrics.density; // 屏幕密度（0.75 / 1.0 / 1.5）
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		shopCartRl = (RelativeLayout) findViewById(R.id.shop_cart_rl);

		shopCartListView = (ListView) findViewById(R.id.list);

		shopCartBottomRl = (RelativeLayout) findViewById(R.id.shop_cart_bottom_rl);

		checkAllImg = (ImageView) findViewById(R.id.shopcart_check_all);

		totalMoneyTv = (TextView) findViewById(R.id.shopcart_total_money);

		shopCartConfirmBtn = (Button) findViewById(R.id.shopcart_settlement);

		noDataShopcartRl = (RelativeLayout) findViewById(R.id.shopcart_no_data);

		lookMoreBtn = (Button) findViewById(R.id.shopcart_look_more);

		shopCartEditTv = (TextView) findViewById(R.id.shopcart_edit);

		backBtn = (ImageView) findViewById(R.id.back_btn);

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		// With "no_tag", the swipe layout gets new wrap-content params with 45 dp top and bottom
		// margins, the bottom bar loses its margins, and the back button is shown.
		if (from != null && from.equals("no_tag")) {
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, (int) (45 * density), 0, (int) (45 * density));
			mSwipeLayout.setLayoutParams(params);

			MarginLayoutParams params1 = (MarginLayoutParams) shopCartBottomRl.getLayoutParams();
			params1.setMargins(0, 0, 0, 0);
			shopCartBottomRl.setLayoutParams(params1);

			backBtn.setVisibility(View.VISIBLE);
		}

		if (VipInfoCache.isLogin()) {
			// Posted so that setRefreshing runs after the layout has been attached and measured,
			// which lets the spinner appear during the first server load.
			mSwipeLayout.post(new Runnable() {
				@Override
				public void run() {
					mSwipeLayout.setRefreshing(true);
				}
			});
		}
	}

	/**
	 * 控制购物车数据的加载
	 */
	private void loadShopcartListData() {
		// Logged-in users read the server cart, and everyone else reads the local database; both
		// paths end by posting REFRESH_COMPLETE, except on a server failure.
		if (VipInfoCache.isLogin()) {
			loadShopcartListFromServer();
		} else {
			loadShopcartFromLocal();
		}
	}

	/**
	 * 从本地获取购物车列表存入shoppCartList
	 */
	public void loadShopcartFromLocal() {
		// The database is reread only when its row count differs from the list size. An amount
		// edit keeps the count, so it does not trigger a reread, and selectAll runs twice when the
		// sizes differ.
		if (shoppCartList.size() != shopcartDao.selectAll().size()) { // 对比集合的长度，不同则重新读取购物车
			shoppCartList.clear();
			shoppCartList.addAll(shopcartDao.selectAll()); // 获取所有购物车商品
			// Reapplies the previous selection to the freshly read objects by product id.
			setSelectShopcart(selectShoppCart);
		}

		// 购物车列表长度为0的时候显示空购物车页面
		if (shoppCartList.size() == 0) {
			noDataShopcartRl.setVisibility(View.VISIBLE);
			mSwipeLayout.setVisibility(View.GONE);
			mSwipeLayout.setRefreshing(false);
			mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 0);
		} else if (shoppCartList.size() > 0) {// 购物车不为空的时候更新購物车
			noDataShopcartRl.setVisibility(View.GONE);
			mSwipeLayout.setVisibility(View.VISIBLE);
			mSwipeLayout.setRefreshing(false);
			mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 0);
		}
	}

	/**
	 * Shows the empty-cart view when the list is empty and the list otherwise, writes the total
	 * with a currency sign, and marks the settle button black only when both the money total and
	 * the unit total are positive.
	 */
	private void updateCheckShopCartUI() {
		if (shoppCartList != null && shoppCartList.size() == 0) {
			noDataShopcartRl.setVisibility(View.VISIBLE);
			mSwipeLayout.setVisibility(View.GONE);
		} else {
			noDataShopcartRl.setVisibility(View.GONE);
			mSwipeLayout.setVisibility(View.VISIBLE);
		}
		totalMoneyTv.setText("\uffe5 " + totalMoney);// 总价更新到UI

		if (totalMoney > 0 && totalAmount > 0) {
			shopCartConfirmBtn.setBackgroundColor(Color.BLACK);
		} else {
			shopCartConfirmBtn.setBackgroundColor(getResources().getColor(R.color.gray1));
		}

		if (isCheckAll) {// 当是全选的时候
			checkAllImg.setImageResource(R.drawable.common_icon_check);
		} else {
			checkAllImg.setImageResource(R.drawable.common_icon_no_check);
		}

	}

	/**
	 * 更新编辑状态下的页面ui
	 */
	public void updateEditUi() {
		// Flips the edit flag on every item so the adapter can draw edit controls, and switches
		// the label between done and edit.
		if (isEdit) {
			shopCartEditTv.setText("完成");
			for (int i = 0; i < shoppCartList.size(); i++) {
				shoppCartList.get(i).setEdit(true);
			}
			shopCartAdapter.notifyDataSetChanged();
		} else {
			shopCartEditTv.setText("编辑");
			for (int i = 0; i < shoppCartList.size(); i++) {
				shoppCartList.get(i).setEdit(false);
			}
			shopCartAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载购物车列表
	 */
	public void loadShopcartListFromServer() {
		String vipId = VipInfoCache.getVipId();
		// With an empty or null vip id nothing is sent and no REFRESH_COMPLETE follows.
		if (vipId != null && !vipId.equals("")) {

			requestCallback = new RequestCallback() {
				@Override
				public void onSuccess(String content) {
					// Merges the page into shoppCartList first, then posts REFRESH_COMPLETE
					// through runOnUiThread; on failure only a log line is written and no
					// REFRESH_COMPLETE is posted.
					parseShopcartRespone(content);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 0);
						}
					});
					// 获取购物车刷新消息
				}

				@Override
				public void onFail(String errorMessage) {
					LogUtils.v("fail", "getShopcartList fail ....");
				}
			};
			List<RequestParameter> parameters = new ArrayList<RequestParameter>();
			RequestParameter rq = null, rq1 = null;

			// Paging example: with offsetNum 2, a normal request sends offset 32 and limit 16,
			// while a restart sends offset 0 and limit 48 to rebuild all three pages at once.
			if (isRestart) {
				rq = new RequestParameter("offset", String.valueOf(0));
				rq1 = new RequestParameter("limit", String.valueOf((offsetNum + 1) * 16));
			} else {
				rq = new RequestParameter("offset", String.valueOf(offsetNum * 16));
				rq1 = new RequestParameter("limit", String.valueOf(16));
			}
			parameters.add(rq);
			parameters.add(rq1);
			RemoteService.getInstance().invoke(this, "getShopcartList", parameters, true, requestCallback);

		}
	}

	/**
	 * Returns false only for an empty response; any other response, including a non-zero status or
	 * a JSON error, returns true. Items are built from the "data" array with fastjson.
	 */
	public boolean parseShopcartRespone(String response) {
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 0) { // 获取购物车列表成功
					JSONArray shopCartListJson = jsonObject.getJSONArray("data");
					List<ShoppCart> tempShoppList = new ArrayList<ShoppCart>();
					// An empty array has the text "[]", so it passes this check and simply adds no
					// items.
					if (jsonObject.getString("data") != null && !jsonObject.getString("data").equals("")) {
						for (int i = 0; i < shopCartListJson.length(); i++) {
							ShoppCart shoppCart = JSON.parseObject(shopCartListJson.getJSONObject(i).toString(),
									ShoppCart.class);
							tempShoppList.add(shoppCart);
						}
						// Pull-to-refresh replaces the whole list, drops the selection and resets
						// the paging flags; isLasted is not computed from "count" here and stays
						// false until a later append.
						if (isReload) { // 出现在下拉刷新的时候
							shoppcartUpdate = true; // 表示购物车数据有更新，更新shoppCartList
							shoppCartList.clear();
							selectShoppCart.clear();
							shoppCartList.addAll(tempShoppList);
							isReload = false;
							isCheckAll = false;
							totalMoney = 0d;
							offsetNum = 0;
							isLasted = false;
						} else if (!isReload) { // 上拉刷新
							// For a normal page the items are appended. After a restart the list
							// is first emptied, because that request starts from offset 0, and the
							// earlier selection is mapped onto the new objects.
							if (isRestart) { // 返回重新加载购物车列表
								shoppCartList.clear();
							}
							shoppcartUpdate = true; // 表示购物车数据有更新，更新shoppCartList
							shoppCartList.addAll(tempShoppList);
							if (isRestart) { // 返回重新加载购物车列表
								setSelectShopcart(selectShoppCart);
								isRestart = false;
							}

							// Example: with count 20, pages of 16 and 4 bring the size to 20, so
							// isLasted becomes true and scrolling stops requesting more.
							if (shoppCartList.size() >= jsonObject.getInt("count")) {
								isLasted = true;
							}
						}

						return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	public boolean isExitSelectShoppCart(List<ShoppCart> selectShoppCartList) {
		return false;
	}

	/**
	 * 写入选中的购物车商品，同步选中状态
	 * 
	 * @param selectShoppCartList
	 *            之前选中的购物车商品
	 */
	public void setSelectShopcart(List<ShoppCart> selectShoppCartList) {
		List<ShoppCart> tempSelectShopcartList = new ArrayList<ShoppCart>();
		if (shoppCartList.size() > 0 && selectShoppCartList.size() > 0) {
			for (int i = 0; i < shoppCartList.size(); i++) {
				for (int j = 0; j < selectShoppCartList.size(); j++) {
					if (shoppCartList.get(i).getProductId().equals(selectShoppCartList.get(j).getProductId())) {
						shoppCartList.get(i).setSelect(true);
						tempSelectShopcartList.add(shoppCartList.get(i));
					}
				}
			}
		}
		if (selectShoppCart.size() >= tempSelectShopcartList.size()) {
			selectShoppCart.clear();
			selectShoppCart.addAll(tempSelectShopcartList);
			calculateTotalMoney();
		}

	}

	/**
	 * 生成购物车数量超出库存量的商品的批量修改数量json
	 */
	public String getUpdateShopcartAmountJson() {
		JSONArray shopCartArray = new JSONArray();
		batchUpdatePositionAndAmount = new HashMap<Integer, Integer>();
		batchUpdateAmount = 0;
		for (int i = 0, len = shoppCartList.size(); i < len; i++) {
			ShoppCart shoppCart = shoppCartList.get(i);
			if (shoppCart.getAmount() > shoppCart.getStockAmount() && shoppCart.getStockAmount() > 0) {
				JSONObject shopCartJson = new JSONObject();
				try {
					shopCartJson.put("ShoppingCartId", shoppCart.getId());
					shopCartJson.put("Amount", shoppCart.getStockAmount());
					shopCartArray.put(shopCartJson);
					batchUpdatePositionAndAmount.put(i, shoppCart.getStockAmount());
					batchUpdateAmount += shoppCart.getAmount() - shoppCart.getStockAmount();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		return shopCartArray.toString();
	}

	// 解析商品库存量
	public boolean parseGetProductStockRespone(String response) {
		boolean empty = TextUtils.isEmpty(response);

		try {
			if (!empty) {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 0) { // 获取商品库存成功
					JSONObject productStockJson = jsonObject.getJSONObject("data");
					for (int i = 0; i < shoppCartList.size(); i++) {
						shoppCartList.get(i).setStockAmount(productStockJson.getInt(shoppCartList.get(i).getProductId()));
					}
					return true;
				}
			}
			return false;
		} catch (JSONException e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * 加载完购物车数据之后，将已有的购物车数据的进行库存量的更新
	 */
	public void updateShopcartListData() {
		// Every item scans every map entry and takes the stock of the entry whose key equals its
		// product id; items without an entry keep their stock.
		for (int i = 0; i < shoppCartList.size(); i++) {
			ShoppCart shopcart = shoppCartList.get(i);
			for (Entry<String, Object> entry : productStockMap.entrySet()) {
				if (shopcart.getProductId().equals(entry.getKey())) {
					shopcart.setStockAmount(Integer.parseInt(String.valueOf(entry.getValue())));

				}

			}
		}

		shopCartAdapter.notifyDataSetChanged();
	}

	/**
	 * True only when the reply parses and "status" is 0; used for amount changes and deletions
	 * alike.
	 */
	public boolean parseChangeAmountResponse(String response) {
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 0) { // 操作成功
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 设置购物车列表的适配器
	 */
	public void setAdpater() {
		// The adapter receives this activity through setCallbackEvent, and row views tagged with
		// their list position are handled in onClick and onLongClick below.
		shopCartAdapter = new ShopCartAdapter(this, R.layout.shopcart_item, shoppCartList, shopCartListView);
		shopCartListView.setAdapter(shopCartAdapter);
		shopCartAdapter.setCallbackEvent(this);

		shopCartListView.setOnScrollListener(this);// 设置滑动事件监听
		shopCartListView.setVerticalScrollBarEnabled(false); // 去除滚动条
	}

	/**
	 * 监听购物车页面所有的事件
	 * 
	 */
	private void initEvent() {

		// 返回键事件
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 全选的点击事件
		checkAllImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select-all marks and collects only items with stock above 0, so out-of-stock
				// items stay unchecked; deselecting clears the flag on every item.
				isCheckAll = !isCheckAll;
				if (isCheckAll) {// 当是全选的时候
					selectShoppCart.clear();
					checkAllImg.setImageResource(R.drawable.common_icon_check);
					for (int i = 0; i < shoppCartList.size(); i++) {// 设置所有有库存的商品为选中状态
						ShoppCart shoppCart = shoppCartList.get(i);
						if (shoppCart.getStockAmount() > 0) {
							shoppCart.setSelect(true);
							selectShoppCart.add(shoppCart);
						}
					}
					calculateTotalMoney(); // 更新总价格
				} else {
					checkAllImg.setImageResource(R.drawable.common_icon_no_check);
					for (int i = 0; i < shoppCartList.size(); i++) {// 设置所有商品为未选中状态
						ShoppCart shoppCart = shoppCartList.get(i);
						shoppCart.setSelect(false);
					}
					selectShoppCart.clear();
					calculateTotalMoney(); // 更新总价格
				}
				shopCartAdapter.notifyDataSetChanged(); // 刷新UI
			}
		});

		// 去结算事件
		shopCartConfirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checkout needs a login and a non-empty selection; the selection and both totals
				// go to BuyOrderActivity and are also sent as an analytics event. Without a login
				// the login screen opens with from "login", and a logged-in user with nothing
				// selected gets no response.
				if (VipInfoCache.isLogin()) { // 判断是否已经登录
					if (selectShoppCart.size() > 0) { // 判断是否有选中商品
						Intent buyOrderIntent = new Intent(ShopCartActivity.this, BuyOrderActivity.class);
						buyOrderIntent.putParcelableArrayListExtra("buyProductList",
								(ArrayList<? extends Parcelable>) selectShoppCart);
						buyOrderIntent.putExtra("totalMoney", totalMoney);
						buyOrderIntent.putExtra("totalAmount", totalAmount);
						startActivity(buyOrderIntent);

						try {
							JSONObject shopcartjson = new JSONObject();
							shopcartjson.put("商品金额", totalMoney);
							shopcartjson.put("商品数量", totalAmount);

							ZhugeSDK.getInstance().track(getApplicationContext(), "购物车结算", shopcartjson);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					Intent intent = new Intent(ShopCartActivity.this, WXEntryActivity.class);
					intent.putExtra("from", "login");
					ShopCartActivity.this.startActivity(intent);
				}
			}
		});

		// 广播切换购物车和主页面tab
		lookMoreBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only sends the broadcast; whatever hosts the tabs must listen for this action to
				// switch away from the cart.
				Intent broadCastIntent = new Intent("SET_SHOPCART_TABHOST");
				sendBroadcast(broadCastIntent);
			}
		});

		// 修改购物车页面按钮事件
		shopCartEditTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isEdit = !isEdit;
				updateEditUi();
			}
		});
	}

	/**
	 * 计算选中的总价，并更新UI
	 */
	private void calculateTotalMoney() {
		totalMoney = 0.0d;
		totalAmount = 0;
		for (int i = 0; i < selectShoppCart.size(); i++) {
			ShoppCart shoppCart = selectShoppCart.get(i);
			if (shoppCart.isSelect()) {
				totalMoney += shoppCart.getDiscountPrice() * shoppCart.getAmount(); // 通过选中商品的数量和其价格计算总价格
				totalAmount += shoppCart.getAmount();
			}
		}

		totalMoney = Math.round(totalMoney * 100) / 100.0d;
		updateCheckShopCartUI(); // 更新总价格
	}

	// 判断商品是否已经全选
	public boolean isSelectAllProduct() {
		boolean success = false;
		// 选中的商品和购物车的商品是全部相同（购物车里的所有商品全部选中）
		if (selectShoppCart.size() == shoppCartList.size() && selectShoppCart.containsAll(shoppCartList)) {
			isCheckAll = true;
			success = true;
		}

		return success;
	}

	/**
	 * Each case reads the row position from the view's tag and ignores views whose tag is not an
	 * Integer.
	 */
	@Override
	public void onClick(View view) {

		final Object tag = view.getTag();
		switch (view.getId()) {
		case R.id.shopcart_select:// 点击选择商品
			if (tag != null && tag instanceof Integer) {
				int position = (Integer) tag;
				if (shoppCartList != null && shoppCartList.size() > position) {

					ShoppCart shoppCart = shoppCartList.get(position);
					boolean status = shoppCart.isSelect();

					// The row flag flips even for an item without stock, but such an item is not
					// added to the selection, so it is not counted in the totals.
					shoppCartList.get(position).setSelect(!status); // 设置是否勾选状态
					if (status) { // 取消勾选状态
						selectShoppCart.remove(shoppCart);
						isCheckAll = false;
						checkAllImg.setImageResource(R.drawable.common_icon_no_check);
						calculateTotalMoney();
					} else {
						if (shoppCart.getStockAmount() > 0) {
							selectShoppCart.add(shoppCart);// 有库存的商品才加入选中列表
						}
						if (isSelectAllProduct()) { // 全部选中时显示全选状态
							checkAllImg.setImageResource(R.drawable.common_icon_check);
						}

						calculateTotalMoney(); // 添加选中的商品到总价格里
					}
					shopCartAdapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.shoppcart_product_info: // 点击进入商品详情
			if (tag != null && tag instanceof Integer) {
				int position = (Integer) tag;
				ShoppCart shoppCart = new ShoppCart();
				shoppCart = shoppCartList.get(position);
				Intent intent = new Intent(this, ProductDetailActivity.class);
				intent.putExtra("productId", shoppCart.getProductId());
				startActivity(intent);
			}
			break;
		// Amounts never go below 1: at 1, the reduce button does nothing.
		case R.id.shopcart_num_reduce:// 减少购物车商品数量
			if (tag != null && tag instanceof Integer) {
				int position = (Integer) tag;
				if (shoppCartList != null && shoppCartList.size() > position) {
					ShoppCart shoppCart = shoppCartList.get(position);
					int productAmount = shoppCart.getAmount() - 1;
					if (productAmount > 0)
						changeShopCartProductAmount(position, productAmount);
				}
			}
			break;
		case R.id.shopcart_delete: // 点击删除购物车中的商品
			if (tag != null && tag instanceof Integer) {
				final int position = (Integer) tag;
				removeShoppcartByPosition(position);
			}
			break;

		// The dialog is created and shown first, then its views are bound, listeners wired and the
		// text filled. Filling the text after the watcher exists fires it, but the number equals
		// the stored amount, so nothing changes. With an out-of-range position the text stays
		// empty and the working amount keeps its previous value.
		case R.id.shopcart_product_num:
			if (tag != null && tag instanceof Integer) {
				final int position = (Integer) tag;
				ShoppCart shopCart = null;
				if (shoppCartList != null && shoppCartList.size() > position) {
					shopCart = shoppCartList.get(position);
					currentShopCartProductAmount = shopCart.getAmount();
				}

				LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
				View shopcartDialogView = inflater.inflate(R.layout.dialog_shopcart_edit_num, null);

				createDialogByView(shopcartDialogView);
				initShopcartDialogView(shopcartDialogView);
				initShopcartDialogEvent(position);
				initShopcartDialogDataByEntity(shopCart);

			}
			break;
		case R.id.shopcart_num_add: // 增加购物车商品数量
			if (tag != null && tag instanceof Integer) {
				int position = (Integer) tag;

				if (shoppCartList != null && shoppCartList.size() > position) {
					ShoppCart shoppCart = shoppCartList.get(position);
					int productAmount = shoppCart.getAmount() + 1;
					// Refuses to go above stock and shows the limit; this break leaves the switch
					// without changing the amount.
					if (productAmount > shoppCart.getStockAmount()) {
						Toast.makeText(this, "此商品最大购买数为" + shoppCart.getStockAmount() + ",已超过最大购买数！",
								Toast.LENGTH_SHORT).show();
						break;
					}
					changeShopCartProductAmount(position, productAmount);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化控件
	 */
	public void initShopcartDialogView(View shopcartDialogView) {
		reduceNumTv = (TextView) shopcartDialogView.findViewById(R.id.dialog_shopcart_num_reduce);
		addNumTv = (TextView) shopcartDialogView.findViewById(R.id.dialog_shopcart_num_add);
		editNumEd = (EditText) shopcartDialogView.findViewById(R.id.dialog_shopcart_product_num);
		dialogCancleTv = (TextView) shopcartDialogView.findViewById(R.id.shopcart_dialog_cancle);
		dialogCommitTv = (TextView) shopcartDialogView.findViewById(R.id.shopcart_dialog_commit);
	}

	/**
	 * 初始化修改购物车商品数量对话框的监听事件
	 * 
	 * @param position
	 */
	public void initShopcartDialogEvent(final int position) {
		// 减少按钮的监听事件
		reduceNumTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog's reduce button stops at 1.
				if (currentShopCartProductAmount > 1) {
					currentShopCartProductAmount = currentShopCartProductAmount - 1;
					editNumEd.setText(String.valueOf(currentShopCartProductAmount));
					editNumEd.setSelection(String.valueOf(currentShopCartProductAmount).length());
				}
			}
		});

		// 增加按钮的监听事件
		addNumTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog's add button has no cap of its own; setting the text fires the
				// watcher, which clamps to stock. Example: stock 4 at 4, add gives 5, the watcher
				// resets the value to 4 and rewrites the text, and that rewrite passes without
				// change.
				currentShopCartProductAmount = currentShopCartProductAmount + 1;
				editNumEd.setText(String.valueOf(currentShopCartProductAmount));
				editNumEd.setSelection(String.valueOf(currentShopCartProductAmount).length());
			}
		});

		// 编辑框输入事件监听
		editNumEd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String editNumStr = s.toString();
				if (editNumStr != null && !"".equals(editNumStr)) {
					int editNum = Integer.valueOf(editNumStr);
					// 获取当前购物车商品及其库存量
					ShoppCart shoppCart = shoppCartList.get(position);
					// The working amount is only updated when the typed number is positive and
					// differs from the stored amount. With stock 0, any entry is clamped to 0,
					// which commit then ignores.
					if (editNum > 0 && editNum != shoppCart.getAmount()) {// 当输入数字不为0时
						if (editNum > shoppCart.getStockAmount()) {
							currentShopCartProductAmount = shoppCart.getStockAmount();
							editNumEd.setText(String.valueOf(currentShopCartProductAmount));
							editNumEd.setSelection(String.valueOf(currentShopCartProductAmount).length());
							Toast.makeText(ShopCartActivity.this, "最大购买数量" + currentShopCartProductAmount + "个", Toast.LENGTH_SHORT).show();
						} else {
							currentShopCartProductAmount = editNum;
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 对话框取消事件
		dialogCancleTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDismiss();
				currentShopCartProductAmount = 0;

			}
		});
		// 对话框提交事件
		dialogCommitTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before applying so the keyboard is hidden by the dismiss listener
				// before the amount request starts.
				dialogDismiss();
				changeShopcartAmountByEditNum(currentShopCartProductAmount, position);
			}
		});

	}

	// 如果对话框显示就关闭并取消对话框对象的引用
	public void dialogDismiss() {
		// Clearing the reference makes isDialogShowing false until another dialog is created.
		if (isDialogShowing()) {
			shopcartDialog.dismiss();
			shopcartDialog = null;
		}
	}

	// 判断对话框是否显示
	public boolean isDialogShowing() {
		return shopcartDialog != null && shopcartDialog.isShowing();
	}

	/**
	 * 根据购物车实体对象来对对话框的控件的值进行设置
	 */
	public void initShopcartDialogDataByEntity(ShoppCart shopcart) {
		if (shopcart != null) {
			editNumEd.setText(String.valueOf(shopcart.getAmount())); // 购物车输入框显示购物车商品数量
			editNumEd.setSelection(String.valueOf(shopcart.getAmount()).length());
		}
	}

	/**
	 * 根据传递的视图对象进行初始化对话框
	 * 
	 * @param shopcartDialogView
	 */
	public void createDialogByView(View shopcartDialogView) {
		// Touching outside does not close the dialog; the show and dismiss listeners open and
		// close the soft keyboard around it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(shopcartDialogView);
		shopcartDialog = builder.create();
		shopcartDialog.setCanceledOnTouchOutside(false);// 点击空白区域不消失
		shopcartDialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				SoftInputUtils.showSoftInput(ShopCartActivity.this);
			}
		});

		shopcartDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				SoftInputUtils.hideSoftInput(ShopCartActivity.this);
			}
		});
		shopcartDialog.show();
	}

	/**
	 * 根据输入框填写的数值来判断是否对商品数量进行修改
	 * 
	 * @param currentShopcartNum
	 *            输入数值商品数量
	 * @param position
	 */
	public void changeShopcartAmountByEditNum(int currentShopcartNum, int position) {
		// Ignores zero and unchanged values and clamps to stock; example: input 7 with stock 5 and
		// amount 2 changes the amount to 5.
		if (shoppCartList != null && shoppCartList.size() > position) {
			ShoppCart shoppCart = shoppCartList.get(position);
			if (currentShopcartNum > 0 && currentShopcartNum != shoppCart.getAmount()) {// 当输入数字不为0时,并且当前购物车商品数量不等用输入的商品数量值
				changeShopCartProductAmount(position, currentShopcartNum > shoppCart.getStockAmount() ? shoppCart.getStockAmount() : currentShopcartNum);
			}
		}
	}

	@Override
	public boolean onLongClick(View view) {
		final Object tag = view.getTag();
		switch (view.getId()) {
		case R.id.shoppcart_product_info: // 删除购物车中的商品
			if (tag != null && tag instanceof Integer) {
				final int position = (Integer) tag;
				removeShoppcartByPosition(position);
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 删除购物车中的商品
	 * 
	 * @param position
	 *            当前删除的商品在列表中的位置
	 */
	public void removeShoppcartByPosition(final int position) {

		// Builds the confirmation dialog by hand: a centred red message, 70 dp tall, with delete
		// and cancel buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout layout = new LinearLayout(this);
		TextView messageTv = new TextView(this);
		messageTv.setHeight((int) (70 * density));
		messageTv.setText("您确定要删除此商品吗？");
		messageTv.setTextSize(18f);
		ColorStateList color = this.getResources().getColorStateList(R.color.red);
		if (color != null)
			messageTv.setTextColor(color);
		messageTv.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layout.addView(messageTv, params);
		builder.setView(layout);
		layout.setGravity(Gravity.CENTER);
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Logged in, the cart id is sent in "CartIdList", and the list is updated only
				// after the server confirms. Offline, the row is deleted by id, and the list,
				// totals and a reduce broadcast change only when exactly one row was removed.
				if (VipInfoCache.isLogin()) { // 判断是否已经登录
					try {
						JSONObject shoppCartJson = new JSONObject();
						JSONArray shoppCartIdList = new JSONArray();
						shoppCartIdList.put(shoppCartList.get(position).getId()); // 获取当前点击的购物车产品id
						shoppCartJson.put("CartIdList", shoppCartIdList);
						removeShoppCartProduct(shoppCartJson.toString(), position);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {

					ShoppCart currentShoppCart = shoppCartList.get(position);
					// 执行数据库删除执行
					if (shopcartDao.delete(currentShoppCart.getId()) == 1) {
						selectShoppCart.remove(currentShoppCart);
						shoppCartList.remove(position);
						shopCartAdapter.notifyDataSetChanged();
						calculateTotalMoney();
						Intent broadCastIntent = new Intent("CHANGE_SHOPCART_AMOUNT");
						broadCastIntent.putExtra("amount", currentShoppCart.getAmount());
						broadCastIntent.putExtra("type", "reduce");
						sendBroadcast(broadCastIntent);
					}
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.create().show();

	}

	/**
	 * 改变购物车中商品的数量
	 * 
	 * @param position
	 * @param currentShopCartProductAmount
	 */
	public void changeShopCartProductAmount(final int position, int currentShopCartProductAmount) {
		// The parameter shadows the field of the same name, and this method does not touch the
		// field.
		if (shoppCartList != null && shoppCartList.size() > position) {

			String type = "add";// 广播处理方法类型
			int changeAmount = 0; // 改变购物车商品数量

			ShoppCart shoppCart = shoppCartList.get(position);// 获取当前操作商品

			// Works out the direction and size of the change: 3 to 5 gives "add" with 2, 5 to 3
			// gives "reduce" with 2, and an equal value gives "add" with 0.
			if (shoppCart.getAmount() > currentShopCartProductAmount) {
				type = "reduce";
				changeAmount = shoppCart.getAmount() - currentShopCartProductAmount;
			} else if (shoppCart.getAmount() < currentShopCartProductAmount) {
				 type = "add";
				 changeAmount = currentShopCartProductAmount -
				 shoppCart.getAmount();
			}

			// Logged-in changes are applied only after the server confirms. Offline changes are
			// written through the DAO, and only an update count of 1 refreshes the list and posts
			// CHANGE_AMOUNT for the broadcast.
			if (VipInfoCache.isLogin()) { // 判断是否已经登录
				try {
					JSONArray shopCartArray = new JSONArray();
					JSONObject shopCartJson = new JSONObject();
					shopCartJson.put("ShoppingCartId", shoppCart.getId());
					shopCartJson.put("Amount", currentShopCartProductAmount);
					shopCartArray.put(shopCartJson);
					changeShopCartProductAmountFromServer(shopCartArray.toString(), position, currentShopCartProductAmount, changeAmount, type);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				 shoppCart.setAmount(currentShopCartProductAmount);
				 if (shopcartDao.update(shoppCart) == 1) {
						shoppCartList.get(position).setAmount(currentShopCartProductAmount);
						 shopCartAdapter.notifyDataSetChanged();
						 calculateTotalMoney();

						Message msg = new Message();
						msg.what = CHANGE_AMOUNT;
						Bundle bundle = new Bundle();
						bundle.putInt("amount", changeAmount);
						bundle.putString("type", type);
						msg.obj = bundle;
						mHandler.sendMessage(msg);
				 }

			}

		}
	}

	/**
	 * 批量更新购物车商品数量
	 * 
	 * @param postJson
	 */
	public void batchChangeShopCartProductAmount(final String postJson, final Map<Integer, Integer> batchUpdatePositionAndAmount, final int batchUpdateAmount, final String type) {
		// Sends all capped amounts in one request. On success each position still inside the list
		// gets its new amount, with positions taken from the list as it stood when the JSON was
		// built. BATCH_CHANGE_AMOUNT then broadcasts the total removed, using the given type
		// string.
		String vipId = VipInfoCache.getVipId();
		if (vipId != null && !vipId.equals("")) {

			requestCallback = new RequestCallback() {
				@Override
				public void onSuccess(String content) {
					boolean result = parseChangeAmountResponse(content);

					if (result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								for (Entry<Integer, Integer> entry : batchUpdatePositionAndAmount.entrySet()) {
									if (shoppCartList.size() > entry.getKey()) {
										ShoppCart shoppCart = shoppCartList.get(entry.getKey());
										shoppCart.setAmount(entry.getValue());
									}
								}

								shopCartAdapter.notifyDataSetChanged();
								calculateTotalMoney();

								Message msg = new Message();
								msg.what = BATCH_CHANGE_AMOUNT;
								Bundle bundle = new Bundle();
								bundle.putInt("amount", batchUpdateAmount);
								bundle.putString("type", type);
								msg.obj = bundle;
								mHandler.sendMessage(msg);
							}
						});
					}
				}

				@Override
				public void onFail(String errorMessage) {
					LogUtils.v("fail", "shopcartChangeAmount fail....");
				}
			};
			List<RequestParameter> paramters = new ArrayList<RequestParameter>();
			RequestParameter rq = new RequestParameter("postJson", postJson);
			paramters.add(rq);
			RemoteService.getInstance().invoke(this, "shopcartChangeAmount", paramters, true, requestCallback);

		}

	}

	/**
	 * 从服务器修改购物车商品数量
	 * 
	 * @param postJson
	 */
	public void changeShopCartProductAmountFromServer(final String postJson, final int position, final int productAmount, final int changeAmount, final String type) {
		// On a confirmed reply, the item at position gets the new amount, the totals are
		// recomputed and CHANGE_AMOUNT broadcasts the difference. A failure only logs, so the list
		// keeps its old amount.
		String vipId = VipInfoCache.getVipId();
		if (vipId != null && !vipId.equals("")) {

			requestCallback = new RequestCallback() {
				@Override
				public void onSuccess(String content) {
					boolean result = parseChangeAmountResponse(content);

					if (result) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShoppCart shoppCart = shoppCartList.get(position);
								shoppCart.setAmount(productAmount);
								shopCartAdapter.notifyDataSetChanged();
								calculateTotalMoney();

								Message msg = new Message();
								msg.what = CHANGE_AMOUNT;
								Bundle bundle = new Bundle();
								bundle.putInt("amount", changeAmount);
								bundle.putString("type", type);
								msg.obj = bundle;
								mHandler.sendMessage(msg);
							}
						});
					}
				}

				@Override
				public void onFail(String errorMessage) {
					LogUtils.v("fail", "shopcartChangeAmount fail....");
				}
			};
			List<RequestParameter> paramters = new ArrayList<RequestParameter>();
			RequestParameter rq = new RequestParameter("postJson", postJson);
			paramters.add(rq);
			RemoteService.getInstance().invoke(this, "shopcartChangeAmount", paramters, true, requestCallback);

		}
	}

	/**
	 * 删除购物车商品
	 * 
	 * @param postJson
	 *            购物车商品Id
	 * @param position
	 *            当前删除的商品在列表中的位置
	 */
	public void removeShoppCartProduct(final String postJson, final int position) {
		// After the server confirms, the item at position is taken out of both lists. A reduce
		// broadcast carries that item's amount, and a toast confirms the deletion.
		String vipId = VipInfoCache.getVipId();
		if (vipId != null && !vipId.equals("")) {

			requestCallback = new RequestCallback() {
				@Override
				public void onSuccess(String content) {
					boolean result = parseChangeAmountResponse(content);

					if (result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (shoppCartList != null && shoppCartList.size() > 0) {
									ShoppCart currentShoppCart = shoppCartList.get(position);

									selectShoppCart.remove(currentShoppCart);
									shoppCartList.remove(position);
									shopCartAdapter.notifyDataSetChanged();
									calculateTotalMoney();

									Intent broadCastIntent = new Intent("CHANGE_SHOPCART_AMOUNT");
									broadCastIntent.putExtra("amount", currentShoppCart.getAmount());
									broadCastIntent.putExtra("type", "reduce");
									sendBroadcast(broadCastIntent);
									Toast.makeText(ShopCartActivity.this, "删除购物车成功", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}

				}

				@Override
				public void onFail(String errorMessage) {
					LogUtils.v("fail", "removeShopcart fail....");
				}
			};
			List<RequestParameter> paramters = new ArrayList<RequestParameter>();
			RequestParameter rq = new RequestParameter("postJson", postJson);
			paramters.add(rq);
			RemoteService.getInstance().invoke(this, "removeShopcart", paramters, true, requestCallback);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstItem, int itemCount, int totalItemCount) {

		this.itemCount = itemCount;
		lastIndex = firstItem + itemCount - 1;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int i = shopCartAdapter.getCount() - 1;

		// Runs whenever scrolling settles, wherever the list stands. Logged in with more pages, it
		// advances offsetNum and fetches the next page; offline, it rechecks the database row
		// count.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (VipInfoCache.isLogin() && !isLasted) {
				offsetNum++;
				loadShopcartListFromServer();
			} else if (!VipInfoCache.isLogin()) {
				loadShopcartFromLocal();
			}
		}

	}

	/**
	 * Builds a non-cancellable loading dialog whose content is the inner dialog_view layout, with
	 * the animation already running on its image.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_loading, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.load_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);// 设置加载信息

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;

	}

	/**
	 * Created in a field initializer while the activity is constructed, so it is bound to the main
	 * looper, and its messages run on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_COMPLETE:
				// After each load, the UI is refreshed and the spinner stopped. The list is then
				// checked for amounts above a positive stock, and any found are capped through the
				// batch request.
				updateCheckShopCartUI();
				shopCartAdapter.notifyDataSetChanged();
				if (shoppcartUpdate) {
					shoppcartUpdate = false;
				}

				mSwipeLayout.setRefreshing(false);

				String batchChangeJsonStr = getUpdateShopcartAmountJson();
				if (!"[]".equals(batchChangeJsonStr)) {
					batchChangeShopCartProductAmount(batchChangeJsonStr, batchUpdatePositionAndAmount, batchUpdateAmount, "redure");
				}

				break;
			case BATCH_CHANGE_AMOUNT:
			// Both amount messages turn their Bundle into a "CHANGE_SHOPCART_AMOUNT" broadcast
			// carrying the change size and the direction.
			case CHANGE_AMOUNT:
				Bundle bundle = (Bundle) msg.obj;
				int amount = bundle.getInt("amount");
				String type = bundle.getString("type");
				Intent broadCastIntent = new Intent("CHANGE_SHOPCART_AMOUNT");
				broadCastIntent.putExtra("amount", amount);
				broadCastIntent.putExtra("type", type);
				sendBroadcast(broadCastIntent);

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		isReload = true;
		isLasted = false;
		offsetNum = 0;
		loadShopcartListData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics SDK is initialised on every resume, and onDestroy flushes it.
		ZhugeSDK.getInstance().init(getApplicationContext());
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(shopcartReceiver);
		ZhugeSDK.getInstance().flush(getApplicationContext());
	}

	/**
	 * 注册广播
	 */
	public void registerMessageReceiver() {
		// Registered in onCreate and unregistered in onDestroy, so amount updates are received for
		// the whole life of the activity.
		shopcartReceiver = new ShopcartReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("CALCALUTE_TOTALMONEY");
		registerReceiver(shopcartReceiver, filter);
	}

	/**
	 * 广播接收类
	 * 
	 */
	public class ShopcartReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Position and amount default to 0 when the extras are missing. The list item takes
			// the new amount, and when a selected entry has the same cart id it is updated too and
			// the totals are recomputed; an unselected item leaves the totals unchanged.
			if ("CALCALUTE_TOTALMONEY".equals(intent.getAction())) {

				int position = intent.getIntExtra("position", 0);
				int amount = intent.getIntExtra("amount", 0);
				if (shoppCartList != null && shoppCartList.size() > position) {
					ShoppCart shoppCart = shoppCartList.get(position);
					shoppCart.setAmount(amount);

					for (int i = 0; i < selectShoppCart.size(); i++) {
						if (selectShoppCart.get(i).getId().equals(shoppCart.getId())) {
							selectShoppCart.get(i).setAmount(amount);
							calculateTotalMoney(); // 更新总价格
							break;
						}
					}
					shopCartAdapter.notifyDataSetChanged();
				}
			}
		}
	}

}
