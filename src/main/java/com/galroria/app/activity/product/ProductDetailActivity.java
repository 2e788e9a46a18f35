/*
 * Shows one product's detail page: a looping picture banner, name and prices, an optional
 * special-sale countdown, and a picture-description list. It lets the user pick a spec and a
 * quantity, add the item to the cart, buy it at once, share it or open customer service. Data
 * arrives through RemoteService callbacks, which either post a message to the main-thread handler
 * or use runOnUiThread before views change. The fields productDetail, specsList,
 * selectSpecsDetail, selectProductAmount and shopCartNum hold the state shared between the page,
 * the bottom spec dialog and the cart badge. onCreate must measure the screen and bind the views
 * before the listeners are set and the data is requested.
 */
package com.galroria.app.activity.product;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.talvalio.mrmzapp.R;
import cc.talvalio.mrmzapp.wxapi.WXEntryActivity;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.AppActivity;
import com.galroria.app.activity.BaseActivity;
import com.galroria.app.activity.ShopCartActivity;
import com.galroria.app.activity.order.BuyOrderActivity;
import com.galroria.app.adapter.BannerAdapter;
import com.galroria.app.adapter.PicDescMetasAdapter;
import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.comparator.PicDescMetaComparator;
import com.galroria.app.custom.GradationScrollView;
import com.galroria.app.custom.LoadingDialog;
import com.galroria.app.custom.NextLineLineatLayout;
import com.galroria.app.custom.RoundRectImageView;
import com.galroria.app.db.ShopcartDao;
import com.galroria.app.entity.Product;
import com.galroria.app.entity.ProductDetail;
import com.galroria.app.entity.ProductPicDescMeta;
import com.galroria.app.entity.ShoppCart;
import com.galroria.app.entity.SpecSellProduct;
import com.galroria.app.entity.Specs;
import com.galroria.app.entity.SpecsDetail;
import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.DateUtils;
import com.galroria.app.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the scroll listener for the detail scroll view, so the title bar fades in as the
 * banner scrolls away.
 */
