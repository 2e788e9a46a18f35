/*
 * Builds a shop home screen from one server call that returns a list of typed sections, each drawn
 * into a vertical container in the server's order. onCreate wires the views and a main-thread
 * Handler. loadData then sends two requests. The section request parses JSON into per-type lists
 * and, on success, posts LOAD_COMPLETE so the Handler inflates one view per section type; the
 * version request fills appVersion and posts LOAD_BUILD_VERSION to start an update check.
 * Pull-to-refresh sets isReload and asks for the sections again, after which only the flash-sale
 * panel is rebuilt while the other sections stay as first drawn. The flash-sale panel keeps up to
 * three products in tabs, and its highlighting, prices and countdown all follow the selected slot.
 */
package com.galroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cc.talvalio.mrmzapp.R;
import cc.talvalio.mrmzapp.wxapi.WXEntryActivity;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.product.BrandProductActivity;
import com.galroria.app.activity.product.ProductDetailActivity;
import com.galroria.app.activity.product.ProductWebViewActivity;
import com.galroria.app.activity.product.TopicProductActivity;
import com.galroria.app.adapter.BannerAdapter;
import com.galroria.app.adapter.BrandAdapter;
import com.galroria.app.adapter.HomeRecommendProductAdapter;
import com.galroria.app.custom.CustomGridView;
import com.galroria.app.custom.CustomProgress;
import com.galroria.app.custom.RoundRectImageView;
import com.galroria.app.custom.VerticalSwipeRefreshLayout;
import com.galroria.app.entity.AppVersion;
import com.galroria.app.entity.Banner;
import com.galroria.app.entity.Bbs;
import com.galroria.app.entity.Brand;
import com.galroria.app.entity.Product;
import com.galroria.app.entity.RecommendProductSection;
import com.galroria.app.entity.SpecSellProduct;
import com.galroria.app.entity.TopicProductSection;
import com.galroria.app.entity.VipInfo;
import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.service.UpdateManager;
import com.galroria.app.util.BitmapUtil;
import com.galroria.app.util.DateUtils;
import com.galroria.app.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the swipe layout for the pull-down gesture; onRefresh is the only place that sets
 * isReload.
 */
