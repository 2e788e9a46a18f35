/*
 * Shows recommended products under a title, both taken from the intent. initData sends the
 * recommendProductIds extra as the productIds parameter of a RemoteService call to
 * getProductListByIds. A successful response is parsed into productList, then a message with what
 * 1 makes the handler build the grid's adapter. Because the adapter is created only after data
 * arrives, the grid stays empty until then, and each successful response creates a new adapter
 * over the same list.
 */
package com.galroria.app.activity.product;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.BaseActivity;
import com.galroria.app.adapter.TopicProductAdapter;
import com.galroria.app.custom.CustomGridView;
import com.galroria.app.entity.Product;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *推荐商品界面
 */
public class RecommendProductActivity extends BaseActivity {
	
	private String recommendProductIds;
	private String recommendTitle;
	private List<Product> productList = new ArrayList<Product>();
	private TopicProductAdapter productAdapter;
	private CustomGridView recommendGridLayout;
	private TextView recommendTitleTv;
	private RelativeLayout recommendTitleRl;
	private ImageView recommendBackIv;
	
	private RequestCallback requestCallback;
	/**
	 * Created during construction on the main thread, so messages are handled there; what 1 builds
	 * the adapter and other codes are ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setAdapter();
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recommend_product);
		initView();
		initData();
		initEvent();
	}
	
	private int height;

	public void initView() {
		recommendGridLayout = (CustomGridView)findViewById(R.id.recommend_product);
		recommendTitleTv = (TextView)findViewById(R.id.recommend_title);
		recommendTitleRl = (RelativeLayout)findViewById(R.id.recommend_title_rl);
		recommendBackIv = (ImageView)findViewById(R.id.recommend_back);
	}

	public void initData() {
		recommendProductIds = getIntent().getStringExtra("recommendProductIds");
		recommendTitle = getIntent().getStringExtra("recommendTitle");
		recommendTitleTv.setText(recommendTitle);
		getRecommendProductDataByProductIds(recommendProductIds);
	}
	public void setAdapter() {
		// Receives productList itself, so the products parsed earlier are what the grid shows.
		productAdapter = new TopicProductAdapter(this, R.layout.category_product_item, productList,
				recommendGridLayout);
		recommendGridLayout.setAdapter(productAdapter);
		
	}
	public void getRecommendProductDataByProductIds(String productIds) {
		requestCallback = new RequestCallback() {

			@Override
			public void onSuccess(String content) {
				// Parsing runs inside the callback and fills productList before the switch to the
				// UI thread.
				final boolean result = parseProductResponse(content);
				if (result) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The UI runnable only forwards a message; the grid is actually built
							// in the handler's case 1.
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);

						}
					});
				}

			}

			@Override
			public void onFail(String errorMessage) {
				// Failures are only logged, leaving the grid empty.
				LogUtils.v("fail", "get recommendProduct fail...");
			}
		};

		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		RequestParameter rq = new RequestParameter("productIds", productIds);
		parameters.add(rq);
		RemoteService.getInstance().invoke(this, "getProductListByIds", parameters,
				false, requestCallback);
	}

	/**
	 * Returns false for an empty body or a status other than 0. Otherwise each element of "data"
	 * is mapped to a Product and appended, so status 0 with two objects adds two products and
	 * returns true. A JSONException after some appends keeps them and still returns true.
	 */
	public boolean parseProductResponse(String response) {
		boolean result = true;
		try {
			if (!TextUtils.isEmpty(response)) {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 0) {
					JSONArray productJsonArray = jsonObject
							.getJSONArray("data");
					for (int i = 0; i < productJsonArray.length(); i++) {
						JSONObject productJsonObject = productJsonArray
								.getJSONObject(i);
						Product product = JSON.parseObject(
								productJsonObject.toString(), Product.class);
						productList.add(product);
					}
				} else {
					result = false;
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
	 * The back arrow simply finishes the screen.
	 */
	public void initEvent() {
		recommendBackIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

	
}