public class ProductDetailActivity extends BaseActivity implements
		GradationScrollView.ScrollViewListener {
	private ImageView backButton;
	private ImageView shareButton;
	private GradationScrollView productDetailScroll;
	/**
	 * Banner height in pixels, recorded on the first layout pass; the title fade runs over scroll
	 * offsets from 0 to this value.
	 */
	private float height;
	private RelativeLayout productDetailPicRl;
	private ViewPager mPicViewPager;
	private RelativeLayout selectSpecNumRl;
	private TextView productNameTv;
	private TextView productPriceTv;
	private TextView selectSpecNumDescTv;
	private ImageView callCenterIv;
	private ImageView shopCartIv;
	private TextView buyNowTv;
	private TextView addShopCartTv;
	private LinearLayout mPointLayout;
	private LinearLayout picDescMetaLayout;
	private ListView picDescMetaListview;
	private TextView shopcartNumTv;

	/**
	 * Picture paths taken from productDetail. After parsing there are at least four whenever the
	 * server sent one or two.
	 */
	private List<String> picPathList;

	/**
	 * Stays null until a detail response with status 0 has been parsed; most click handlers check
	 * it before acting.
	 */
	private ProductDetail productDetail = null;
	/**
	 * Item count shown on the cart badge. It is rebuilt from the local database or the server on
	 * load and on restart, and raised after each successful add.
	 */
	private int shopCartNum = 0;
	/**
	 * Quantity chosen in the spec dialog. resetSelectData sets it back to 1, the plus and minus
	 * handlers change it, and it is capped by the selected spec's stock.
	 */
	private int selectProductAmount = 1;
	/**
	 * Spec groups parsed from the spec request, in server order; each group becomes one row of
	 * choices in the dialog.
	 */
	private List<Specs> specsList = new ArrayList<Specs>();
	/**
	 * Set once the user confirms a spec and quantity in the flag-2 dialog; after that the bottom
	 * buttons act on that choice without reopening the dialog.
	 */
	private boolean isSelectSpecAndNum = false;
	/**
	 * One ImageView per picture path. The banner adapter pages through it, and its size is the
	 * modulus for the indicator dots.
	 */
	private List<ImageView> previewPicList = new ArrayList<ImageView>();
	/**
	 * Choice layouts of the open dialog, stored in the same order as specsList so that
	 * resetSpescUi can pair layout i with spec group i.
	 */
	private List<NextLineLineatLayout> specsNextLineLineartLayouts = new ArrayList<NextLineLineatLayout>();
	private BannerAdapter mAdapter;
	private String productId = "";
	/**
	 * Index of the indicator dot that is currently enabled; the page listener turns it off when
	 * another page is selected.
	 */
	private int pointIndex = 0;
	// 初始化 ImageLoader
	private ImageLoader baseImageLoader = ImageLoader.getInstance();
	private RequestCallback requestCallback;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
			.cacheOnDisc(true).build();

	/**
	 * Local cart store, used to count items while the user is not logged in.
	 */
	private ShopcartDao shopcartDao = ShopcartDao
			.getShopcartDao(TalvalioApplication.getContext());

	/**
	 * Handler message codes: GET_PRODUCT_DETAIL builds the page, GET_SHOPCART_NUM refreshes the
	 * badge, and TIMER_LOOP refreshes the countdown.
	 */
	private static final int GET_PRODUCT_DETAIL = 1;
	private static final int GET_SHOPCART_NUM = 2;

	private LoadingDialog loadingDialog;
	private int screenHeight;
	private int screenWidth;
	private float density;
	/**
	 * Intent extra naming the entry point. "startup" makes back navigation open AppActivity first,
	 * and some other values set the page-source field in the analytics data.
	 */
	private String from;
	/**
	 * Spec option tapped in the dialog, or null. When it is set, stock, price, name and picture
	 * come from it instead of productDetail.
	 */
	private SpecsDetail selectSpecsDetail;
	/**
	 * The bottom spec dialog that is open now; each call to popAddShoppCartUI replaces it with a
	 * new one.
	 */
	private Dialog dialog;
	private ImageView shopCartCloseIv;
	private View shopCartView;
	private RoundRectImageView shopCartProductPicIv;
	private TextView shopCartProductPriceTv;
	private TextView shopCartSpecsTv;
	private TextView specsNameTv;
	private NextLineLineatLayout specsListLayout;
	private TextView specsNameTv1;
	private NextLineLineatLayout specsListLayout1;
	private LinearLayout shopCartInfoLl;
	private RelativeLayout shopCartGuigeRl;
	private RelativeLayout shopCartGuigeRl1;
	private TextView addShopCartNumEt;
	private TextView addCartNumTv;
	private TextView redureCartNumTv;
	private Button addShopCartConfirmBtn;
	private Button buyNowConfirmBtn;
	private Button selectProductNumBtn;
	private LinearLayout allGuigeLayout;
	/**
	 * Guard against repeated add-to-cart taps. It is set just before an add starts and cleared
	 * when the local insert returns or the server request finishes.
	 */
	private boolean isSending = false;
	/**
	 * Becomes true when a spec dialog is first opened, so that a spec response arriving later adds
	 * its rows to the dialog.
	 */
	private boolean popShopcartUi = false;
	private TextView productCommonPriceTv;
	private RelativeLayout titleLayout;
	private TextView productTitleTv;
	private BannerListener bannerListener;
	private TextView productDetailSpecsTimeTv;
	private LinearLayout productDetailSpecDescLl;
	private Timer timer;
	private TimerTask task;
	private static final int TIMER_LOOP = 3;
	private String productNum;
	/**
	 * Last countdown text made from the special-sale end time.
	 */
	private String differentTime = "";
	private ImageView testImage;
	/**
	 * screen metrics are read before initView because the banner is sized as a square of the
	 * screen width, and initListeners needs mPicViewPager already bound.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product_detail);
		getMetricsWidth();
		initView();
		initEvent();
		initListeners();
		initData();
	}
	
	/**
	 * The TimerTask runs on the timer's own thread, so it only posts TIMER_LOOP; the handler then
	 * updates the countdown text on the main thread. onDestroy cancels the timer.
	 */
	private void startTimer() {
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// The first tick comes one second after scheduling and then once a second.
				Message message = new Message();
				message.what = TIMER_LOOP;
				handler.sendMessage(message);
			}
		};
		// 延迟1秒，每隔1秒执行1次task
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * Reloads the cart count on return from another screen, such as the cart or the login screen,
	 * where the count may have changed.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		loadShopCartNum();
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Without a non-empty productId extra no request is sent, and the page stays empty.
		productId = getIntent().getStringExtra("productId");
		from = getIntent().getStringExtra("from");
		if (productId != null && !productId.equals("")) {
			loadDataFormServer();
		}
	}

	/**
	 * Starts two requests that do not depend on each other: the product detail, which goes through
	 * the loading dialog, and the cart count.
	 */
	public void loadDataFormServer() {
		loadProductDetailByProductId(productId);
		loadShopCartNum();
	}

	/**
	 * 初始化view
	 */
	public void initView() {
		backButton = (ImageView) findViewById(R.id.back_btn);
		shareButton = (ImageView) findViewById(R.id.product_detail_share_btn);
		productDetailScroll = (GradationScrollView) findViewById(R.id.product_detail_scroll);
		productDetailPicRl = (RelativeLayout) findViewById(R.id.product_detail_pic);
		// Makes the banner area square: on a 1080-pixel-wide screen it is 1080 by 1080.
		productDetailPicRl.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth, screenWidth));
		mPicViewPager = (ViewPager) findViewById(R.id.pic_viewpager);
		mPointLayout = (LinearLayout) findViewById(R.id.points);
		productNameTv = (TextView) findViewById(R.id.product_detail_name);
		productPriceTv = (TextView) findViewById(R.id.product_detail_price);
		productCommonPriceTv = (TextView) findViewById(R.id.product_detail_common_price);
		productDetailSpecDescLl = (LinearLayout) findViewById(R.id.product_detail_specs_sell_desc);
		productDetailSpecsTimeTv = (TextView) findViewById(R.id.product_detail_specs_time);
		picDescMetaLayout = (LinearLayout) findViewById(R.id.product_pic_descMeta);
		picDescMetaListview = (ListView) findViewById(R.id.product_meta_list);
		selectSpecNumRl = (RelativeLayout) findViewById(R.id.select_spec_num_rl);
		selectSpecNumDescTv = (TextView) findViewById(R.id.select_spec_num_desc);
		callCenterIv = (ImageView) findViewById(R.id.product_detail_call_center);
		shopCartIv = (ImageView) findViewById(R.id.product_detail_shop_cart);
		buyNowTv = (TextView) findViewById(R.id.product_detail_buy_now);
		addShopCartTv = (TextView) findViewById(R.id.product_detail_add_shop_cart);
		shopcartNumTv = (TextView) findViewById(R.id.shop_cart_num);
		titleLayout = (RelativeLayout) findViewById(R.id.product_title_rl);
		productTitleTv = (TextView) findViewById(R.id.product_title);
	}

	/**
	 * 获取屏幕的宽度和高度
	 */
	public void getMetricsWidth() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		this.density = metrics.density;
		this.screenWidth = metrics.widthPixels;
		// Subtracts 47 dp for a bar. For example, with density 3 and a 1920-pixel height this
		// gives 1920 - 141 = 1779.
		this.screenHeight = metrics.heightPixels - (int) (47 * density);
	}

	/**
	 * 初始化商品界面ui
	 */
	public void initProductInfoUi() {
		// Does nothing until a detail has been parsed.
		if (productDetail != null) {
			setProductDetailBannerUi();
			setProductDetailInfoUi();
		}
	}

	/**
	 * 设置商品图片ui
	 */
	public void setProductDetailBannerUi() {
		// For each picture it adds a full-width square ImageView, loaded by path under the image
		// host, and one 15-by-15 indicator dot that starts disabled.
		picPathList = productDetail.getPicPathList();
		if (picPathList != null && picPathList.size() > 0) {
			int len = picPathList.size();
			for (int i = 0; i < len; i++) {

				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(
						screenWidth, screenWidth));
				imageView.setAdjustViewBounds(true);
				baseImageLoader.displayImage("http://img.shop.example/"
						+ picPathList.get(i), imageView);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				previewPicList.add(imageView);
				View view = new View(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
				params.leftMargin = 25;
				view.setBackgroundResource(R.drawable.point_background);
				view.setLayoutParams(params);
				view.setEnabled(false);
				mPointLayout.addView(view);

			}
			// 切换到中间位置，并对齐到第一张图片
			bannerListener = new BannerListener();
			mPicViewPager.setOnPageChangeListener(bannerListener);
			 // Starts near the middle of the huge page range, at a multiple of the picture count,
			 // so the user can swipe both ways and the first page maps to picture 0. With 4
			 // pictures, 1073741823 % 4 = 3 gives index 1073741820, and 1073741820 % 4 = 0.
			 int index = Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE /
			 2)%picPathList.size();
			mPicViewPager.setCurrentItem(index);
			// Lights the dot for pointIndex, which is 0 on the first build.
			mPointLayout.getChildAt(pointIndex).setEnabled(true);
		}
	}

	/**
	 * 设置商品信息ui
	 */
	public void setProductDetailInfoUi() {
		// Prices are shown as the raw double after the currency sign.
		productNameTv.setText(productDetail.getProductName());
		productPriceTv.setText("￥ " + productDetail.getDiscountPrice());
		SpecSellProduct specSellProduct = productDetail.getSpecialSellInfo();
		// Price type 3 with special-sale data shows the normal price struck through, the sale
		// block and a live countdown. Types 2 and 3 without that data only strike through the
		// regular price. Any other type shows just the discount price.
		if (specSellProduct != null && productDetail.getPriceType() == 3) {
			double commonPrice = productDetail.getSpecialSellInfo()
					.getCommonPrice();
			productCommonPriceTv.setVisibility(View.VISIBLE);
			productCommonPriceTv.setText("￥ " + commonPrice);
			productCommonPriceTv.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			productDetailSpecDescLl.setVisibility(View.VISIBLE);
			String endTime = productDetail.getSpecialSellInfo().getEndTime();
			differentTime = parseDifferentTime(endTime);
			productDetailSpecsTimeTv.setText(differentTime);
			startTimer();
		} else if (productDetail.getPriceType() == 2
				|| productDetail.getPriceType() == 3) {
			productCommonPriceTv.setVisibility(View.VISIBLE);
			productCommonPriceTv.setText("￥ " + productDetail.getPrice());
			productCommonPriceTv.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}

	}

	/**
	 * Parses the end time in the pattern yyyy-MM-dd HH:mm:ss and asks DateUtils for the gap from
	 * now. When parsing fails the stack trace is printed and an empty string is returned.
	 */
	public String parseDifferentTime(String endTimeStr) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date endDate;
		String differentTime = "";
		try {
			endDate = df.parse(endTimeStr);
			differentTime = DateUtils.getDifferentTime(new Date(), endDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return differentTime;
	}

	/**
	 * 为adapter适配数据
	 */
	public void setAdapter() {
		// 设置适配器
		if (previewPicList != null && previewPicList.size() > 0) {
			// Only set once pictures exist; the adapter shares the previewPicList instance that
			// the banner builder filled.
			mAdapter = new BannerAdapter(previewPicList);
			mPicViewPager.setOffscreenPageLimit(1);
			mPicViewPager.setAdapter(mAdapter);
		}
	}

	/**
	 * 初始化加入购物车btn的ui界面
	 */
	public void initAddShopcartBtnUi() {
		// A stock of zero or less turns the add-to-cart bar gray with the sold-out label;
		// otherwise it is black with the add label.
		if (productDetail != null && productDetail.getStockAmount() <= 0) {
			addShopCartTv.setBackgroundResource(R.color.gray1);
			addShopCartTv.setText("已售罄");
		} else {
			addShopCartTv.setBackgroundResource(R.color.black);
			addShopCartTv.setText("加入购物车");
		}
	}

	/**
	 * 根据商品Id获取商品详情
	 * 
	 * @param productId
	 */
	public void loadProductDetailByProductId(String productId) {
		// The loading dialog opened here is closed either by the handler after the page is built
		// or by the failure paths of this callback.
		this.openLoading();
		requestCallback = new RequestCallback() {
			@Override
			public void onSuccess(String content) {
				// The UI is built only through the handler, on the main thread. When the parse
				// reports failure nothing is posted, and the loading dialog is closed.
				boolean result = parseProductDetailRespone(content);
				if (result) {
					Message message = new Message();
					message.what = GET_PRODUCT_DETAIL;
					handler.sendMessage(message);
				} else {
					closeLoading();
				}
			}

			@Override
			public void onFail(String errorMessage) {
				LogUtils.v("fail", "getProductDetail fail ....");
				closeLoading();

			}
		};

		List<RequestParameter> paramters = new ArrayList<RequestParameter>();

		RequestParameter rp = new RequestParameter("productId", productId);
		paramters.add(rp);

		// The false argument differs from the true that the cart-list and add-cart requests pass;
		// what the flag means is set inside RemoteService.
		RemoteService.getInstance().invoke(this, "getProductDetail", paramters,
				false, requestCallback);
	}

	/**
	 * 解析商品详情response
	 * 
	 * @param response
	 * @return
	 */
	public boolean parseProductDetailRespone(String response) {
		// Returns true only for non-empty text whose status is 0. Empty text and JSON errors give
		// false, and any other status reaches the final return with success still false.
		boolean success = false;
		boolean empty = TextUtils.isEmpty(response);
		try {
			if (!empty) {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 0) {
					if (jsonObject.getJSONObject("data") != null
							&& !jsonObject.getJSONObject("data").equals("")) {
						productDetail = JSON.parseObject(
								jsonObject.getJSONObject("data").toString(),
								ProductDetail.class);

					}

					// Repeats the pictures so that the looping banner has at least four pages. One
					// picture [a] becomes [a,a] and then [a,a,a,a]; two pictures [a,b] become
					// [a,b,a,b]. Three or more are left as they are.
					List<String> picPathList = productDetail.getPicPathList();
					// 处理图片问题，如果图片少于3张，自动添加相同图片
					if (picPathList.size() == 1) {
						picPathList.addAll(picPathList);
						picPathList.addAll(picPathList);
					}else if (picPathList.size() == 2) {
						picPathList.addAll(picPathList);
					}
					productDetail.setPicPathList(picPathList);
					success = true;
					return true;
				}

			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return success;
	}

	/**
	 * 获取购物车数量
	 */
	public void loadShopCartNum() {
		// The count is reset first because both the local sum and parseShopcartRespone add onto
		// it.
		shopCartNum = 0;
		if (!VipInfoCache.isLogin()) { // 如果没有登录获取保存在本地的购物车
			// Adds up the amount field of every stored row; three rows with amounts 1, 2 and 1
			// give a badge of 4.
			List<ShoppCart> shoppCartList = shopcartDao.selectAll();
			for (int i = 0; i < shoppCartList.size(); i++) {
				shopCartNum += shoppCartList.get(i).getAmount();
			}
			initShopcartNumUi();
		} else { // 如果已经登录则访问服务器,获取迁移购物车后的数量
			loadShopCartNumFromServer();
		}
	}

	/**
	 * 登录的情况下从服务器端获取购物车List
	 */
	public void loadShopCartNumFromServer() {
		// Needs a non-empty member id. Without one the request is skipped and the badge keeps its
		// value.
		String vipId = VipInfoCache.getVipId();
		if (vipId != null && !"".equals(vipId)) {
			requestCallback = new RequestCallback() {
				@Override
				public void onSuccess(String content) {
					// shopCartNum is filled on the callback thread, and the badge update is then
					// posted to the main thread through the handler.
					parseShopcartRespone(content);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = GET_SHOPCART_NUM;
							handler.sendMessage(msg);
						}
					});
				}

				@Override
				public void onFail(String errorMessage) {
					LogUtils.v("fail", "getShopcartList fail ....");
				}
			};

			RemoteService.getInstance().invoke(this, "getShopcartList", null,
					true, requestCallback);
		}
	}

	/**
	 * 解析购物车response
	 * 
	 * @param response
	 * @return
	 */
	public boolean parseShopcartRespone(String response) {
		// Adds each cart row's amount onto shopCartNum, so the caller must reset it first. A data
		// value of the text "null" counts as an empty cart with status 0, and any non-zero status
		// forces the count to 0.
		boolean success = false;
		boolean empty = TextUtils.isEmpty(response);
		try {
			if (!empty) {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 0) {
					if (jsonObject.getString("data") != null
							&& !jsonObject.getString("data").equals("null")) {
						JSONArray shoppcartArray = jsonObject
								.getJSONArray("data");

						for (int i = 0; i < shoppcartArray.length(); i++) {
							ShoppCart shopCart = JSON.parseObject(
									shoppcartArray.getJSONObject(i).toString(),
									ShoppCart.class);
							shopCartNum += shopCart.getAmount();
						}
					}
					success = true;
				} else {
					shopCartNum = 0;
				}
			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON error here returns true, so the caller cannot tell it apart from success.
			return true;
		}
		return success;
	}

	/**
	 * 解析商品规格response
	 * 
	 * @param response
	 * @return
	 */
	public boolean parseSpecsResponse(String response) {
		// Appends each parsed group to specsList and never clears it. A data value of "null" still
		// returns true, leaving the list as it was.
		boolean success = false;
		boolean empty = TextUtils.isEmpty(response);
		try {
			if (!empty) {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 0) {
					if (jsonObject.getString("data") != null
							&& !jsonObject.getString("data").equals("null")) {
						JSONArray specsArray = jsonObject.getJSONArray("data");

						for (int i = 0; i < specsArray.length(); i++) {
							Specs specs = JSON.parseObject(
									specsArray.getJSONObject(i).toString(),
									Specs.class);
							specsList.add(specs);
						}
					}
					success = true;
				}
			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return true;
		}
		return success;
	}

	/**
	 * 根据规格Id加载规格信息
	 * 
	 * @param specsId
	 */
	public void loadSpecDataBySpecId(String specsId) {
		// Runs after the page is built, and sends the product's specs value as the specsIds
		// parameter.
		requestCallback = new RequestCallback() {
			@Override
			public void onSuccess(String content) {
				boolean result = parseSpecsResponse(content);
				if (result) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// If a dialog has been opened, the newly loaded rows are added to it.
							// Before any dialog opens, the list is only stored for later.
							if (popShopcartUi) {
								initAddShopcartUI();
							}
						}
					});

				}
			}

			@Override
			public void onFail(String errorMessage) {
				LogUtils.v("fail", "getSpecsList fail.....");
			}
		};

		List<RequestParameter> paramters = new ArrayList<RequestParameter>();

		RequestParameter rp = new RequestParameter("specsIds", specsId);
		paramters.add(rp);

		RemoteService.getInstance().invoke(this, "getSpecsList", paramters,
				false, requestCallback);
	}

	/**
	 * 发送添加购物车请求
	 * 
	 * @param addShopCartJson
	 * @param cartNum
	 */
	public void addShopCartByJson(String addShopCartJson, final int cartNum) {
		// cartNum is the amount sent; it is added to the badge only after the server confirms with
		// status 0.
		requestCallback = new RequestCallback() {
			@Override
			public void onSuccess(String content) {
				// Cleared before parsing so that another tap is possible even when the response
				// fails to parse.
				isSending = false;
				boolean result = parseAddShopCartResponse(content);
				if (result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ProductDetailActivity.this, "添加购物车成功",
									Toast.LENGTH_SHORT).show();
							// The dialog is closed and the badge raised by the requested amount
							// without a new fetch. For example, a badge of 3 with 2 added shows 5.
							dialog.dismiss();
							shopCartNum += cartNum;
							updateShopcartNumUi(shopCartNum);
						}
					});
				}
			}

			@Override
			public void onFail(String errorMessage) {
				isSending = false;
				LogUtils.v("fail", "addShopcart fail....");
			}
		};

		List<RequestParameter> paramters = new ArrayList<RequestParameter>();

		RequestParameter rp = new RequestParameter("addShopCartJson",
				addShopCartJson);
		paramters.add(rp);

		RemoteService.getInstance().invoke(this, "addShopcart", paramters,
				true, requestCallback);
	}

	/**
	 * 解析服务器端添加购物车Response
	 * 
	 * @param response
	 * @return
	 */
	public boolean parseAddShopCartResponse(String response) {
		// Starts out valid, so a JSON error in non-empty text is still reported as success; only
		// empty text or a non-zero status returns false.
		boolean valid = true;
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") != 0) {
					valid = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			valid = false;
		}
		return valid;
	}

	/**
	 * 商品图文介绍展示
	 */
	public void initProductPicDescMetaUi() {
		// Sorts the description pictures with PicDescMetaComparator, then fixes the ListView's
		// height to the sum of their scaled heights so it can sit inside the scroll view at full
		// length.
		if (productDetail != null && productDetail.getPicDescMetaList() != null) {
			List<ProductPicDescMeta> picDescMetasList = productDetail
					.getPicDescMetaList();
			PicDescMetaComparator comparator = new PicDescMetaComparator();
			Collections.sort(picDescMetasList, comparator);
			float totalHeight = getPicDescMetaTotalHeight(picDescMetasList);
			PicDescMetasAdapter descMetasAdapter = new PicDescMetasAdapter(this,
					R.layout.product_detail_pic_item,
					picDescMetasList);
			picDescMetaListview.setAdapter(descMetasAdapter);
			ViewGroup.LayoutParams params = picDescMetaListview
					.getLayoutParams();
			params.height = (int) totalHeight;
			picDescMetaListview.setLayoutParams(params);
		}
	}

	/**
	 * Each picture is scaled to the screen width while keeping its aspect ratio. On a
	 * 1080-pixel-wide screen, 750x1500 and 750x750 images add 2160 + 1080 = 3240 pixels.
	 */
	public float getPicDescMetaTotalHeight(
			List<ProductPicDescMeta> picDescMetasList) {
		float totalHeight = 0;
		for (int i = 0; i < picDescMetasList.size(); i++) {
			ProductPicDescMeta productPicDescMeta = picDescMetasList.get(i);
			totalHeight += screenWidth * productPicDescMeta.getHeight()
					/ productPicDescMeta.getWidth();
		}
		return totalHeight;
	}

	/**
	 * 初始化加入购物车ui
	 */
	public void initShopcartNumUi() {
		// Unlike updateShopcartNumUi, this one also plays the scale-up animation whenever the
		// count is not zero.
		if (shopCartNum == 0) {
			shopcartNumTv.setVisibility(View.GONE);
		} else {
			shopcartNumTv.setVisibility(View.VISIBLE);
			shopcartNumTv.setText(String.valueOf(shopCartNum));
			// 购物车加一的动画
			final Animation scaleAnimation = AnimationUtils.loadAnimation(this,
					R.anim.scale_to_large);
			shopcartNumTv.startAnimation(scaleAnimation);
		}
	}

	/**
	 * 更新加入购物车ui
	 */
	public void updateShopcartNumUi(int newShopCartNum) {
		// Hides the badge at 0; otherwise it shows the new count without animation.
		if (newShopCartNum == 0) {
			shopcartNumTv.setVisibility(View.GONE);
		} else {
			shopcartNumTv.setVisibility(View.VISIBLE);
			shopcartNumTv.setText(String.valueOf(newShopCartNum));
		}
	}

	public void initEvent() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the page was opened at startup there is no screen under it, so AppActivity
				// is opened before this one finishes.
				if (from != null && from.equals("startup")) {
					Intent intent = new Intent(ProductDetailActivity.this,
							AppActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare();
			}
		});
		callCenterIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a consult source carrying a product card with name, stock, discount
				// price, a product page address and a picture, then opens the customer-service
				// screen with the application context.
				if (productDetail != null) {
					String title = "每日美妆--客服";
					String sourceUrl = "com.galroria.app.activity.product.ProductDetailActivity.java";
					String sourceTitle = "商品详情";
					ConsultSource source = new ConsultSource(sourceUrl, sourceTitle, "custom information string");
					com.qiyukf.unicorn.api.ProductDetail qiyuProductDetail = new com.qiyukf.unicorn.api.ProductDetail.Builder().setTitle(productDetail.getProductName()).setDesc("库存：" + productDetail.getStockAmount()).setNote("￥" + productDetail.getDiscountPrice()).setUrl("http://www.shop.example:8888/kf/product?pid="+productDetail.getProductId()).setPicture("http://img.shop.example/" + productDetail.getPreviewPicUrl()).setShow(1).create();
					source.productDetail = qiyuProductDetail;
					Unicorn.openServiceActivity(TalvalioApplication.getContext(), title, source);
					// When the intent carries the service SDK's notification extra, the service
					// screen is opened a second time from this activity.
					if(getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")){
						Unicorn.openServiceActivity(ProductDetailActivity.this, title, source);
						// 使得下次进入app时，不被判断为从通知栏点进来
						setIntent(new Intent());
					}
					// Sends the analytics event with the product properties from getZhugeData.
					ZhugeSDK.getInstance().track(getApplicationContext(),"联系客服", getZhugeData());
				}
			}
		});

		shopCartIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent goShopCartIntent = new Intent(
						ProductDetailActivity.this, ShopCartActivity.class);
				// The extra "no_tag" is what ShopCartActivity receives as its from value.
				goShopCartIntent.putExtra("from", "no_tag");
				startActivity(goShopCartIntent);
			}
		});

		// After a confirmed flag-2 choice the purchase starts at once with that spec and quantity.
		// Otherwise the dialog opens in buy-now mode (flag 0), and both branches of the specs
		// check do the same thing.
		buyNowTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (productDetail != null) {
					if (isSelectSpecAndNum) {
						Product selectProduct = getAddShopcartProduct();
						buyNowBySelectProduct(selectProduct,
								selectProductAmount);
					} else {
						// Both branches open the same buy-now dialog.
						if (productDetail.getSpecs() != null
								&& !productDetail.getSpecs().equals("")) {
							popAddShoppCartUI(0);
						} else {
							popAddShoppCartUI(0);
						}
					}
				}
			}
		});

		addShopCartTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when the product's total stock is zero or less. Otherwise it adds
				// the confirmed choice at once, or opens the dialog in add-to-cart mode (flag 1).
				if (productDetail != null && productDetail.getStockAmount() > 0) {
					if (isSelectSpecAndNum) {
						Product selectProduct = getAddShopcartProduct();
						addShopCartBySelectProduct(selectProduct,
								selectProductAmount);
					} else {
						if (productDetail.getSpecs() != null
								&& !productDetail.getSpecs().equals("")) {
							popAddShoppCartUI(1);
						} else {
							popAddShoppCartUI(1);
						}
					}
				}
			}
		});

		// Opens the dialog in confirm-only mode (flag 2), which records the choice into
		// isSelectSpecAndNum and the summary text instead of buying or adding.
		selectSpecNumRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (productDetail != null && productDetail.getStockAmount() > 0) {
					if (productDetail.getSpecs() != null
							&& !productDetail.getSpecs().equals("")) {
						popAddShoppCartUI(2);
					} else {
						popAddShoppCartUI(2);
					}
				}
			}
		});
	}

	/**
	 * 根据选择的规格添加购物车
	 * 
	 * @param selectProduct
	 */
	public void addShopCartBySelectProduct(Product selectProduct,
			int selectProductAmount) {
		// A null member id means the user is not logged in, so the item goes to the local database
		// and the badge is updated here. Otherwise a JSON body with ProductId and Amount is
		// posted, and the badge is updated in that request's callback.
		if (selectProduct != null) {
			if (VipInfoCache.getVipId() == null) {
				int result = addShoppcartToLocalDB(selectProduct);
				// A result of 1 counts as success. Both branches clear isSending so the confirm
				// button works again.
				if (result == 1) {
					isSending = false;
					Toast.makeText(this, "购物车添加成功", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					shopCartNum += selectProductAmount;
					updateShopcartNumUi(shopCartNum);
				} else {
					isSending = false;
				}
			} else {
				try {
					// For example, a product "p1" with quantity 2 gives
					// {"ProductId":"p1","Amount":2}.
					JSONObject addShopCartJson = new JSONObject();
					addShopCartJson
							.put("ProductId", selectProduct.getProductId());
					addShopCartJson.put("Amount", selectProductAmount);
					addShopCartByJson(addShopCartJson.toString(),
							selectProductAmount);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Buying needs a login. Without a member id the login screen opens with from set to "login",
	 * and the dialog is dismissed in both cases.
	 */
	public void buyNowBySelectProduct(Product selectProduct,
			int selectProductAmount) {
		if (selectProduct != null) {
			if (VipInfoCache.getVipId() == null) {
				Intent goLoginIntent = new Intent(ProductDetailActivity.this,
						WXEntryActivity.class);
				goLoginIntent.putExtra("from", "login");
				startActivity(goLoginIntent);
				dialog.dismiss();
			} else {
				// Wraps the single choice as a one-row cart list, which is what BuyOrderActivity
				// receives.
				List<ShoppCart> shopcartCarts = new ArrayList<ShoppCart>();
				ShoppCart shoppCart = new ShoppCart();
				shoppCart.setProductId(selectProduct.getProductId());
				shoppCart.setProductName(selectProduct.getProductName());
				shoppCart.setDiscountPrice(selectProduct.getPrice());
				shoppCart.setAmount(selectProductAmount);
				shoppCart.setPreviewPicUrl(selectProduct.getPreviewPicUrl());
				shoppCart.setSpecsType(selectProduct.getSpecsType());
				shoppCart.setSpecsValue(selectProduct.getSpecsValue());
				shoppCart.setStockAmount(selectProduct.getStockAmount());
				shopcartCarts.add(shoppCart);
				Intent buyOrderIntent = new Intent(ProductDetailActivity.this,
						BuyOrderActivity.class);
				buyOrderIntent.putParcelableArrayListExtra("buyProductList",
						(ArrayList<? extends Parcelable>) shopcartCarts);
				// The total is price times quantity; 39.9 with quantity 2 gives 79.8.
				buyOrderIntent.putExtra("totalMoney", selectProduct.getPrice()
						* selectProductAmount);
				buyOrderIntent.putExtra("totalAmount", selectProductAmount);
				startActivity(buyOrderIntent);
				dialog.dismiss();
			}
		}
	}

	/**
	 * Called for each new dialog so that a choice or layout list from an earlier dialog does not
	 * carry over; the quantity goes back to 1.
	 */
	public void resetSelectData() {
		this.selectProductAmount = 1;
		this.selectSpecsDetail = null;
		specsNextLineLineartLayouts.clear();
	}

	/**
	 * 
	 * @param flag
	 *            0:立即购买 1：添加购物车 2：确定
	 */
	public void popAddShoppCartUI(final int flag) {
		// Set before the dialog is built so that a spec response that is still on its way will
		// fill this dialog when it arrives.
		popShopcartUi = true;
		dialog = new Dialog(ProductDetailActivity.this,
				R.style.AddShopCartDialogStyle);
		shopCartView = LayoutInflater
				.from(ProductDetailActivity.this)
				.inflate(R.layout.dialog_product_add_shop_cart_beta, null);
		dialog.setContentView(shopCartView);
		Window dialogWindow = dialog.getWindow();
		// Anchors the dialog at the bottom and makes it as wide as the screen.
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = screenWidth;
		dialogWindow.setAttributes(lp);
		dialog.show();
		// Reset before the views are bound and the spec rows built, because building the rows
		// fills the list that was just cleared.
		resetSelectData();
		// 初始化控件
		initShopCartView(shopCartView, flag);
		initAddShopcartUI();
		// 初始化监听事件
		initShopCartEvent();
	}

	/**
	 * Binds the dialog's views into fields used by the other dialog methods. The flag picks the
	 * single visible action button: 0 shows buy now, 1 shows add to cart, 2 shows confirm
	 * selection, and any other value leaves the layout's defaults.
	 */
	public void initShopCartView(View shopCartView, int flag) {
		shopCartProductPicIv = (RoundRectImageView) shopCartView
				.findViewById(R.id.shop_cart_product_pic);
		shopCartProductPriceTv = (TextView) shopCartView
				.findViewById(R.id.shop_cart_product_price);
		shopCartSpecsTv = (TextView) shopCartView
				.findViewById(R.id.shop_cart_specs);
		allGuigeLayout = (LinearLayout) shopCartView
				.findViewById(R.id.all_gui_ge_layout);
		addShopCartNumEt = (TextView) shopCartView
				.findViewById(R.id.shop_cart_product_num);
		addCartNumTv = (TextView) shopCartView.findViewById(R.id.shop_cart_num_add);
		redureCartNumTv = (TextView) shopCartView
				.findViewById(R.id.shop_cart_num_redure);
		addShopCartConfirmBtn = (Button) shopCartView
				.findViewById(R.id.add_shop_cart_confirm);
		buyNowConfirmBtn = (Button) shopCartView
				.findViewById(R.id.buy_now_confirm);
		selectProductNumBtn = (Button) shopCartView
				.findViewById(R.id.select_product_num);
		if (flag == 0) {
			addShopCartConfirmBtn.setVisibility(View.GONE);
			selectProductNumBtn.setVisibility(View.GONE);
			buyNowConfirmBtn.setVisibility(View.VISIBLE);
		} else if (flag == 1) {
			addShopCartConfirmBtn.setVisibility(View.VISIBLE);
			selectProductNumBtn.setVisibility(View.GONE);
			buyNowConfirmBtn.setVisibility(View.GONE);
		} else if (flag == 2) {
			addShopCartConfirmBtn.setVisibility(View.GONE);
			selectProductNumBtn.setVisibility(View.VISIBLE);
			buyNowConfirmBtn.setVisibility(View.GONE);
		}
		shopCartCloseIv = (ImageView) shopCartView
				.findViewById(R.id.shop_cart_close);
	}

	/**
	 * Caps the chosen quantity at the selected spec's stock; 5 with a stock of 2 becomes 2, and
	 * the count text is updated. The picture, price and selected-value label then switch to the
	 * spec.
	 */
	public void setSelectProductInfoData(SpecsDetail selectSpecsDetail) {
		if (selectProductAmount > selectSpecsDetail.getStockAmount()) {
			selectProductAmount = selectSpecsDetail.getStockAmount();
			addShopCartNumEt.setText(String.valueOf(selectProductAmount));
		}
		baseImageLoader.displayImage("http://img.shop.example/"
				+ selectSpecsDetail.getPreviewPicUrl(), shopCartProductPicIv);
		shopCartProductPriceTv.setText("￥ "
				+ selectSpecsDetail.getDiscountPrice());
		shopCartSpecsTv.setText("已选择：" + selectSpecsDetail.getSpecsValue());
	}

	/**
	 * 初始化添加购物车管控的信息
	 */
	public void initAddShopcartInfoUI(ProductDetail productDetail) {
		// Shows the product picture and the discount price. When spec groups exist, the label asks
		// the user to choose the first group's type.
		if (productDetail != null) {
			baseImageLoader.displayImage("http://img.shop.example/"
					+ productDetail.getPreviewPicUrl(), shopCartProductPicIv);
		}
		if (specsList != null && specsList.size() > 0) {
			shopCartSpecsTv.setText("请选择 " + specsList.get(0).getSpecsType());
		}
		shopCartProductPriceTv.setText("￥ "
				+ productDetail.getDiscountPrice());
	}

	/**
	 * 初始化添加购物车操作ui
	 */
	public void initAddShopcartUI() {
		// Adds one row per spec group to allGuigeLayout, with a tappable text per option. Options
		// with no stock are gray and ignore taps; others are black. A tap records the option,
		// resets every row's colors and marks the tapped one red.
		initAddShopcartInfoUI(productDetail);
		if (specsList != null && specsList.size() > 0) {
			for (int i = 0; i < specsList.size(); i++) {
				View guigeView = LayoutInflater.from(
						ProductDetailActivity.this).inflate(
						R.layout.dialog_add_shop_cart_gui_ge, null);
				RelativeLayout shopCartGuigeRl = (RelativeLayout) guigeView
						.findViewById(R.id.shop_cart_guige);
				shopCartGuigeRl.setVisibility(View.VISIBLE);
				// 如果设置有规格类型
				TextView specsNameTv = (TextView) guigeView
						.findViewById(R.id.product_specs_name);
				specsNameTv.setText(specsList.get(i).getSpecsType());
				NextLineLineatLayout specsListLayout = (NextLineLineatLayout) guigeView
						.findViewById(R.id.product_specs_List);
				final List<SpecsDetail> specsDetailList = specsList.get(i)
						.getSpecsDetails();
				for (int j = 0; j < specsDetailList.size(); j++) {
					final TextView specsValueTv = new TextView(this);
					specsValueTv.setPadding(20, 10, 20, 10);
					specsValueTv.setGravity(Gravity.CENTER);
					// The starting look depends only on stock here; the red selected state is
					// applied in the click handler.
					if (specsDetailList.get(j).getStockAmount() <= 0) {
						specsValueTv
								.setBackgroundResource(R.drawable.border_radius_gray);
						specsValueTv.setTextColor(getResources().getColor(
								R.color.gray1));
					} else {
						specsValueTv
								.setBackgroundResource(R.drawable.border_radius_black);
					}
					// Captured as final so that each click handler keeps its own option.
					final SpecsDetail specsDetail = specsDetailList.get(j);
					specsValueTv.setText(specsDetail.getSpecsValue());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 20, 20, 20);
					specsValueTv.setLayoutParams(params);
					specsValueTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (specsDetail.getStockAmount() > 0) {
								selectSpecsDetail = specsDetail;
								resetSpescUi();
								v.setBackgroundResource(R.drawable.border_radius_red);
								((TextView) v).setTextColor(getResources()
										.getColor(R.color.red));
								setSelectProductInfoData(selectSpecsDetail);
							}
						}
					});
					specsListLayout.addView(specsValueTv);
				}
				// Stored in the same order as specsList, which resetSpescUi relies on when it
				// looks up stock by group and option index.
				specsNextLineLineartLayouts.add(specsListLayout);
				allGuigeLayout.addView(guigeView);
			}
		}
	}

	/**
	 * 获取所选择商品的信息
	 * 
	 * @return
	 */
	public Product getAddShopcartProduct() {
		// With spec groups loaded and an option chosen, the product fields come from that option,
		// with the type from the first group. With no groups, or empty specs, they come from
		// productDetail and its first picture path. In any other case the fields stay empty and
		// zero.
		Product product = new Product();
		String addProductId = "";
		String previewPicUrl = "";
		String specsType = "";
		String specsValue = "";
		String productName = "";
		double productPrice = 0;
		int stockAmount = 0;
		// 如果设置有规格属性
		if (specsList != null && specsList.size() > 0
				&& selectSpecsDetail != null) {
			addProductId = selectSpecsDetail.getProductId();
			previewPicUrl = selectSpecsDetail.getPreviewPicUrl();
			specsType = specsList.get(0).getSpecsType();
			specsValue = selectSpecsDetail.getSpecsValue();
			productName = selectSpecsDetail.getProductName();
			productPrice = selectSpecsDetail.getDiscountPrice();
			stockAmount = selectSpecsDetail.getStockAmount();
		} else if (specsList != null
				&& (specsList.size() == 0 || productDetail.getSpecs().equals(
						""))) { // 没有规格属性
			addProductId = productDetail.getProductId();
			previewPicUrl = productDetail.getPicPathList().get(0);
			productName = productDetail.getProductName();
			productPrice = productDetail.getDiscountPrice();
			stockAmount = productDetail.getStockAmount();
		}

		product.setProductId(addProductId);
		product.setProductName(productName);
		product.setPreviewPicUrl(previewPicUrl);
		product.setSpecsType(specsType);
		product.setSpecsValue(specsValue);
		product.setPrice(productPrice);
		product.setStockAmount(stockAmount);
		return product;
	}

	/**
	 * 未登录时将商品保存到本地购物车
	 * 
	 * @param product
	 * @return 本地数据库添加结果
	 */
	public int addShoppcartToLocalDB(Product product) {
		// The quantity is read from the open dialog's count text rather than from
		// selectProductAmount, and the stored stock is the product's total stock, not the chosen
		// spec's.
		int result = 0;
		int cartNum = Integer.parseInt(addShopCartNumEt.getText().toString());
		ShopcartDao shopcartDao = ShopcartDao
				.getShopcartDao(TalvalioApplication.getContext());
		ShoppCart shopCart = new ShoppCart();
		shopCart.setProductId(product.getProductId());
		shopCart.setProductName(product.getProductName());
		shopCart.setDiscountPrice(product.getPrice());
		shopCart.setAmount(cartNum);
		shopCart.setPreviewPicUrl(product.getPreviewPicUrl());
		shopCart.setSpecsType(product.getSpecsType());
		shopCart.setSpecsValue(product.getSpecsValue());
		shopCart.setStockAmount(productDetail.getStockAmount());
		// The DAO's int result is passed back unchanged; the caller treats 1 as success.
		result = shopcartDao.add(shopCart);
		return result;
	}

	/**
	 * 重置规格界面ui
	 */
	public void resetSpescUi() {
		// Paints every option again as gray or black by stock, so the earlier red choice is
		// cleared. Layout i is matched with spec group i and child j with option j.
		for (int i = 0; i < specsNextLineLineartLayouts.size(); i++) {
			NextLineLineatLayout specsListLayout = specsNextLineLineartLayouts
					.get(i);
			for (int j = 0; j < specsListLayout.getChildCount(); j++) {
				// Options in stock get gray text here, while the first build left the default text
				// color.
				if (specsList.get(i).getSpecsDetails().get(j).getStockAmount() <= 0) {
					specsListLayout.getChildAt(j).setBackgroundResource(
							R.drawable.border_radius_gray);
					TextView spescTv = (TextView) specsListLayout.getChildAt(j);
					spescTv.setTextColor(getResources().getColor(R.color.gray1));
				} else {
					specsListLayout.getChildAt(j).setBackgroundResource(
							R.drawable.border_radius_black);
					TextView spescTv = (TextView) specsListLayout.getChildAt(j);
					spescTv.setTextColor(getResources().getColor(R.color.gray));
				}
			}
		}
	}

	/**
	 * Sets the dialog's handlers. Plus and minus read the shown count, keep it between 1 and the
	 * current stock limit, and copy it into selectProductAmount.
	 */
	public void initShopCartEvent() {
		addCartNumTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The limit is the chosen spec's stock, or the product's when no spec is chosen.
				// With a stock of 3, a count of 3 stays 3 and a count of 2 becomes 3.
				int cartNum = Integer.parseInt(addShopCartNumEt.getText()
						.toString());
				int stockAmount;
				if (selectSpecsDetail != null) {
					stockAmount = selectSpecsDetail.getStockAmount();
				} else {
					stockAmount = productDetail.getStockAmount();
				}
				if (cartNum < stockAmount) {
					addShopCartNumEt.setText(String.valueOf(cartNum + 1));
					selectProductAmount = cartNum + 1;
				}
			}
		});

		redureCartNumTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int cartNum = Integer.parseInt(addShopCartNumEt.getText()
						.toString());
				// The count never drops below 1.
				if (cartNum > 1) {
					addShopCartNumEt.setText(String.valueOf(cartNum - 1));
					selectProductAmount = cartNum - 1;
				}
			}
		});

		addShopCartConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps while an add is in progress. If spec groups exist but no option is
				// chosen the tap does nothing, and a stock of exactly zero shows a sold-out toast.
				if (!isSending) {
					int stockAmount;
					if (selectSpecsDetail != null) {
						stockAmount = selectSpecsDetail.getStockAmount();
					} else {
						stockAmount = productDetail.getStockAmount();
					}
					if (specsList != null && specsList.size() > 0
							&& selectSpecsDetail == null) {
						isSending = false;
					} else if (stockAmount == 0) {
						Toast.makeText(ProductDetailActivity.this, "请选择商品已售尽",
								Toast.LENGTH_SHORT).show();
						isSending = false;
					} else {
						// Set before the add begins; addShopCartBySelectProduct or its request
						// callback clears it.
						isSending = true;
						Product product = getAddShopcartProduct();
						addShopCartBySelectProduct(product,
								selectProductAmount);
						//诸葛
						ZhugeSDK.getInstance().track(getApplicationContext(),"加入购物车", getZhugeData());
					}
				}
			}
		});

		buyNowConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes ahead only when there are no spec groups or an option has been chosen, so
				// getAddShopcartProduct never returns the empty product here.
				if (specsList == null || specsList.size() <= 0
						|| selectSpecsDetail != null) {
					Product product = getAddShopcartProduct();
					buyNowBySelectProduct(product, selectProductAmount);
					//诸葛
					ZhugeSDK.getInstance().track(getApplicationContext(),"立即购买", getZhugeData());
				}
			}
		});
		
		selectProductNumBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as buy now. It writes the summary text, marks the choice as confirmed
				// and closes the dialog.
				if (specsList == null || specsList.size() <= 0
						|| selectSpecsDetail != null) {
					updateSelectProductUi();
					isSelectSpecAndNum = true;
					dialog.dismiss();
				}
			}
		});

		shopCartCloseIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Without a chosen option only the quantity is shown; otherwise the option value and the
	 * quantity are shown.
	 */
	public void updateSelectProductUi() {
		if (selectSpecsDetail == null) {
			selectSpecNumDescTv.setText("+已选数量" + selectProductAmount);
		} else {
			selectSpecNumDescTv.setText("+已选"
					+ selectSpecsDetail.getSpecsValue() + ",数量"
					+ selectProductAmount);
		}

	}

	/**
	 * Waits for the first layout pass, when the banner has a real height, and registers the scroll
	 * listener only then so that the fade has its range before any scroll event arrives.
	 */
	private void initListeners() {
		ViewTreeObserver vto = mPicViewPager.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The listener is removed through the title layout's observer.
				titleLayout.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				height = mPicViewPager.getHeight();
				productDetailScroll.setScrollViewListener(ProductDetailActivity.this);
			}
		});
	}

	/**
	 * Maps the scroll offset y to title transparency across the banner height. At y ≤ 0 the
	 * background is fully clear. Past the banner it is nearly opaque (250) and shows the short
	 * name.
	 */
	@Override
	public void onScrollChanged(GradationScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		if (y <= 0) {
			productTitleTv.setBackgroundColor(Color.argb(0, 255, 255, 255));
		} else if (y > 0 && y <= height) {
			// y is an int and height a float, so the division is in floating point. With a
			// 1080-pixel banner and y = 540, scale is 0.5 and alpha is 125 for both the text and
			// the background.
			float scale = y / height;
			float alpha = (250 * scale);
			productTitleTv.setTextColor(Color.argb((int) alpha, 82, 82, 82));
			productTitleTv.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
		} else {
			productTitleTv.setBackgroundColor(Color.argb(250, 255, 255, 255));
			if (productDetail != null) {
				productTitleTv.setText(productDetail.getShortName());
			}
		}
	}

	// 分享按钮事件
	private void showShare() {
		// Shares name, short name, preview picture and a product link through the share panel;
		// without a detail the panel does not open.
		if (productDetail != null) {
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
			oks.setTitle(productDetail.getProductName());
			oks.setText(productDetail.getShortName());
			oks.setImageUrl("http://img.shop.example/"
					+ productDetail.getPreviewPicUrl());
			oks.setUrl("http://weixin.shop.example/wxpage?state=9&pid="
					+ productDetail.getProductId());
			oks.show(this);
		}
		// The share event is recorded only when product data exists, because getZhugeData returns
		// null without a detail.
		if (getZhugeData() != null) {
			ZhugeSDK.getInstance().track(getApplicationContext(),"分享商品详情", getZhugeData());
		}
	}
	
	/**
	 * Builds analytics properties for the current product: page source from the from extra, a
	 * price band, a name and a category. The chosen spec's price and name replace the product's
	 * when one is selected. Returns null before the detail has loaded.
	 */
	private JSONObject getZhugeData() {
		JSONObject productDetailObject = null;
		ProductDetail productDetail = this.productDetail;
		try {
			if (productDetail != null) {
				double discountPrice = this.productDetail.getDiscountPrice();
				String productName = this.productDetail.getProductName();
				if (selectSpecsDetail != null) {
					discountPrice = selectSpecsDetail.getDiscountPrice();
					productName = selectSpecsDetail.getProductName();
				}

				productDetailObject = new JSONObject();
				// Source values other than the three listed leave out the page-source property.
				if (from != null && from.equals("specProduct")) {
					productDetailObject.put("页面来源", "特卖");
				} else if (from != null && from.equals("topicProduct")) {
					productDetailObject.put("页面来源", "专题");
				} else if (from != null && from.equals("categroyList")) {
					productDetailObject.put("页面来源", "列表页");
				}

				// Bands are half-open: 49.9 goes in the lowest band, 99.9 in 50~100, 150 in
				// 150~200, and 200 or more in the top band.
				if (discountPrice < 50) {
					productDetailObject.put("商品价格", "50以下");
				} else if (50 <= discountPrice && discountPrice < 100) {
					productDetailObject.put("商品价格", "50~100");
				} else if (100 <= discountPrice && discountPrice < 150) {
					productDetailObject.put("商品价格", "100~150");
				} else if (150 <= discountPrice && discountPrice < 200) {
					productDetailObject.put("商品价格", "150~200");
				} else {
					productDetailObject.put("商品价格", "200以上");
				}

				productDetailObject.put("商品名称", productName);
				productDetailObject
						.put("商品品类", this.productDetail.getCategoryName());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return productDetailObject;
	}

	// 初始化Viewpager 的Listener
	class BannerListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
			// 当页面发生滚动的时候，回调
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * Maps the huge page position back to a picture index with the modulus; with 3 pictures,
		 * position 1073741825 gives 2. It turns the new dot on and the old one off, then remembers
		 * the new index.
		 */
		public void onPageSelected(int position) {
			// position -> 0~Integer.MAX_VALUE;
			int newPosition = position % previewPicList.size();

			// 切换图片更换点
			mPointLayout.getChildAt(newPosition).setEnabled(true);
			mPointLayout.getChildAt(pointIndex).setEnabled(false);

			// 更新当前的位置
			pointIndex = newPosition;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Initialises the analytics SDK each time the page resumes; onDestroy flushes it.
		ZhugeSDK.getInstance().init(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer exists only when the sale countdown was started.
		if (timer != null) {
			timer.cancel();
		}
		ZhugeSDK.getInstance().flush(getApplicationContext());
	}

	/**
	 * Back from a startup entry opens AppActivity and finishes this page. The event is then always
	 * passed to the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
				if (from != null && from.equals("startup")) {
					Intent intent = new Intent(ProductDetailActivity.this,
							AppActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
		super.dispatchKeyEvent(event);
		return false;
	}

	/**
	 * Created on the main thread when the activity is built, so every message it handles runs
	 * there; this is how the network callbacks reach the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Builds the page in order: info and banner (which fill previewPicList), description
			// list, cart button, and only then the banner adapter. It then scrolls to the top,
			// requests the specs, records the view event and closes the loading dialog.
			case GET_PRODUCT_DETAIL:
				initProductInfoUi();
				initProductPicDescMetaUi();
				initAddShopcartBtnUi();
				setAdapter();
				// 每次进入该Activity的时候都将scroll移动到最上面
				productDetailScroll.post(new Runnable() {
					@Override
					public void run() {
						productDetailScroll.scrollTo(0, 0);
					}
				});
				// The spec request depends on productDetail, so it can only start after the detail
				// has been parsed.
				loadSpecDataBySpecId(productDetail.getSpecs());
				// 诸葛
				if (getZhugeData() != null) {
					ZhugeSDK.getInstance().track(getApplicationContext(),
							"查看商品详情", getZhugeData());
				}
				closeLoading();
				break;
			case GET_SHOPCART_NUM:
				initShopcartNumUi();
				break;
			// Recomputes the countdown from the sale end time on every tick; this message is only
			// posted after the countdown was started for a sale product.
			case TIMER_LOOP:
				String endTime = productDetail.getSpecialSellInfo().getEndTime();
				differentTime = parseDifferentTime(endTime);
				productDetailSpecsTimeTv.setText(differentTime);
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Keeps the dialog in loadingDialog; closeLoading dismisses that same one, so this must run
	 * first.
	 */
	public void openLoading() {
		loadingDialog = LoadingDialog.getInstance(this);
		loadingDialog.setMessage("loading...");
		loadingDialog.setSpinnerType(2);
		loadingDialog.show();
	}

	/**
	 * Every path that calls this comes after openLoading in loadProductDetailByProductId.
	 */
	public void closeLoading() {
		loadingDialog.dismiss();
	}
}