public class HomeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	private ViewPager mViewPager;
	private LinearLayout pointViewLayout;
	private BannerAdapter mAdapter;
	private BrandAdapter bAdapter;
	private TextView mTextView;
	private CustomGridView gridProduct;
	private CustomGridView gridBrand;
	private ImageView brandImage;
	private EditText editText;
	private VerticalSwipeRefreshLayout mSwipeLayout;
	/**
	 * One ImageView per banner page, filled by initActBannerUi and handed to the pager adapter, so
	 * its order matches bannerList and the indicator dots.
	 */
	private List<ImageView> bannerViews = new ArrayList<ImageView>();
	/**
	 * At most three flash-sale products; indexes 0, 1 and 2 back tab slots 1, 2 and 3. Cleared on
	 * refresh before the new response refills it.
	 */
	private List<SpecSellProduct> specSellProductList = new ArrayList<SpecSellProduct>();
	/**
	 * Distinct section types in the order first seen. The Handler walks this list to decide which
	 * views to build, and since entries are only ever added, a reload keeps the order from the
	 * first load.
	 */
	private List<String> sectionTypeList = new ArrayList<String>();
	private List<Banner> bannerList = new ArrayList<Banner>();
	private List<TopicProductSection> topicProductSectionList = new ArrayList<TopicProductSection>();
	private List<Brand> brandList = new ArrayList<Brand>();
	private List<RecommendProductSection> recommendProductSectionList = new ArrayList<RecommendProductSection>();
	private LinearLayout homeModelLayout;
	private LinearLayout imageLayout;
	private Handler handler;
	private ImageView searchIv;
	private ScrollView homeScrollView;
	private TextView bbsTitleTv;
	private LinearLayout topicSectionLl;
	private LinearLayout recommendSectionLl;

	/**
	 * Set when a parsed banner list replaces the old one.
	 */
	private boolean bannerSectionUpdate = false;
	/**
	 * Message code meaning the section response was parsed and the section views can be built.
	 */
	private final static int LOAD_COMPLETE = 1;
	/**
	 * True once the user has pulled to refresh. From then on the Handler rebuilds only the
	 * flash-sale section, and brand parsing is skipped so brandList is not filled twice.
	 */
	private boolean isReload = false;
	private AppVersion appVersion;
	/**
	 * Message code telling the Handler to run the update check when appVersion is set.
	 */
	private final static int LOAD_BUILD_VERSION = 3;
	/**
	 * Shared slot for the latest request callback. Each request overwrites it but passes its own
	 * instance to invoke, so earlier requests still answer through their own callback.
	 */
	private RequestCallback requestCallback;
	/**
	 * First entry of the bbs section, or null, in which case a fixed title is shown.
	 */
	private Bbs bbs;

	private BannerListener bannerListener = new BannerListener();
	/**
	 * Index of the dot currently marked as the selected banner page.
	 */
	private int pointIndex = 0;

	/**
	 * Screen width in pixels, refreshed whenever getMetricsDensity runs.
	 */
	private int metricsWidth;
	private float density;
	private final static int TIMER_LOOP = 2;
	// 特卖秒杀
	private ImageView specSellProductPicIv;
	private TextView specSellMoneyTv;
	private TextView specSellProductShortNameTv;
	private TextView specSellProductNameTv;
	private TextView specSellDiscountPriceTv;
	private TextView specSellCommonPriceTv;
	private TextView specSellNotifyTv;
	private CustomProgress specSellProgress;
	private ImageView specSaleOutIv;
	private TextView alreadyStartAngleTv;
	private TextView alreadyStartTimeTv;
	private TextView alreadyStartStatusTv;
	private TextView nowStartAngleTv;
	private TextView nowStartTimeTv;
	private TextView nowStartStatusTv;
	private TextView soonStartAngleTv;
	private TextView soonStartTimeTv;
	private TextView soonStartStatusTv;
	/**
	 * Tab slot last chosen by a click, from 1 to 3, one more than its specSellProductList index.
	 */
	private int selectSpecSellStatus;
	private LinearLayout specSellAlreadyStartLl;
	private LinearLayout specSellNowStartLl;
	private LinearLayout specSellSoonStartLl;
	private SpecSellProduct selectSpecSellProduct;
	private LinearLayout specSellSectionLl;
	private Timer timer;
	private TimerTask task;

	private boolean isStop = false;
	private boolean isContinue = true;
	private boolean isScroll = false;
	/**
	 * Set when the first section after sorting is a banner. It picks the pager banner layout over
	 * the card strip and moves the flash-sale slot from child index 1 to 2. This class only ever
	 * sets it and never clears it.
	 */
	private boolean isExistAct = false;

	private ImageLoader baseImageLoader = ImageLoader.getInstance();
	/**
	 * Shared display options: images are scaled to fill the view exactly, decoded as RGB_565 (two
	 * bytes per pixel, no alpha) and cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features can't be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_home);

		// Called here only for its side effect of filling metricsWidth; the returned density is
		// dropped.
		getMetricsDensity();

		// Order matters. initView must set mSwipeLayout and the other views before initHandle's
		// Handler or initEvent's listeners touch them, and loadData comes last so responses find
		// everything ready.
		initView();
		initHandle();
		initEvent();
		loadData();

		// Posted to the view's queue so the spinner turns on after the pending lifecycle calls,
		// including onResume, which sets refreshing to false.
		mSwipeLayout.post(new Runnable() {

			@Override
			public void run() {
				mSwipeLayout.setRefreshing(true);
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void initView() {
		// Looks up the fixed parts of tab_home; section views are added to home_model_ll later.
		homeModelLayout = (LinearLayout) findViewById(R.id.home_model_ll);
		homeScrollView = (ScrollView) findViewById(R.id.home_scroll);
		searchIv = (ImageView) findViewById(R.id.home_search);
		gridProduct = (CustomGridView) findViewById(R.id.like_product);

		mSwipeLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.home_swipe_refresh);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}

	/**
	 * Reads the default display metrics, stores the pixel width in metricsWidth and returns the
	 * density scale (for example 2.0 on a screen where 1 dp is 2 px).
	 */
	private float getMetricsDensity() {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		metricsWidth = dm.widthPixels;
		return dm.density;
	}

	/**
	 * The Handler is created on the main thread inside onCreate, so its messages run there;
	 * network callbacks hop here before they touch views.
	 */
	private void initHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Walks the section types in stored order so each view is appended to
				// homeModelLayout in the server's order; on reload every case except "7" is
				// skipped.
				case LOAD_COMPLETE:
					mSwipeLayout.setRefreshing(false);
					for (int i = 0; i < sectionTypeList.size(); i++) {
						String sectionType = sectionTypeList.get(i);
						switch (sectionType) {
						case "1": // banner
							// Which banner layout is used depends on isExistAct, which parsing
							// sets when a banner is the first sorted section.
							if (!isReload) {
								if (isExistAct) {
									// ad_banner
									initActBannerUi();
								} else {
									initBannerUi();
								}
							}
							break;
						case "2":// bbs
							if (!isReload) {
								initBbsUi();
							}
							break;
						case "3":// topicproduct
							if (!isReload) {
								initTopicProductSectionUi();
							}
							break;
						case "4":// recommentproduct
							if (!isReload) {
								initRecommendProductSectionUi();
							}
							break;
						case "5":// brand
							if (!isReload) {
								initBrandUi();
							}
							break;
						case "7": // spec sell
							// Rebuilt on every load, reloads included, because specSellProductList
							// is cleared and refilled each time.
							initSpecSellProductUi();
							break;
						default:
							break;
						}

					}
					// Posted so the scroll runs after the newly added sections have been laid out.
					homeScrollView.post(new Runnable() {

						@Override
						public void run() {
							homeScrollView.scrollTo(0, 1);
						}
					});
					break;
				case LOAD_BUILD_VERSION:
					// A failed or empty version response leaves appVersion null, so no update
					// check starts.
					if (appVersion != null) {
						checkUpdate();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Both requests run independently; whichever answers first is handled first.
	 */
	public void loadData() {
		loadHomeSectionFromServer();
		loadBuildVersion();
	}

	// 更新判断
	public void checkUpdate() {
		// Hands the parsed version to UpdateManager, which decides what to do with it.
		UpdateManager updateManager = new UpdateManager(this, appVersion);
		updateManager.checkUpdate();
	}

	/**
	 * 下载最新版本信息
	 */
	public void loadBuildVersion() {
		// The parse result is ignored. The message is always posted, and the Handler checks
		// appVersion instead.
		requestCallback = new RequestCallback() {

			@Override
			public void onSuccess(String response) {
				parseBuildVersionResponse(response);
				runOnUiThread(new Runnable() {
					public void run() {
						// An uptime of 0 is already in the past, so the message is queued for
						// immediate delivery.
						handler.sendEmptyMessageAtTime(LOAD_BUILD_VERSION, 0);
					}
				});
			}

			@Override
			public void onFail(String errorInfo) {
				// A failed version request is only logged; no update check runs.
				LogUtils.v("fail", "getAppVersion fail.....");
			}
		};

		RemoteService.getInstance().invoke(this, "getAppVersion", null, false, requestCallback);
	}

	/**
	 * Returns false only for an empty response. A non-zero status, a JSON null data value or a
	 * JSON error still returns true and leaves appVersion unchanged.
	 */
	public boolean parseBuildVersionResponse(String response) {
		boolean result = true;
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 0) {
					// A JSON null in data comes back from getString as the text "null", so it is
					// compared literally.
					if (jsonObject.getString("data") != null && !jsonObject.getString("data").equals("null")) {
						appVersion = JSON.parseObject(jsonObject.getString("data"), AppVersion.class);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			result = false;
		}
		return result;
	}

	public void loadHomeSectionFromServer() {
		requestCallback = new RequestCallback() {

			@Override
			public void onSuccess(String response) {
				// On false (an empty body or a non-zero status) the spinner is stopped and no
				// views are built.
				boolean result = parseHomeSectionResponse(response);
				if (result) {
					runOnUiThread(new Runnable() {
						public void run() {
							handler.sendEmptyMessageAtTime(LOAD_COMPLETE, 0);
						}
					});
				} else {
					mSwipeLayout.setRefreshing(false);
				}
			}

			@Override
			public void onFail(String errorInfo) {
				LogUtils.v("fail", "getHomeSection fail.....");
				// Stops the spinner so the pull gesture can be used again.
				mSwipeLayout.setRefreshing(false);
			}
		};

		RemoteService.getInstance().invoke(this, "getHomeSection", null, false, requestCallback);
	}

	/**
	 * Returns false for an empty body or a non-zero status. A JSON error midway is printed and
	 * true is still returned, so the Handler then builds views from whatever sections were parsed
	 * before the error.
	 */
	public boolean parseHomeSectionResponse(String response) {
		boolean result = true;
		if (TextUtils.isEmpty(response)) {
			result = false;
			return result;
		}
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.getInt("status") == 0) {
				if (jsonObject.getString("data") != null && !jsonObject.getString("data").equals("null")) {
					JSONArray sectionJsonArray = jsonObject.getJSONArray("data");
					// Sorting by SectionIndex comes first, so both the isExistAct test and the
					// order of sectionTypeList follow the server's index, not the array position.
					sectionJsonArray = sortHomeSection(sectionJsonArray);
					for (int i = 0; i < sectionJsonArray.length(); i++) {
						String sectionType = sectionJsonArray.getJSONObject(i).getString("SectionType");
						// Only the section at position 0 after sorting can mark isExistAct.
						if (i == 0 && sectionType.equals("1")) {
							isExistAct = true;
						}
						boolean isExist = false;
						// Linear duplicate check: a type seen in an earlier load, or earlier in
						// this array, is not added again.
						for (int j = 0; j < sectionTypeList.size(); j++) {
							if (sectionType.equals(sectionTypeList.get(j))) {
								isExist = true;
							}
						}
						if (!isExist) {
							sectionTypeList.add(sectionType);
						}
						switch (sectionType) {
						case "1": // banner
							parseBannerResponse(sectionJsonArray.getJSONObject(i));
							break;
						case "2":// bbs
							parseBbsResponse(sectionJsonArray.getJSONObject(i));
							break;
						case "3":// topicproduct
							parseTopicProductResponse(sectionJsonArray.getJSONObject(i));
							break;
						case "4":// recommentproduct
							parseRecommendProductResponse(sectionJsonArray.getJSONObject(i));
							break;
						case "5":// brand
							// Skipped on reload because parseBrandResponse appends to brandList
							// instead of replacing it.
							if (!isReload) {
								parseBrandResponse(sectionJsonArray.getJSONObject(i));
							}
							break;
						case "7": // spec sell
							parseSpecSellProductResponse(sectionJsonArray.getJSONObject(i));
							break;
						default:
							break;
						}
					}
				}
			} else {
				result = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sorts in place by SectionIndex, ascending, with a pairwise exchange sort and returns the
	 * same array. Example with indexes [3, 1, 2]: i=0 swaps 3 and 1, giving [1, 3, 2]; i=1 swaps 3
	 * and 2, giving [1, 2, 3]. A JSONException, such as a missing SectionIndex, skips only that
	 * pair.
	 */
	public JSONArray sortHomeSection(JSONArray sectionJsonArray) {
		for (int i = 0; i < sectionJsonArray.length(); i++) {
			for (int j = i + 1; j < sectionJsonArray.length(); j++) {
				try {
					if (sectionJsonArray.getJSONObject(i).getInt("SectionIndex") > sectionJsonArray.getJSONObject(j).getInt("SectionIndex")) { // 若第1个数大于第2个数
						JSONObject temp = sectionJsonArray.getJSONObject(i); // 交换它们的值
						// put at an existing index replaces the element, so these two calls swap
						// positions i and j.
						sectionJsonArray.put(i, sectionJsonArray.getJSONObject(j));
						sectionJsonArray.put(j, temp);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return sectionJsonArray;
	}

	/**
	 * Builds a fresh list from SectionData and swaps it in only when its length differs from the
	 * current one, so a response with the same count keeps the old Banner objects. Returns false
	 * only when SectionData is JSON null.
	 */
	public boolean parseBannerResponse(JSONObject bannerSectionJsonObject) {
		boolean result = true;
		try {
			if (bannerSectionJsonObject.getString("SectionData") == null || bannerSectionJsonObject.getString("SectionData").equals("null")) {
				result = false;
				return result;
			} else {
				JSONArray bannerJsonArray = bannerSectionJsonObject.getJSONArray("SectionData");
				List<Banner> tempBannerList = new ArrayList<Banner>();
				for (int i = 0; i < bannerJsonArray.length(); i++) {
					JSONObject bannerJsonObject = bannerJsonArray.getJSONObject(i);
					Banner banner = JSON.parseObject(bannerJsonObject.toString(), Banner.class);
					tempBannerList.add(banner);
				}
				if (bannerList.size() != tempBannerList.size()) {
					bannerList = tempBannerList;
					bannerSectionUpdate = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads only the first element of SectionData. Returns false for a JSON null SectionData and
	 * true otherwise, even if parsing threw and bbs was left as before.
	 */
	public boolean parseBbsResponse(JSONObject bbsSectionJsonObject) {
		boolean result = false;
		try {
			if (bbsSectionJsonObject.getString("SectionData") == null || bbsSectionJsonObject.getString("SectionData").equals("null")) {
				return result;
			} else {
				bbs = JSON.parseObject(bbsSectionJsonObject.getJSONArray("SectionData").getJSONObject(0).toString(), Bbs.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Appends every entry of SectionData to topicProductSectionList; a JSON null SectionData
	 * returns true with no change.
	 */
	public boolean parseTopicProductResponse(JSONObject topicProductSectionJsonObject) {
		boolean result = true;
		try {
			if (topicProductSectionJsonObject.getString("SectionData") == null || topicProductSectionJsonObject.getString("SectionData").equals("null")) {
				return result;
			} else {
				JSONArray topicProductJsonArray = topicProductSectionJsonObject.getJSONArray("SectionData");
				for (int i = 0; i < topicProductJsonArray.length(); i++) {
					JSONObject topicProductJsonObject = topicProductJsonArray.getJSONObject(i);
					TopicProductSection topicProduct = JSON.parseObject(topicProductJsonObject.toString(), TopicProductSection.class);
					topicProductSectionList.add(topicProduct);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Appends brands to brandList; the caller avoids calling it on reload so entries are not
	 * doubled.
	 */
	public boolean parseBrandResponse(JSONObject brandSectionJsonObject) {
		boolean result = true;
		try {
			if (brandSectionJsonObject.getString("SectionData") == null || brandSectionJsonObject.getString("SectionData").equals("null")) {
				return result;
			} else {
				JSONArray brandJsonArray = brandSectionJsonObject.getJSONArray("SectionData");
				for (int i = 0; i < brandJsonArray.length(); i++) {
					JSONObject brandJsonObject = brandJsonArray.getJSONObject(i);
					Brand brand = JSON.parseObject(brandJsonObject.toString(), Brand.class);
					brandList.add(brand);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Appends recommend sections. Unlike the topic parser, a JSON null SectionData returns false.
	 * The caller ignores the result.
	 */
	public boolean parseRecommendProductResponse(JSONObject recommentProductSectionJsonObject) {
		boolean result = true;
		try {
			if (recommentProductSectionJsonObject.getString("SectionData") == null || recommentProductSectionJsonObject.getString("SectionData").equals("null")) {
				result = false;
				return result;
			} else {
				JSONArray recommentProductJsonArray = recommentProductSectionJsonObject.getJSONArray("SectionData");
				for (int i = 0; i < recommentProductJsonArray.length(); i++) {
					JSONObject recommentProductJsonObject = recommentProductJsonArray.getJSONObject(i);
					RecommendProductSection recommentProduct = JSON.parseObject(recommentProductJsonObject.toString(), RecommendProductSection.class);
					recommendProductSectionList.add(recommentProduct);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Keeps at most the first three products, one per tab slot; five entries, for example, yield
	 * indexes 0 to 2. Exceptions of any type are caught and the method still returns true.
	 */
	public boolean parseSpecSellProductResponse(JSONObject specSellProductSectionJsonObject) {
		boolean result = true;
		try {
			// Compared with an empty string rather than the text "null"; a JSON null SectionData
			// makes getJSONArray throw, and the catch below absorbs it.
			if (specSellProductSectionJsonObject.getString("SectionData") == null || specSellProductSectionJsonObject.getString("SectionData").equals("")) {
				result = false;
				return result;
			} else {
				JSONArray specSellProductJsonArray = specSellProductSectionJsonObject.getJSONArray("SectionData");
				int productJsonArraylen = specSellProductJsonArray.length();
				if (productJsonArraylen >= 3) {
					productJsonArraylen = 3;
				}
				for (int i = 0; i < productJsonArraylen; i++) {
					JSONObject specSellProductJsonOnject = specSellProductJsonArray.getJSONObject(i);
					SpecSellProduct specSellProduct = JSON.parseObject(specSellProductJsonOnject.toString(), SpecSellProduct.class);
					specSellProductList.add(specSellProduct);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Inflates a new flash-sale panel, binds its views and listeners, shows slot 1 and then puts
	 * the panel into homeModelLayout. The child at index 2 (or index 1 when isExistAct is false)
	 * is removed and the panel is inserted at that same index, so the container's child count
	 * stays the same.
	 */
	private void initSpecSellProductUi() {
		View specSellView = LayoutInflater.from(this).inflate(R.layout.home_spec_sell_section, null);
		initSpecSellView(specSellView);
		initSpecSellEvent();
		// Slot 1 is always shown first; selectSpecSellStatus is not updated here.
		updateSpecSellUiByStatus(1);
		if (isExistAct) {
			homeModelLayout.removeViewAt(2);
			homeModelLayout.addView(specSellView, 2);
		} else {
			homeModelLayout.removeViewAt(1);
			homeModelLayout.addView(specSellView, 1);
		}
	}

	/**
	 * Binds the panel's views, then shows one tab per product: one, two or three. With zero
	 * products none of these branches runs and the layout's default visibility stays.
	 */
	private void initSpecSellView(View specSellView) {
		specSellMoneyTv = (TextView) specSellView.findViewById(R.id.spec_save_money);
		specSellProductPicIv = (ImageView) specSellView.findViewById(R.id.spec_sell_product_pic);
		specSellProductShortNameTv = (TextView) specSellView.findViewById(R.id.spec_sell_product_short_name);
		specSellProductNameTv = (TextView) specSellView.findViewById(R.id.spec_sell_product_name);
		specSellDiscountPriceTv = (TextView) specSellView.findViewById(R.id.spec_sell_product_discount_price);
		specSellCommonPriceTv = (TextView) specSellView.findViewById(R.id.spec_sell_product_common_price);
		specSellNotifyTv = (TextView) specSellView.findViewById(R.id.spec_sell_product_notify);
		specSellProgress = (CustomProgress) specSellView.findViewById(R.id.spec_sell_progress);
		specSellAlreadyStartLl = (LinearLayout) specSellView.findViewById(R.id.spec_sell_already_start);
		alreadyStartAngleTv = (TextView) specSellView.findViewById(R.id.already_start_angle);
		alreadyStartTimeTv = (TextView) specSellView.findViewById(R.id.already_start_time);
		alreadyStartStatusTv = (TextView) specSellView.findViewById(R.id.already_start_status);
		specSellNowStartLl = (LinearLayout) specSellView.findViewById(R.id.spec_sell_now_start);
		nowStartAngleTv = (TextView) specSellView.findViewById(R.id.now_start_angle);
		nowStartTimeTv = (TextView) specSellView.findViewById(R.id.now_start_time);
		nowStartStatusTv = (TextView) specSellView.findViewById(R.id.now_start_status);
		specSellSoonStartLl = (LinearLayout) specSellView.findViewById(R.id.spec_sell_soon_start);
		soonStartAngleTv = (TextView) specSellView.findViewById(R.id.soon_start_angle);
		soonStartTimeTv = (TextView) specSellView.findViewById(R.id.soon_start_time);
		soonStartStatusTv = (TextView) specSellView.findViewById(R.id.soon_start_status);
		specSaleOutIv = (ImageView) specSellView.findViewById(R.id.product_sale_out);
		if (specSellProductList != null && specSellProductList.size() == 1) {
			specSellAlreadyStartLl.setVisibility(View.VISIBLE);
			specSellNowStartLl.setVisibility(View.GONE);
			specSellSoonStartLl.setVisibility(View.GONE);
		} else if (specSellProductList != null && specSellProductList.size() == 2) {
			specSellAlreadyStartLl.setVisibility(View.VISIBLE);
			specSellNowStartLl.setVisibility(View.VISIBLE);
			specSellSoonStartLl.setVisibility(View.GONE);
		} else if (specSellProductList != null && specSellProductList.size() == 3) {
			specSellAlreadyStartLl.setVisibility(View.VISIBLE);
			specSellNowStartLl.setVisibility(View.VISIBLE);
			specSellSoonStartLl.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each tab click first checks that its product exists, so a tab for a missing product does
	 * nothing; the notify text subscribes to the third product.
	 */
	private void initSpecSellEvent() {
		specSellAlreadyStartLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (specSellProductList != null && specSellProductList.size() >= 1) {
					selectSpecSellStatus = 1;
					selectSpecSellProduct = specSellProductList.get(0);
					updateSpecSellUiByStatus(selectSpecSellStatus);
				}
			}
		});

		specSellNowStartLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (specSellProductList != null && specSellProductList.size() >= 2) {
					selectSpecSellStatus = 2;
					selectSpecSellProduct = specSellProductList.get(1);
					updateSpecSellUiByStatus(selectSpecSellStatus);
				}
			}
		});

		specSellSoonStartLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (specSellProductList != null && specSellProductList.size() >= 3) {
					selectSpecSellStatus = 3;
					selectSpecSellProduct = specSellProductList.get(2);
					updateSpecSellUiByStatus(selectSpecSellStatus);
				}
			}
		});
		specSellNotifyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSpecSellNotification();
			}
		});
	}

	/**
	 * Requires a cached login; otherwise it opens WXEntryActivity with from=login. The request
	 * body carries the third product's SpecialSellId (only when three products exist), the member
	 * id, the mobile and Platform 1, all as one JSON string parameter.
	 */
	private void sendSpecSellNotification() {
		JSONObject notifyJson = new JSONObject();
		if (VipInfoCache.isLogin()) {
			// Parses the cached member JSON on each call; its fields are read below.
			VipInfo vipInfo = parseVinInfoResponse(VipInfoCache.getVipInfo());
			// Taken now: a refresh may clear the list before the answer comes.
			final SpecSellProduct soonSpecSellProduct = specSellProductList.size() >= 3 ? specSellProductList.get(2) : null;
			try {
				if (specSellProductList != null && specSellProductList.size() >= 3) {
					notifyJson.put("SpecialSellId", specSellProductList.get(2).getSpecialSellId());
				}
				notifyJson.put("VipId", vipInfo.getVipId());
				notifyJson.put("Mobile", vipInfo.getMobile());
				notifyJson.put("Platform", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestCallback = new RequestCallback() {

				@Override
				public void onSuccess(String result) {
					// The tracking event is sent for any successful reply, before the status is
					// checked; the product name comes from the product captured when the request
					// was built.
					JSONObject notifyObject = new JSONObject();
					try {
						notifyObject.put("商品名称", soonSpecSellProduct != null ? soonSpecSellProduct.getProductName() : null);
						ZhugeSDK.getInstance().track(getApplicationContext(), "订阅开抢提醒", notifyObject);
						JSONObject jsonObject = new JSONObject(result);
						// Only status 0 shows the confirmation toast; other statuses stay silent,
						// and so do failures.
						if (jsonObject.getInt("status") == 0) {
							Toast.makeText(HomeActivity.this, "开抢提醒订阅成功", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail(String errorInfo) {

				}
			};
			List<RequestParameter> paramters = new ArrayList<RequestParameter>();
			// Sent as a single parameter named notifyJson that holds the serialised object.
			RequestParameter rq = new RequestParameter("notifyJson", notifyJson.toString());
			paramters.add(rq);
			RemoteService.getInstance().invoke(this, "specSellNotify", paramters, false, requestCallback);
		} else {
			Intent loginIntent = new Intent(this, WXEntryActivity.class);
			loginIntent.putExtra("from", "login");
			startActivity(loginIntent);
		}
	}

	/**
	 * Returns a VipInfo only when the response is non-empty, has status 0 and parses; a JSON error
	 * or any other status gives null.
	 */
	public VipInfo parseVinInfoResponse(String response) {
		VipInfo vipInfo = null;
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 0) {
					if (jsonObject.getJSONObject("data") != null || "".equals(jsonObject.getJSONArray("data"))) {
						vipInfo = JSON.parseObject(jsonObject.getJSONObject("data").toString(), VipInfo.class);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return vipInfo;
	}

	/**
	 * Redraws the panel for one slot. It resets every shown tab to its idle look and time label,
	 * fills the product area for the slot, then highlights that tab. Slots 1 and 2 show a progress
	 * bar of elapsed time between BeginTime and EndTime, plus the time left; slot 3 shows the
	 * notify button instead. A slot beyond the list size gets only the reset.
	 */
	private void updateSpecSellUiByStatus(int specSellStatus) {
		resetSpecSellStatusUi();
		setSpecSellProductInfoUi(specSellStatus);
		// Begin and end times must be year-month-day hour:minute:second text in this pattern to
		// parse.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (specSellProductList != null && specSellProductList.size() >= specSellStatus) {
			// Slot numbers start at 1, so the product for slot n sits at index n − 1.
			SpecSellProduct currentSpecSellProduct = specSellProductList.get(specSellStatus - 1);
			if (specSellStatus == 1) {
				alreadyStartAngleTv.setBackgroundResource(R.drawable.shape_angle_golden);
				alreadyStartTimeTv.setTextColor(getResources().getColor(R.color.color_white));
				alreadyStartTimeTv.setBackgroundResource(R.color.golden);
				alreadyStartStatusTv.setTextColor(getResources().getColor(R.color.color_white));
				alreadyStartStatusTv.setBackgroundResource(R.color.golden);
				specSellNotifyTv.setVisibility(View.GONE);
				specSellProgress.setVisibility(View.VISIBLE);

				Date startDate = null;
				Date endDate = null;
				try {
					startDate = dateFormat.parse(currentSpecSellProduct.getBeginTime());
					endDate = dateFormat.parse(currentSpecSellProduct.getEndTime());
				} catch (ParseException e) {
					// On a parse error the dates stay null and are still passed on to DateUtils.
					e.printStackTrace();
				}
				// The progress compares now against the sale window; the remaining time runs from
				// now to endDate.
				int progressPrecent = DateUtils.getDifferentPrecent(startDate, endDate, new Date());
				String differentTime = DateUtils.getDifferentTime(new Date(), endDate);
				specSellProgress.setProgress(progressPrecent, differentTime);
			} else if (specSellStatus == 2) {
				nowStartAngleTv.setBackgroundResource(R.drawable.shape_angle_golden);
				nowStartTimeTv.setTextColor(getResources().getColor(R.color.color_white));
				nowStartTimeTv.setBackgroundResource(R.color.golden);
				nowStartStatusTv.setTextColor(getResources().getColor(R.color.color_white));
				nowStartStatusTv.setBackgroundResource(R.color.golden);
				specSellNotifyTv.setVisibility(View.GONE);
				specSellProgress.setVisibility(View.VISIBLE);

				Date startDate = null;
				Date endDate = null;
				try {
					startDate = dateFormat.parse(currentSpecSellProduct.getBeginTime());
					endDate = dateFormat.parse(currentSpecSellProduct.getEndTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				int progressPrecent = DateUtils.getDifferentPrecent(startDate, endDate, new Date());
				String differentTime = DateUtils.getDifferentTime(new Date(), endDate);
				specSellProgress.setProgress(progressPrecent, differentTime);
			} else if (specSellStatus == 3) {
				soonStartAngleTv.setBackgroundResource(R.drawable.shape_angle_golden);
				soonStartTimeTv.setTextColor(getResources().getColor(R.color.color_white));
				soonStartTimeTv.setBackgroundResource(R.color.golden);
				soonStartStatusTv.setTextColor(getResources().getColor(R.color.color_white));
				soonStartStatusTv.setBackgroundResource(R.color.golden);
				specSellNotifyTv.setVisibility(View.VISIBLE);
				specSellProgress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Puts tab 1 in its idle colours and labels it with the weekday and hour-minute of product 0's
	 * BeginTime. Index 0 is read directly, so at least one product must exist.
	 */
	private void setAlreadyStartUI() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		alreadyStartAngleTv.setBackgroundResource(R.drawable.shape_angle_white);
		alreadyStartTimeTv.setTextColor(getResources().getColor(R.color.black));
		alreadyStartTimeTv.setBackgroundResource(R.color.lightGolden);
		try {
			String week = DateUtils.getWeekOfDate(dateFormat.parse(specSellProductList.get(0).getBeginTime()));
			String hourMinuteTime = DateUtils.getHourAndMinuteTime(dateFormat.parse(specSellProductList.get(0).getBeginTime()));
			alreadyStartTimeTv.setText(week + hourMinuteTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		alreadyStartStatusTv.setTextColor(getResources().getColor(R.color.font_color));
		alreadyStartStatusTv.setBackgroundResource(R.color.lightGolden);
	}

	/**
	 * Same idle styling for tab 2, labelled from product 1's BeginTime; needs at least two
	 * products.
	 */
	private void setNowStartUI() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		nowStartAngleTv.setBackgroundResource(R.drawable.shape_angle_white);
		nowStartTimeTv.setTextColor(getResources().getColor(R.color.black));
		nowStartTimeTv.setBackgroundResource(R.color.lightGolden);
		try {
			String week = DateUtils.getWeekOfDate(dateFormat.parse(specSellProductList.get(1).getBeginTime()));
			String hourMinuteTime = DateUtils.getHourAndMinuteTime(dateFormat.parse(specSellProductList.get(1).getBeginTime()));
			nowStartTimeTv.setText(week + hourMinuteTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		nowStartStatusTv.setTextColor(getResources().getColor(R.color.font_color));
		nowStartStatusTv.setBackgroundResource(R.color.lightGolden);
	}

	/**
	 * Same idle styling for tab 3, labelled from product 2's BeginTime; needs three products.
	 */
	private void setSoonStartUI() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		soonStartAngleTv.setBackgroundResource(R.drawable.shape_angle_white);
		soonStartTimeTv.setTextColor(getResources().getColor(R.color.black));
		soonStartTimeTv.setBackgroundResource(R.color.lightGolden);

		try {
			String week = DateUtils.getWeekOfDate(dateFormat.parse(specSellProductList.get(2).getBeginTime()));
			String hourMinuteTime = DateUtils.getHourAndMinuteTime(dateFormat.parse(specSellProductList.get(2).getBeginTime()));
			soonStartTimeTv.setText(week + hourMinuteTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		soonStartStatusTv.setTextColor(getResources().getColor(R.color.font_color));
		soonStartStatusTv.setBackgroundResource(R.color.lightGolden);
	}

	/**
	 * Resets only the tabs whose products exist and hides the rest; with two products, for
	 * example, tab 3 is hidden and tabs 1 and 2 are styled.
	 */
	private void resetSpecSellStatusUi() {
		if (specSellProductList != null && specSellProductList.size() == 3) {
			setAlreadyStartUI();
			setNowStartUI();
			setSoonStartUI();
		} else if (specSellProductList != null && specSellProductList.size() == 2) {
			specSellSoonStartLl.setVisibility(View.GONE);
			setAlreadyStartUI();
			setNowStartUI();
		} else if (specSellProductList != null && specSellProductList.size() == 1) {
			specSellSoonStartLl.setVisibility(View.GONE);
			specSellNowStartLl.setVisibility(View.GONE);
			setAlreadyStartUI();
		} else if (specSellProductList != null && specSellProductList.size() == 0) {
			specSellSoonStartLl.setVisibility(View.GONE);
			specSellNowStartLl.setVisibility(View.GONE);
			specSellAlreadyStartLl.setVisibility(View.GONE);
		}

	}

	/**
	 * Fills the product area from the product in the given slot and wires the image to open its
	 * detail page with from=specProduct. Does nothing when the slot is past the end of the list.
	 */
	public void setSpecSellProductInfoUi(int specSellStatus) {
		if (specSellProductList != null && specSellProductList.size() >= specSellStatus) {
			final SpecSellProduct specSellProduct = specSellProductList.get(specSellStatus - 1);
			baseImageLoader.displayImage("http://pic.example/" + specSellProduct.getPreviewPicUrl(), specSellProductPicIv, options);
			// The saving is cut to a whole number; if the prices carry fractions, 99.9 − 59 = 40.9
			// shows as ￥40.
			int saveMoney = (int) (specSellProduct.getCommonPrice() - specSellProduct.getDiscountPrice());
			specSellMoneyTv.setText("￥" + saveMoney);
			specSellProductPicIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent productDetailIntent = new Intent(HomeActivity.this, ProductDetailActivity.class);
					productDetailIntent.putExtra("productId", specSellProduct.getProductId());
					productDetailIntent.putExtra("from", "specProduct");
					startActivity(productDetailIntent);
				}
			});
			// Zero or negative stock shows the sold-out overlay.
			if (specSellProduct.getStockAmount() <= 0) {
				specSaleOutIv.setVisibility(View.VISIBLE);
			} else {
				specSaleOutIv.setVisibility(View.GONE);
			}
			specSellProductShortNameTv.setText(specSellProduct.getShortName());
			specSellProductNameTv.setText(specSellProduct.getProductName());
			specSellDiscountPriceTv.setText("￥" + specSellProduct.getDiscountPrice());
			specSellCommonPriceTv.setText("原价￥" + specSellProduct.getCommonPrice());
			// setFlags replaces all paint flags, leaving anti-aliasing plus strike-through on the
			// original price.
			specSellCommonPriceTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
		}
	}

	/**
	 * Builds the pager banner used when a banner is the first section. Each banner gets one
	 * full-size image, which opens ProductWebViewActivity with its router and parameter, and one
	 * indicator dot.
	 */
	private void initActBannerUi() {
		View bannerLayout = LayoutInflater.from(this).inflate(R.layout.home_banner_section, null);
		mViewPager = (ViewPager) bannerLayout.findViewById(R.id.viewpager);
		pointViewLayout = (LinearLayout) bannerLayout.findViewById(R.id.points);
		for (int i = 0; i < bannerList.size(); i++) {
			final Banner currentBanner = bannerList.get(i);
			final ImageView bannerImageView = new ImageView(this);
			bannerImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			bannerImageView.setAdjustViewBounds(true);
			bannerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			baseImageLoader.displayImage(currentBanner.getBannerPicUrl(), bannerImageView, options);

			bannerImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomeActivity.this, ProductWebViewActivity.class);
					intent.putExtra("bannerRouter", currentBanner.getBannerRouter());
					intent.putExtra("bannerRouterParam", currentBanner.getBannerRouterParam());
					startActivity(intent);
				}
			});

			bannerViews.add(bannerImageView);
			View pointView = new ImageView(this);
			// Dots are 15 by 15 with a 25 left margin, in raw pixels rather than dp, and all start
			// disabled.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
			params.leftMargin = 25;
			pointView.setBackgroundResource(R.drawable.point_background);
			pointView.setLayoutParams(params);
			pointView.setEnabled(false);
			pointViewLayout.addView(pointView);
		}
		mAdapter = new BannerAdapter(bannerViews);
		mViewPager.setAdapter(mAdapter);
		// The listener lights the dot for the current page.
		mViewPager.setOnPageChangeListener(bannerListener);

		homeModelLayout.addView(bannerLayout);
	}

	/**
	 * Builds the card strip used otherwise: at most five banner cards, then a see-more card. Eight
	 * banners, for example, give five cards plus see-more, six children in all.
	 */
	public void initBannerUi() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View bannerLayout = layoutInflater.inflate(R.layout.home_banner1_section, null);
		LinearLayout bannerListLayout = (LinearLayout) bannerLayout.findViewById(R.id.banner_list);
		int bannerLen = bannerList.size();
		if (bannerLen >= 5) {
			bannerLen = 5;
		}
		for (int i = 0; i < bannerLen; i++) {
			View bannerItemlayout = getBannerItemLayoutByCurrentBanner(layoutInflater, bannerList.get(i));
			bannerListLayout.addView(bannerItemlayout);
		}
		bannerListLayout.addView(setSeeMoreBannerItemLayout(layoutInflater));
		homeModelLayout.addView(bannerLayout);
	}

	/**
	 * Each card opens ThemeH5Activity with the banner's title and with its router and parameter
	 * joined into one URL.
	 */
	public View getBannerItemLayoutByCurrentBanner(LayoutInflater layoutInflater, final Banner currentBanner) {
		View bannerItemlayout = layoutInflater.inflate(R.layout.home_banner1_item, null);
		RoundRectImageView banneItemImageView = (RoundRectImageView) bannerItemlayout.findViewById(R.id.banner_item);
		baseImageLoader.displayImage(currentBanner.getBannerPicUrl(), banneItemImageView, options);
		banneItemImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, ThemeH5Activity.class);
				intent.putExtra("contentUrl", currentBanner.getBannerRouter() + currentBanner.getBannerRouterParam());
				intent.putExtra("topicTitle", currentBanner.getBannerTitle());
				startActivity(intent);
			}
		});
		return bannerItemlayout;
	}

	/**
	 * The see-more card shows a fixed image, logs an analytics event and opens ThemeActivity.
	 */
	public View setSeeMoreBannerItemLayout(LayoutInflater layoutInflater) {
		View seeMoreBannerItemlayout = layoutInflater.inflate(R.layout.home_banner1_item, null);
		RoundRectImageView banneItemImageView = (RoundRectImageView) seeMoreBannerItemlayout.findViewById(R.id.banner_item);
		banneItemImageView.setImageResource(R.drawable.common_banner_see_more);
		banneItemImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhugeSDK.getInstance().track(getApplicationContext(), "专题更多");
				Intent themeIntent = new Intent(HomeActivity.this, ThemeActivity.class);
				startActivity(themeIntent);
			}
		});
		return seeMoreBannerItemlayout;
	}

	/**
	 * Falls back to a fixed title when the bbs section had no parsed entry.
	 */
	public void initBbsUi() {
		View bbsLayout = LayoutInflater.from(this).inflate(R.layout.home_bbs_section, null);
		bbsTitleTv = (TextView) bbsLayout.findViewById(R.id.bbs_title);
		if (bbs != null) {
			bbsTitleTv.setText(bbs.getBbsTitle());
		} else {
			bbsTitleTv.setText("免费试用,当天配送");
		}
		homeModelLayout.addView(bbsLayout);
	}

	/**
	 * Adds the topic block only when at least one topic exists. Each topic gets its cover, one
	 * item per product and a see-more image, and both the cover and the see-more image open the
	 * same topic.
	 */
	public void initTopicProductSectionUi() {
		View topicSectionLayout = LayoutInflater.from(HomeActivity.this).inflate(R.layout.home_topic_section, null);
		topicSectionLl = (LinearLayout) topicSectionLayout.findViewById(R.id.home_topic_section);
		if (topicProductSectionList != null && topicProductSectionList.size() > 0) {
			for (int i = 0; i < topicProductSectionList.size(); i++) {
				View topicLayout = LayoutInflater.from(HomeActivity.this).inflate(R.layout.home_topic_section_item, null);
				ImageView topicProductPicIv = (ImageView) topicLayout.findViewById(R.id.topic_product_pic);
				LinearLayout topicProductListLl = (LinearLayout) topicLayout.findViewById(R.id.topic_product_list);
				final TopicProductSection topicProductSection = topicProductSectionList.get(i);
				List<Product> topicProductList = topicProductSection.getTopicProductList();
				baseImageLoader.displayImage(topicProductSection.getTopicPicUrl(), topicProductPicIv, options);

				topicSetClickListener(topicProductPicIv, topicProductSection);

				for (int j = 0; j < topicProductList.size(); j++) {
					View topicItemView = getTopicItemViewByProduct(topicProductList.get(j));
					topicProductListLl.addView(topicItemView);
				}

				ImageView seeMoreIv = getTopicSeeMoreImageView();
				// Replaces the generic listener set inside getTopicSeeMoreImageView, so this
				// see-more opens its own topic with ids and title.
				topicSetClickListener(seeMoreIv, topicProductSection);
				topicProductListLl.addView(seeMoreIv);
				topicSectionLl.addView(topicLayout);
			}
			homeModelLayout.addView(topicSectionLayout);
		}
	}

	/**
	 * Sends the topic's picture URL, product ids and title to TopicProductActivity.
	 */
	public void topicSetClickListener(ImageView topicImageView, final TopicProductSection topicProductSection) {
		topicImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, TopicProductActivity.class);
				intent.putExtra("topicPicUrl", topicProductSection.getTopicPicUrl());
				intent.putExtra("topicProductIds", topicProductSection.getTopicProductIds());
				intent.putExtra("topicTitle", topicProductSection.getTopicTitle());
				startActivity(intent);
			}
		});
	}

	/**
	 * Adds the recommend block only when sections exist, with one titled grid per section.
	 */
	public void initRecommendProductSectionUi() {
		View recommendSectionLayout = LayoutInflater.from(HomeActivity.this).inflate(R.layout.home_recommend_section, null);
		recommendSectionLl = (LinearLayout) recommendSectionLayout.findViewById(R.id.home_recommend_section);
		if (recommendProductSectionList != null && recommendProductSectionList.size() > 0) {
			for (int i = 0; i < recommendProductSectionList.size(); i++) {
				View recommendLayout = LayoutInflater.from(HomeActivity.this).inflate(R.layout.home_recommend_section_item, null);
				TextView recommendTitleTv = (TextView) recommendLayout.findViewById(R.id.recommend_title);
				CustomGridView recommendProductListGridView = (CustomGridView) recommendLayout.findViewById(R.id.recommend_product_list);
				final RecommendProductSection recommendProductSection = recommendProductSectionList.get(i);
				final List<Product> topicProductList = recommendProductSection.getTopicProductList();
				// An empty Product is appended to the section's own list, so the adapter gets one
				// extra entry after the real products.
				topicProductList.add(new Product());
				recommendTitleTv.setText(recommendProductSection.getTopicTitle());
				HomeRecommendProductAdapter recommendProductAdapter = new HomeRecommendProductAdapter(HomeActivity.this, R.layout.recommend_product_item, recommendProductSection.getTopicProductList(), recommendProductSection, recommendProductListGridView);
				recommendProductListGridView.setAdapter(recommendProductAdapter);
				recommendSectionLl.addView(recommendLayout);
			}
			homeModelLayout.addView(recommendSectionLayout);
		}
	}

	/**
	 * Builds a 100 dp square with 5 dp margins and a 15 dp right margin; at density 2.0 that is
	 * 200 px with 10 px and 30 px margins. Its default click opens TopicProductActivity without
	 * extras, and callers may replace that listener.
	 */
	public ImageView getTopicSeeMoreImageView() {
		density = getMetricsDensity();
		ImageView seeMoreIv = new ImageView(this);
		seeMoreIv.setLayoutParams(new LinearLayout.LayoutParams((int) (100 * density), (int) (100 * density)));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) seeMoreIv.getLayoutParams();
		params.setMargins((int) (5 * density), (int) (5 * density), (int) (15 * density), (int) (5 * density));
		seeMoreIv.setLayoutParams(params);
		seeMoreIv.setAdjustViewBounds(true);
		seeMoreIv.setScaleType(ImageView.ScaleType.FIT_XY);
		// The drawable is requested at 200 by 200.
		seeMoreIv.setImageBitmap(BitmapUtil.decodeBitmapFromResource(getResources(), R.drawable.icon_see_more, 200, 200));
		seeMoreIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, TopicProductActivity.class);
				startActivity(intent);
			}
		});
		return seeMoreIv;
	}

	// 通过product获取商品listitemview
	public View getTopicItemViewByProduct(Product product) {
		// Builds one product tile with the preview image, short name and discount price; the
		// crossed-out list price appears only for price types 2 and 3. A click opens the detail
		// page with from=topicProduct.
		View topicItemView = LayoutInflater.from(this).inflate(R.layout.topic_product_item, null);
		ImageView productPicIv = (ImageView) topicItemView.findViewById(R.id.product_pic);
		TextView productNameTv = (TextView) topicItemView.findViewById(R.id.product_name);
		TextView productPriceTv = (TextView) topicItemView.findViewById(R.id.product_price);
		TextView productCommonPriceTv = (TextView) topicItemView.findViewById(R.id.product_common_price);
		ImageView saleOutIv = (ImageView) topicItemView.findViewById(R.id.sale_out_pic);
		// The preview path is appended to a fixed image host prefix.
		baseImageLoader.displayImage("http://pic.example/" + product.getPreviewPicUrl(), productPicIv, options);
		productNameTv.setText(product.getShortName());
		productPriceTv.setText("￥" + product.getDiscountPrice());
		if (product.getPriceType() == 2 || product.getPriceType() == 3) {
			productCommonPriceTv.setVisibility(View.VISIBLE);
			productCommonPriceTv.setText("￥" + product.getPrice());
			productCommonPriceTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			productCommonPriceTv.setVisibility(View.GONE);
		}
		final String productId = product.getProductId();
		topicItemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent productDetailIntent = new Intent(HomeActivity.this, ProductDetailActivity.class);
				productDetailIntent.putExtra("productId", productId);
				productDetailIntent.putExtra("from", "topicProduct");
				startActivity(productDetailIntent);
			}
		});
		return topicItemView;
	}

	public void initBrandUi() {
		View brandLayout = LayoutInflater.from(this).inflate(R.layout.home_brand_section, null);
		gridBrand = (CustomGridView) brandLayout.findViewById(R.id.product_brand);
		// The adapter and the click handler share brandList, so a grid position maps directly to a
		// brand.
		bAdapter = new BrandAdapter(this, R.layout.brand_item, brandList, gridBrand);
		gridBrand.setAdapter(bAdapter);
		gridBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HomeActivity.this, BrandProductActivity.class);
				intent.putExtra("brandId", brandList.get(position).getBrandId());
				intent.putExtra("brandName", brandList.get(position).getBrandName());
				startActivity(intent);

			}
		});
		homeModelLayout.addView(brandLayout);
	}

	public void initEvent() {
		// Only the search icon gets a listener here; it opens SearchActivity.
		searchIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics is initialised again on every resume.
		ZhugeSDK.getInstance().init(getApplicationContext());
		mSwipeLayout.setRefreshing(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets isStop and flushes pending analytics events.
		isStop = true;
		ZhugeSDK.getInstance().flush(getApplicationContext());
	}

	@Override
	public void onRefresh() {
		// Marks the screen as reloaded, empties the flash-sale list so its three slots are
		// refilled from scratch, and requests the sections again; the Handler then rebuilds only
		// the flash-sale panel.
		isReload = true;
		specSellProductList.clear();
		loadHomeSectionFromServer();
	}

	/**
	 * Keeps the indicator dots in step with the banner pager.
	 */
	class BannerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// The modulo maps the pager position onto a dot; with three banners, position 7 maps
			// to dot 1. The new dot is enabled, the previous one disabled, and pointIndex
			// remembers the new one.
			int newPosition = position % bannerList.size();
			pointViewLayout.getChildAt(newPosition).setEnabled(true);
			pointViewLayout.getChildAt(pointIndex).setEnabled(false);
			pointIndex = newPosition;
		}
	}
}
