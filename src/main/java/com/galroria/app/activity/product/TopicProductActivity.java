/*
 * Shows a topic page: a banner image and title from the launching intent, a grid of products
 * fetched by id from the remote service, and an add-to-cart action for each product. Network
 * callbacks parse the JSON reply, then move to the UI thread and post a message to the handler.
 * The handler either builds the grid adapter (what 1) or shows a toast (what 2). The banner's
 * height, measured after layout, sets how far the page must scroll for the title bar to fade from
 * transparent to white.
 */
package com.galroria.app.activity.product;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.talvalio.mrmzapp.R;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.BaseActivity;
import com.galroria.app.adapter.TopicProductAdapter;
import com.galroria.app.custom.CustomGridView;
import com.galroria.app.custom.GradationScrollView;
import com.galroria.app.entity.Product;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicProductActivity extends BaseActivity implements
		View.OnClickListener, GradationScrollView.ScrollViewListener {

	private String topicProductIds;
	private String topicPicUrl;
	private String topicTitle;
	private TopicProductAdapter productAdapter;
	/**
	 * Filled by parseProductResponse and indexed by the add-to-cart click position; each
	 * successful load appends to it rather than replacing it.
	 */
	private List<Product> productList = new ArrayList<Product>();
	private GradationScrollView productScrollView;
	private ImageView topicBannerIv;
	private CustomGridView topicGridLayout;
	/**
	 * Shared by both requests; each call to getTopicProductDataByProductIds or addShopCartByJson
	 * replaces it with a new callback.
	 */
	private RequestCallback requestCallback;
	private TextView topicTitleTv;
	private ImageLoader baseImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there; what 1 means the product list is ready, what 2 means an add to cart succeeded.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setAdapter();
				break;
			case 2:
				Toast.makeText(TopicProductActivity.this, "购物车添加成功", Toast.LENGTH_SHORT).show();
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private RelativeLayout topicTitleRl;
	private ImageView topicBackIv;
	/**
	 * Banner height in pixels, zero until the first layout pass; onScrollChanged uses it as the
	 * scroll distance over which the title fades in.
	 */
	private int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topic_product);
		initView();
		initData();
		initListeners();
		initEvent();
		// Posted so the scroll reset runs after onCreate returns and the content has been set up,
		// so the page opens at its top.
		productScrollView.post(new Runnable() {
			@Override
			public void run() {
				productScrollView.scrollTo(0, 0);
			}
		});
	}

	public void initView() {
		productScrollView = (GradationScrollView) findViewById(R.id.product_scroll);
		topicBannerIv = (ImageView) findViewById(R.id.topic_banner);
		topicGridLayout = (CustomGridView) findViewById(R.id.topic_product);
		topicTitleTv = (TextView) findViewById(R.id.topic_title);
		topicTitleRl = (RelativeLayout) findViewById(R.id.topic_title_rl);
		topicBackIv = (ImageView) findViewById(R.id.topic_back);
	}

	public void initData() {
		// All three values come from the launching intent; a missing extra arrives here as null.
		topicPicUrl = getIntent().getStringExtra("topicPicUrl");
		topicProductIds = getIntent().getStringExtra("topicProductIds");
		topicTitle = getIntent().getStringExtra("topicTitle");

		// 加载话题头部图片
		baseImageLoader.displayImage(topicPicUrl, topicBannerIv);
		topicTitleTv.setText(topicTitle);
		getTopicProductDataByProductIds(topicProductIds);
	}

	/**
	 * 给产品list设置适配器
	 */
	public void setAdapter() {
		// A new adapter is built over the shared productList on each call; the activity registers
		// itself as the callback listener, and it is the View.OnClickListener whose onClick
		// handles add_shopcart taps.
		productAdapter = new TopicProductAdapter(TopicProductActivity.this,
				R.layout.category_product_item, productList, topicGridLayout);
		topicGridLayout.setAdapter(productAdapter);
		productAdapter.setCallbackListen(this);
	}

	/**
	 * 获取产品信息
	 * 
	 */
	public void getTopicProductDataByProductIds(String productIds) {
		requestCallback = new RequestCallback() {

			@Override
			public void onSuccess(String content) {
				boolean result = parseProductResponse(content);
				if (result) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					});
				}
			}

			@Override
			public void onFail(String errorMessage) {
				LogUtils.v("fail", "get topicProduct fail...");
			}
		};

		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		RequestParameter rq = new RequestParameter("productIds", productIds);
		parameters.add(rq);
		RemoteService.getInstance().invoke(TopicProductActivity.this,
				"getProductListByIds", parameters, false, requestCallback);
	}

	/**
	 * Returns false for an empty reply or a non-zero status; with status 0, fastjson maps each
	 * element of the data array to a Product, which is appended to productList in array order.
	 */
	public boolean parseProductResponse(String response) {
		boolean success = true;
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 0) {
					JSONArray productJsonArray = jsonObject
							.getJSONArray("data");
					Product product = null;
					for (int i = 0; i < productJsonArray.length(); i++) {
						JSONObject productJsonObject = productJsonArray
								.getJSONObject(i);
						product = JSON.parseObject(
								productJsonObject.toString(), Product.class);
						productList.add(product);
					}
				} else {
					success = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			success = false;
		}
		return success;
	}

	public void initEvent() {
		topicBackIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TopicProductActivity.this.finish();
			}
		});
	}

	/**
	 * 添加购物车 将产品加入购物车
	 * 
	 * @param addShopcartJson
	 */
	public void addShopCartByJson(String addShopcartJson) {
		requestCallback = new RequestCallback() {
			@Override
			public void onSuccess(String content) {
				boolean result = parseAddShopCartResponse(content);
				if (result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					});
				}
			}

			@Override
			public void onFail(String errorMessage) {
				LogUtils.v("fail", "addShopcart fail...");
			}
		};
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		RequestParameter rq = new RequestParameter("addShopcartJson", addShopcartJson);
		parameters.add(rq);
		RemoteService.getInstance().invoke(this, "addShopcart",
				parameters, true, requestCallback);
	}

	public boolean parseAddShopCartResponse(String response) {
		boolean success = true;
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				// Only the status field is checked; the rest of the reply is ignored.
				if (jsonObject.getInt("status") != 0) {
					success = false;
				}
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * 获取头部banner图片的高度并设置滚动监听
	 */
	private void initListeners() {
		// Waits for layout because the banner's height is zero before it has been measured.
		ViewTreeObserver vto = topicBannerIv.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				topicTitleRl.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				height = topicBannerIv.getHeight();
				// The scroll listener is registered only here, so no fade is computed before
				// height is known.
				productScrollView.setScrollViewListener(TopicProductActivity.this);
			}
		});

	}

	@Override
	public void onScrollChanged(GradationScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Example: with height 400 and y 100, scale is 0.25 and alpha is 63.75, cast to 63, so
		// text and background are about a quarter opaque; at y 400 both reach 255. If height is 0
		// the middle band is empty and any positive y goes straight to opaque white.
		if (y <= 0) {
			// Only the background is reset at the two ends; the text colour keeps whatever the
			// middle band last set.
			topicTitleTv.setBackgroundColor(Color.argb(0, 255, 255, 255));
		} else if (y > 0 && y <= height) {
			float scale = (float) y / height;
			float alpha = (255 * scale);
			topicTitleTv.setTextColor(Color.argb((int) alpha, 82, 82, 82));
			topicTitleTv.setBackgroundColor(Color.argb((int) alpha, 255, 255,
					255));
		} else {
			topicTitleTv.setBackgroundColor(Color.argb(255, 255, 255, 255));
		}
	}

	@Override
	public void onClick(View view) {
		Object tag = view.getTag();
		switch (view.getId()) {
		case R.id.add_shopcart: // 添加购物车
			// The clicked view's tag must hold an Integer index into productList; without one the
			// click is ignored.
			if (tag != null && tag instanceof Integer) {
				int position = (Integer) tag;
				Product product = productList.get(position);
				JSONObject addShopcartJson = new JSONObject();
				try {
					// Each tap adds one unit of the product, sent as the addShopcartJson
					// parameter.
					addShopcartJson.put("ProductId", product.getProductId());
					addShopcartJson.put("Amount", 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				addShopCartByJson(addShopcartJson.toString());
			}
			break;
		default:
			break;
		}
	}
}
