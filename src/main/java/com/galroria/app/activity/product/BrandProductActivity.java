/*
 * Shows one brand's products in a grid and opens a product's detail page when an item is tapped.
 * onCreate finds the views, binds the adapter to brandProductList, reads the brand id and name
 * from the intent and requests that brand's products. The response is parsed on the UI thread into
 * the same list the adapter shows, then a message with what 1 makes the handler refresh the grid.
 * A separate stock request takes a product list, and its parser writes a stock amount into every
 * loaded product before the grid is refreshed again.
 */
package com.galroria.app.activity.product;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.talvalio.mrmzapp.R;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.BaseActivity;
import com.galroria.app.adapter.BrandProductAdapter;
import com.galroria.app.entity.Product;
import com.galroria.app.net.URLData;
import com.galroria.app.util.HttpCallbackListener;
import com.galroria.app.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类描述的是：查看品牌下商品界面
 */
public class BrandProductActivity extends BaseActivity implements OnScrollListener{
	
	/**
	 * Backed by brandProductList, so adding to that list and notifying the adapter is enough to
	 * update the grid.
	 */
	private BrandProductAdapter brandProductAdapter;
	private List<Product> brandProductList=new ArrayList<Product>();
	private List<Product> allBrandProductList=new ArrayList<Product>();
	private String brandId;
	private String brandName;
	
	private GridView productsGridView;
	private TextView brandNametv;
	private ImageView backImageView;
	private boolean mIsViewIdle=true;
	
	//滑动的查询的开始结束位置
	private int offestNum=0;
	/**
	 * Adapter index of the last visible cell, kept current by onScroll.
	 */
	private int lastIndex=0;
	/**
	 * Number of cells visible at the last scroll callback.
	 */
	private int itemCount=0;
	
	/**
	 * Only assigned in initHandle, the last step of onCreate, so it must exist before a product
	 * response is handled.
	 */
	private Handler handler;
	
	private Handler handler1;
	
	private Map<String, Object> productStockMap = new HashMap<String, Object>();
	
	private List<String> productIds = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.brand_product_list);
		initView();
		setAdapter();
		initData();
		initEvent();
		// Runs after the product request has been sent; the handler is needed only when that
		// response is posted back.
		initHandle();
	}
	
	public void initView(){
		brandNametv=(TextView) findViewById(R.id.brand_name);
		productsGridView=(GridView) findViewById(R.id.brand_product_list);
		backImageView=(ImageView) findViewById(R.id.brand_list_back);
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandle() {
		handler =new Handler(){
			public void handleMessage(Message msg){
				if (msg.what == 1) {
					brandProductAdapter.notifyDataSetChanged();
				}
				super.handleMessage(msg);
			}
		};
	}
	
	public void initEvent(){
		backImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		productsGridView.setOnScrollListener(this);
	}
	
	public void setAdapter(){
		// The adapter receives brandProductList itself, not a copy, so the click handler and
		// parser work on exactly what the grid displays.
		brandProductAdapter=new BrandProductAdapter(this, R.layout.category_product_item, brandProductList,productsGridView);
		productsGridView.setAdapter(brandProductAdapter);
		
		productsGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(BrandProductActivity.this,ProductDetailActivity.class);
				// The position indexes brandProductList directly, which matches the grid because
				// the adapter is built on that same list.
				intent.putExtra("productId", brandProductList.get(position).getProductId());
				startActivity(intent);
			}
		});
	}
	
	public void initData(){
		brandId=getIntent().getStringExtra("brandId");
		brandName=getIntent().getStringExtra("brandName");
		brandNametv.setText(brandName);
		getBrandProductById(brandId);
	}
	
	public void getBrandProductById(String brandId){
		String address=URLData.getApiBase()+"v1/api/products?brandId="+brandId;
		Log.v("address", address);
		HttpUtils.sendHttpRequest(address,new HttpCallbackListener() {
			
			@Override
			public void onFinish(final String response) {
				// Parsed on the main thread: the list is the one the grid shows.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Counts responses received, including ones that fail to parse.
						offestNum++;
						// Parsing appends to the shown list, so it happens on the UI thread before
						// the adapter is told about the change.
						final boolean result=parseBrandProductResponse(response);
						if (result) {
							Message message=new Message();
							message.what=1;
							handler.sendMessage(message);
						}
					}
				});
				
			}
			
			// Failures are ignored, leaving the grid as it was.
			@Override
			public void onError(Exception e) {
				
			}
		});
	}
	
	/**
	 * Returns false for an empty body or a status other than 0. A JSONException part way through
	 * keeps the products already appended and still returns true: with three elements where the
	 * second is not an object, the first is added and the result is true.
	 */
	public boolean parseBrandProductResponse(String response){
		boolean result=true;
		try {
			if (!TextUtils.isEmpty(response)) {
				JSONObject jsonObject=new JSONObject(response);
				if (jsonObject.getInt("status")==0) {
					JSONArray products=jsonObject.getJSONArray("data");
					for (int i = 0; i < products.length() ; i++) {
						Product product = new Product();
						JSONObject productJson =  products.getJSONObject(i);
						// Each element is turned back into text and mapped onto Product by
						// fastjson, replacing the instance created above.
						product = JSON.parseObject(productJson.toString(), Product.class);
						brandProductList.add(product);
					}
				}else {
					result=false;
				}
			}else {
				result=false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Joins the ids with commas and drops the trailing comma, so ids 7 and 9 give "7,9". The list
	 * must not be empty, or substring(0, -1) throws.
	 */
	public void getProductStockAmountByIds(List<Product> productList){
		String productIds = "";
		for(int i=0;i<productList.size();i++){
			productIds += productList.get(i).getProductId()+",";
		}
		productIds = productIds.substring(0, productIds.length()-1);
		String address = URLData.getApiBase()+"v1/api/product/stock?productIds="+productIds;
		
		// Sent as an authenticated GET; the result is parsed in the callback and the grid is
		// refreshed on the UI thread in both branches.
		HttpUtils.sendGetAuthHttpRequest(address, new HttpCallbackListener() {
			
			@Override
			public void onFinish(String response) {
				final boolean result = parseGetProductStockRespone(response);
				Toast.makeText(BrandProductActivity.this, result+"", Toast.LENGTH_LONG).show();
				if (result) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							brandProductAdapter.notifyDataSetChanged();
						}
					});
				}else {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							brandProductAdapter.notifyDataSetChanged();
						}
					});
				}
			}
			
			@Override
			public void onError(Exception e) {
				
			}
		});
	}
	/**
	 * Returns false for an empty body or a non-zero status. If "data" is absent or not an object,
	 * the JSONException is caught and true is still returned without touching the products.
	 */
	public boolean parseGetProductStockRespone(String response){
		boolean result = true;
		try {
			if (TextUtils.isEmpty(response)) {
				return false;
			}
			JSONObject obj = new JSONObject(response);
			if (obj.getInt("status") == 0) {
				obj.getJSONObject("data");
				// Every loaded product gets a stock amount of 0, whatever the contents of "data".
				for(int i = 0; i<brandProductList.size(); i++){
					brandProductList.get(i).setStockAmount(0);
				}
				
			}else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		itemCount=visibleItemCount;
		// With firstVisibleItem 4 and 6 visible cells, the last visible index is 4 + 6 - 1 = 9.
		lastIndex=firstVisibleItem+visibleItemCount-1;
	}
	
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 20 products the last adapter index is 19.
		int lastProductIndex = brandProductAdapter.getCount()-1;
	}

}
