/*
 * Shows a paged list of products for one category or brand, lets the user open a product's
 * details, and adds products to the cart through a bottom dialog where they pick a spec and a
 * quantity. Product pages come from the "getProductListByIds" service 12 at a time:
 * pull-to-refresh reloads from page 0, and scrolling to the last row fetches the next page.
 * Network callbacks parse JSON into the shared productList, specsList and shopcartNum fields and
 * then post messages to mHandler or run code on the UI thread to redraw. The cart badge total
 * comes from the local ShopcartDao when the user is not logged in and from "getShopcartList"
 * otherwise. Each successful add flies an icon along a curve toward the badge and then shows the
 * new total.
 */
package com.galroria.app.activity.product;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.talvalio.mrmzapp.R;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.BaseActivity;
import com.galroria.app.activity.ShopCartActivity;
import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.custom.NextLineLineatLayout;
import com.galroria.app.custom.RoundRectImageView;
import com.galroria.app.db.ShopcartDao;
import com.galroria.app.entity.Product;
import com.galroria.app.entity.ShoppCart;
import com.galroria.app.entity.Specs;
import com.galroria.app.entity.SpecsDetail;
import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryBetaProductActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,OnScrollListener,OnClickListener{
	
	/**
	 * Message codes for mHandler: the list finished loading, a refresh was requested (the handler
	 * takes no action for it), and the cart badge should show shopcartNum.
	 */
	private static final int LOAD_PRODUCT_LIST_COMPLETE = 1;
	private static final int SHOW_REFRESH = 2;
	private static final int SET_SHOPCART_NUM = 3;
	
	
	/**
	 * 请求监听回调事件
	 */
	private RequestCallback requestCallback;
	
	
	private RelativeLayout categoryLayout;
	private ImageView categoryShopcartIv;
	private RelativeLayout noProductLayout;
	private ImageView shoppcartBtn;
	private TextView shopcartProductNumTv;
	private TextView categoryNameTv;
	private SwipeRefreshLayout mSwipeLayout;
	private ListView allProductListView;
	private TextView shopcartNumTv;
	private ImageView categoryBackIv;
	private CategoryBetaProductAdapter productAdapter;
	/**
	 * Holds every product loaded so far. The adapter keeps this same list object, so pages
	 * appended here appear in the list after notifyDataSetChanged.
	 */
	private List<Product> productList = new ArrayList<Product>();
	
	/**
	 * Zero-based page index. A request sends offset offsetNum * 12, so page 2 asks for items 24 to
	 * 35.
	 */
	private int offsetNum = 0;
	/**
	 * Position of the last visible row, updated by onScroll and compared with the adapter's last
	 * index to decide when to load the next page.
	 */
	private int lastIndex = 0;
	private int itemCount = 0;
	
	
	//-----------------------------------选择商品后弹出选择窗口-----------------------------------------------//
	private Product currentProduct;
	/**
	 * Holder of the row whose add-to-cart icon was tapped last. addCart uses its icon as the start
	 * point of the fly-to-cart animation.
	 */
	private CategoryBetaProductAdapter.ViewHolder currentViewHolder;
	/**
	 * Set to true by resetSelectStatus when the dialog opens. A late spec response builds the spec
	 * rows only when this is true.
	 */
	private boolean popShopcartUi = false;
	/**
	 * Quantity chosen in the dialog. It starts at 1, moves with the plus and minus buttons, and
	 * drops to a spec's stock when that spec has less.
	 */
	private int selectProductAmount = 1;
	/**
	 * Spec groups for the current product. The dialog clears this list, and a spec response then
	 * appends one entry per group. Index i here matches index i in specsNextLineLineatLayouts.
	 */
	private List<Specs> specsList = new ArrayList<Specs>();
	/**
	 * Spec value the user tapped, or null if none has been tapped yet. When it is set, stock,
	 * price, picture and product id are taken from it and not from currentProduct.
	 */
	private SpecsDetail selectSpecsDetail;
	/**
	 * One chip container per spec group, in the same order as specsList, so resetSpescUi can find
	 * each chip's SpecsDetail by group and child index.
	 */
	private List<NextLineLineatLayout> specsNextLineLineatLayouts = new ArrayList<NextLineLineatLayout>();
	
	private View shopCartView;
	private RoundRectImageView shopCartProductPicIv;
	private TextView shopCartSpecsTv;
	private TextView addShopCartNumEt;
	private LinearLayout allGuigeLayout;
	private LinearLayout shopCartInfoLl;
	private TextView addCartNumTv;
	private TextView redureCartNumTv;
	private Button addShopCartConfirmBtn;
	private Button buyNowConfirmBtn;
	private Button selectProductNumBtn;
	private ImageView shopCartCloseIv;
	private TextView shopCartProductPriceTv;

	private Dialog dialog;
	
	/**
	 * Set while an add-to-cart is in progress, so extra confirm taps are ignored. Every outcome of
	 * the add path sets it back to false.
	 */
	private boolean isSending = false;
	
	/**
	 * Running cart total shown on the badge. loadShopcartNumFromServer resets it to 0 and then
	 * adds up the amounts, and each successful add increases it by the amount added.
	 */
	private int shopcartNum = 0;
	
	
	private RelativeLayout shopcartNumLayout;
	
	/**
	 * Set by onRefresh so the next successful page parse replaces productList and does not append
	 * to it. The parse then clears the flag.
	 */
	private boolean isReload = false;
	/**
	 * When true, scrolling to the bottom no longer requests another page. A parse sets it, and
	 * onRefresh clears it.
	 */
	private boolean isLasted = false;

	ShopcartDao shopcartDao = ShopcartDao.getShopcartDao(TalvalioApplication.getContext());

	
	//-----商品列表的参数
	private String categoryId = "";//品类
	private String brandId = "";//品牌
	private String categoryName = "";
	
	/**
	 * Runs UI updates on the main thread for the messages posted from the request callbacks.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_PRODUCT_LIST_COMPLETE:
				mSwipeLayout.setRefreshing(false);
				// An empty result shows the "no product" layout and hides the swipe list. Any
				// loaded product shows the list. Both cases stop the refresh spinner and redraw
				// the adapter.
				if(productList != null && productList.size() == 0){
					noProductLayout.setVisibility(View.VISIBLE);
					mSwipeLayout.setVisibility(View.GONE);
				}else {
					mSwipeLayout.setVisibility(View.VISIBLE);
					noProductLayout.setVisibility(View.GONE);
				}
				productAdapter.notifyDataSetChanged();
				break;
			case SHOW_REFRESH:
				break;
			case SET_SHOPCART_NUM:
				setShopcartNumUi(shopcartNum, false);
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * The call order matters. Views must exist before the adapter is built, the adapter must exist
	 * before a load can finish and notify it, and the title can only be set after initData has
	 * read categoryName from the intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.category_beta_product);
		
		initView();
		initEvent();
		setAdapter();
		initData();
		setCategoryTitleUi();
	}
	
	/**
	 * Reloads the cart total when the user comes back to this screen, for example from the cart or
	 * a product's details, where the cart may have changed.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		loadShopcartNumFromServer();
	}

	

	/**
	 * Looks up the fixed views and wires up paging and refresh. This activity receives scroll
	 * events, and the swipe layout reports pull-to-refresh to onRefresh.
	 */
	private void initView(){
		
		categoryLayout = (RelativeLayout)findViewById(R.id.category_layout);
		categoryBackIv = (ImageView)findViewById(R.id.category_back_btn);
		shoppcartBtn = (ImageView)findViewById(R.id.category_shopcart);
		shopcartProductNumTv = (TextView)findViewById(R.id.category_shopcart_num);
		categoryNameTv = (TextView)findViewById(R.id.category_name);
		allProductListView = (ListView)findViewById(R.id.all_product);
		allProductListView.setOnScrollListener(this);
		noProductLayout = (RelativeLayout)findViewById(R.id.no_product_layout);
		
		mSwipeLayout = (SwipeRefreshLayout)findViewById(R.id.category_swipe_refresh);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		
		// This looks up the same badge and icon views as shopcartProductNumTv and shoppcartBtn
		// above, under second field names that the badge code uses.
		shopcartNumTv = (TextView)findViewById(R.id.category_shopcart_num);
		categoryShopcartIv = (ImageView)findViewById(R.id.category_shopcart);
		
		Message msg = new Message();
		msg.what = SHOW_REFRESH;
		mHandler.sendMessage(msg);
	}
	
	
	
	/**
	 * 设置品类名称
	 */
	public void setCategoryTitleUi(){
		// categoryName comes from the intent extra, so if that extra is missing the title is set
		// to null.
		categoryNameTv.setText(categoryName);
	}
	
	/**
	 * 设置商品列表
	 */
	public void setAdapter(){
		// The adapter gets the activity's productList, the list view, the badge and the root
		// layout. Setting the click callback before attaching the adapter matters, because the
		// first getView copies the callback onto each picture layout.
		productAdapter = new CategoryBetaProductAdapter(this, R.layout.category_beta_product_item, productList,allProductListView,shopcartProductNumTv,categoryLayout);
		productAdapter.setCallbackEvent(this);
		allProductListView.setAdapter(productAdapter);
		
	}
	
	private void initEvent(){
		
		categoryBackIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CategoryBetaProductActivity.this.finish();
				
			}
		});
		
		shoppcartBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the cart screen and passes "from" = "no_tag" as an extra.
				Intent shopcartIntent = new Intent(CategoryBetaProductActivity.this,ShopCartActivity.class);
				shopcartIntent.putExtra("from", "no_tag");
				CategoryBetaProductActivity.this.startActivity(shopcartIntent);
				
			}
		});
		
	}
	
	private void initData(){
		// categoryId and brandId are both read here. A request sends only one of them, with
		// categoryId taking priority when it is non-empty.
		categoryId = getIntent().getStringExtra("categoryId");
		brandId = getIntent().getStringExtra("brandId");
		categoryName = getIntent().getStringExtra("categoryName");
		loadProductListFromServer();
		loadShopcartNumFromServer();
	}
	
	
	//######################################################获取商品列表请求########################################
	/**
	 * 获取商品列表
	 */
	public void loadProductListFromServer(){
		// Replaces the shared requestCallback with one for this page request.
		requestCallback = new RequestCallback() {
			
			@Override
			public void onSuccess(String content) {
				parseProductListRespone(content);
				// The list is redrawn after every successful response, even if parsing returned
				// false. A failed page therefore shows the rows already loaded, or the empty
				// layout if there are none.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						//发送更新列表的消息
						Message message = new Message();
						message.what = LOAD_PRODUCT_LIST_COMPLETE;
						mHandler.sendMessage(message);
					}
				});
				
			}
			
			@Override
			public void onFail(String errorMessage) {
				LogUtils.v("getProductListByIds", "getProductListByIds fail...");
				// Stops the refresh spinner so a failed pull-to-refresh does not keep spinning.
				mSwipeLayout.setRefreshing(false);
				
			}
		};
		
		List<RequestParameter> paramters = new ArrayList<RequestParameter>();
		RequestParameter rp = null;
		// Filters by category when categoryId is non-empty. Otherwise it filters by brandId, which
		// may itself be empty or null.
		if(categoryId != null && !"".equals(categoryId)){
			rp = new RequestParameter("categoryId", categoryId);
		}else {
			rp = new RequestParameter("brandId", brandId);
		}
		// The page size is fixed at 12 and the offset counts whole pages. For example, offsetNum 3
		// sends limit=12 and offset=36.
		RequestParameter rp1 = new RequestParameter("limit",String.valueOf(12));
		RequestParameter rp2 = new RequestParameter("offset",String.valueOf(offsetNum * 12));
		paramters.add(rp);
		paramters.add(rp1);
		paramters.add(rp2);
		
		RemoteService.getInstance().invoke(this, "getProductListByIds", paramters, false, requestCallback);
		
	}
	
	/**
	 * 解析商品列表的的响应
	 * @param response
	 */
	public boolean parseProductListRespone(String response){
		// Returns true when the response is handled: status 0 (including an empty "data" field) or
		// malformed JSON. It returns false for an empty response or a non-zero status, and in
		// those cases productList is left unchanged.
		if(!TextUtils.isEmpty(response)){
			try {
				JSONObject jsonObject = new JSONObject(response);
				int status = jsonObject.getInt("status");
				if(status == 0){
					if(jsonObject.getString("data") == null || jsonObject.getString("data").equals("")){
						return true;
					}
					// "count" is read from the response and compared below with the size of this
					// page.
					int productCount = jsonObject.getInt("count");
					List<Product> tempProductList = new ArrayList<Product>();
					JSONArray productArray = jsonObject.getJSONArray("data");
					Product product;
					for(int i=0;i<productArray.length();i++){
						product = JSON.parseObject(productArray.getJSONObject(i).toString(),Product.class);
						tempProductList.add(product);
					}
					// On a refresh, the old rows are cleared only here, after the new page has
					// parsed. A failed refresh therefore keeps the old rows.
					if(isReload){
						isReload = false;
						productList.clear();
						productList.addAll(tempProductList);
					}else {
						productList.addAll(tempProductList);
					}
					
					// isLasted is set only when the number of products in this single page equals
					// "count". For example, a count of 7 with 7 items returned stops paging, while
					// a count of 30 with 12 returned does not.
					if(tempProductList.size() == productCount){
						isLasted = true;
					}
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return true;
			}
		}
		// Reached for an empty response or a non-zero status.
		return false;
	}
	
	/**
	 * 获取购物车数量
	 */
	public void loadShopcartNumFromServer(){
		// The total is rebuilt from zero on every call, so the amounts added below are never
		// counted twice.
		shopcartNum = 0;
		//没登录从本地数据库 获得
		if(!VipInfoCache.isLogin()){
			// Not logged in: adds up the amount of every locally stored cart row and shows the
			// total right away through the handler.
			List<ShoppCart> shoppCartList = shopcartDao.selectAll();
			for(int i=0;i< shoppCartList.size();i++){
				shopcartNum = shopcartNum + shoppCartList.get(i).getAmount();
			}
			Message msg = new Message();
			msg.what = SET_SHOPCART_NUM;
			mHandler.sendMessage(msg);
		//登录后，从服务器取
		}else {
			// Logged in: the total is filled in asynchronously by the server request.
			loadShopCartNumFromServer();
		}
		
	}
	
	
	
	
	/**
	 * 获取购物车数量
	 */
	public void loadShopCartNumFromServer(){
		
		// With no vip id, no request is sent and no message is posted, so the badge keeps its
		// current text even though shopcartNum was reset to 0.
		String vipId = VipInfoCache.getVipId();
		if(vipId != null && !"".equals(vipId)){
		
			// Both success and failure post SET_SHOPCART_NUM. After a failure the badge shows
			// whatever shopcartNum holds at that point.
			requestCallback = new RequestCallback() {
				
				@Override
				public void onSuccess(String content) {
					parseShopcartRespone(content);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = SET_SHOPCART_NUM;
							mHandler.sendMessage(msg);
						}
					});
					
				}
				
				@Override
				public void onFail(String errorMessage) {
					LogUtils.v("fail", "getShopcartList fail ....");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = SET_SHOPCART_NUM;
							mHandler.sendMessage(msg);
						}
					});
					
				}
			};
			
			RemoteService.getInstance().invoke(this, "getShopcartList", null, true, requestCallback);
		}

	}
	
	/**
	 * 解析购物车响应
	 * @param response
	 * @return
	 */
	public boolean parseShopcartRespone(String response){
		// Adds the amount of every cart row in "data" to shopcartNum. For example, rows with
		// amounts 2 and 3 add 5.
		if(TextUtils.isEmpty(response)){
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject(response);
			int status = jsonObject.getInt("status");
			if(status == 0){
				// A "data" field whose text is "null" is treated as an empty cart.
				if(jsonObject.getString("data") == null || jsonObject.getString("data").equals("null")){
					return true;
				}
				JSONArray shoppcartArray = jsonObject.getJSONArray("data");
				ShoppCart shoppcart;
				for(int i=0;i<shoppcartArray.length();i++){
					shoppcart = JSON.parseObject(shoppcartArray.getJSONObject(i).toString(),ShoppCart.class);
					shopcartNum = shopcartNum + shoppcart.getAmount();
				}
				return true;
			}else {
				// A non-zero status sets the total to 0, which hides the badge.
				shopcartNum = 0;
				return false;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException, and it still returns true.
		return true;
	}
	
	/**
	 * 设置购物车的商品数量
	 * @param num
	 */
	public void setShopcartNumUi(int num,boolean flag){
		// A count of 0 or less hides the badge. The flag asks for the scale animation on the cart
		// icon, which only addCart requests.
		if(num <= 0){
			shopcartNumTv.setVisibility(View.GONE);
		}else {
			shopcartNumTv.setText(String.valueOf(num));
			shopcartNumTv.setVisibility(View.VISIBLE);
			// Only the post-add path passes true. Refreshing the count from the server or the
			// database updates the number without animating.
			if(flag){
				//购物车的缩放效果
				Animation scaleAnimation = AnimationUtils.loadAnimation(CategoryBetaProductActivity.this, R.anim.scale_to_large);
				categoryShopcartIv.startAnimation(scaleAnimation);
			}
		}
	}
	
	/**
	 * 品类列表ui事件
	 */
	@Override
	public void onClick(View v) {
		// Row views carry their list position as an Integer tag, which the adapter sets on every
		// bind.
		Object object = v.getTag();
		
		switch (v.getId()) {
		//商品点击事件 跳转到商品详情
		case R.id.product_pic_layout:
			// The position is checked against the list size so a stale tag cannot index past the
			// end.
			if(object != null && object instanceof Integer){
				int position = (Integer)object;
				if(productList != null && productList.size() > position){
					Intent productDetailIntent = new Intent(this,ProductDetailActivity.class);
					productDetailIntent.putExtra("productId", productList.get(position).getProductId());
					startActivity(productDetailIntent);
				}
			}
			break;
		case R.id.add_shopcart:
			if(object != null && object instanceof Integer){
				int position = (Integer)object;
				if(productList != null && productList.size() > position){
				}
			}
			break;
		}
	}
	
	/**
	 * Requests the spec groups for a product's spec id string. A success is parsed into specsList
	 * and, if the dialog was opened, redraws it with spec rows.
	 */
	public void loadSpecDataBySpecId(String specsId){
		
		requestCallback = new RequestCallback() {
			
			@Override
			public void onSuccess(String content) {
				// Any parsed result except false triggers a redraw, which includes a "null" data
				// field and malformed JSON.
				boolean result = parseSpecsResponse(content);
				if(result){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The dialog was already built with an empty specsList, so this second
							// initAddShopcartUI call adds the spec rows that have now arrived.
							if(CategoryBetaProductActivity.this.popShopcartUi){
								initAddShopcartUI(currentProduct);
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
		RemoteService.getInstance().invoke(this, "getSpecsList", paramters, false, requestCallback);
	}
	
	/**
	 * Appends each parsed group to specsList without clearing it first. Clearing is done only by
	 * resetSelectStatus when the dialog opens.
	 */
	public boolean parseSpecsResponse(String response){
		if(TextUtils.isEmpty(response)){
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject(response);
			int status = jsonObject.getInt("status");
			if(status == 0){
				if(jsonObject.getString("data") == null || jsonObject.getString("data").equals("null")){
					return true;
				}
				JSONArray specsArray = jsonObject.getJSONArray("data");
				Specs specs;
				for(int i=0;i<specsArray.length();i++){
					specs = JSON.parseObject(specsArray.getJSONObject(i).toString(),Specs.class);
					specsList.add(specs);
				}
				return true;
			}else {
				return false;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	//#######################################选择窗口ui 包含设置选取值的处理########################################
	public void popAddShoppCartUI(Product product){
		
		//重置状态
		resetSelectStatus();
		// A new Dialog and a new content view are made each time it opens, so the view fields
		// below always point at the current dialog.
		dialog = new Dialog(this, R.style.AddShopCartDialogStyle);
		
		shopCartView = LayoutInflater.from(this).inflate(R.layout.dialog_product_add_shop_cart_beta, null);
		dialog.setContentView(shopCartView);
		
		Window window =  dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Makes the dialog span the full screen width, and the gravity above anchors it to the
		// bottom.
		lp.width=getMetricsWidth();
		window.setAttributes(lp);
		
		dialog.show();
		
		// The dialog is shown before its views are looked up and filled. The spec list is empty at
		// this point, so the dialog first shows only the product's price and picture.
		initShopCartView(shopCartView);
		initAddShopcartUI(product);
		initShopCartEvent();
	}
	
	/**
	 * Clears the previous product's selection so the quantity, spec and spec chips start fresh for
	 * the new dialog.
	 */
	public void resetSelectStatus(){
		popShopcartUi = true;
		specsList.clear();
		specsNextLineLineatLayouts.clear();
		selectProductAmount = 1;
		selectSpecsDetail = null;
	}
	
	/**
	 * 商品规格详情
	 * @param selectSpecsDetail
	 */
	public void setSelectProductInfoData(SpecsDetail selectSpecsDetail){
		
		/*--检查库存，如果库存小于当前加入购物车的数量，重新加载页面数据为 库存值--*/
		if(selectProductAmount > selectSpecsDetail.getStockAmount()){
			// Lowers the chosen quantity to the spec's stock. For example, quantity 5 with stock 3
			// becomes 3, and the count field is updated to match.
			selectProductAmount = selectSpecsDetail.getStockAmount();
			addShopCartNumEt.setText(String.valueOf(selectProductAmount));
		}
		
		// Shows the chosen spec's own picture, discounted price and value in place of the product
		// defaults.
		baseImageLoader.displayImage("http://img.example/" + selectSpecsDetail.getPreviewPicUrl(),shopCartProductPicIv);
		shopCartProductPriceTv.setText("￥ "+selectSpecsDetail.getDiscountPrice());
		shopCartSpecsTv.setText("已选择："+selectSpecsDetail.getSpecsValue());
		
	}
	
	/**
	 * Binds the dialog's view fields from the newly inflated layout. It must run before
	 * initAddShopcartUI and initShopCartEvent, which use these fields.
	 */
	public void initShopCartView(View shopCartView){
		shopCartProductPicIv = (RoundRectImageView)shopCartView.findViewById(R.id.shop_cart_product_pic);//商品大图
		shopCartProductPriceTv = (TextView)shopCartView.findViewById(R.id.shop_cart_product_price);//商品价格
		shopCartSpecsTv = (TextView)shopCartView.findViewById(R.id.shop_cart_specs);//商品规格
		allGuigeLayout = (LinearLayout)shopCartView.findViewById(R.id.all_gui_ge_layout);//所有规格选择
		addShopCartNumEt = (TextView)shopCartView.findViewById(R.id.shop_cart_product_num);//商品数量
		
		addCartNumTv = (TextView)shopCartView.findViewById(R.id.shop_cart_num_add);//添加数量文字
		redureCartNumTv = (TextView)shopCartView.findViewById(R.id.shop_cart_num_redure);//减少数量文字
		
		addShopCartConfirmBtn = (Button)shopCartView.findViewById(R.id.add_shop_cart_confirm);//添加到购物车
		buyNowConfirmBtn = (Button)shopCartView.findViewById(R.id.buy_now_confirm);//直接购买
		selectProductNumBtn = (Button)shopCartView.findViewById(R.id.select_product_num);//选择件数
		shopCartCloseIv = (ImageView)shopCartView.findViewById(R.id.shop_cart_close);
	}
	
	/**
	 * Wires up the quantity stepper, the confirm button and the close button. The stepper reads
	 * its current value back from the count field text.
	 */
	public void initShopCartEvent(){
		
		//增加数量
		addCartNumTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int cartNum = Integer.parseInt(addShopCartNumEt.getText().toString());
				//检查库存是否大于当前数量
				
				int stockAmount = 1;
				// The stock cap comes from the selected spec if one is chosen, and otherwise from
				// the product.
				if(selectSpecsDetail != null){
					stockAmount = selectSpecsDetail.getStockAmount();
				}else {
					stockAmount = currentProduct.getStockAmount();
				}
				
				// Increases only while below stock. With stock 3, "2" becomes 3, and "3" stays 3.
				if(cartNum < stockAmount){
					addShopCartNumEt.setText(String.valueOf(cartNum+1));
					selectProductAmount = cartNum + 1;
				}
			}
		});
		
		//减少数量
		redureCartNumTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int cartNum = Integer.parseInt(addShopCartNumEt.getText().toString());
				// The quantity never goes below 1.
				if(cartNum > 1){
					addShopCartNumEt.setText(String.valueOf(cartNum-1));
					selectProductAmount = cartNum - 1;
				}
			}
		});
		
		//保存到购物车
		addShopCartConfirmBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignores taps while an earlier add is still in progress.
				if(isSending){
					return;
				}
				
				//当前商品的库存数量
				int stockAmount;//库存数量
				if(selectSpecsDetail != null){
					stockAmount = selectSpecsDetail.getStockAmount();
				}else {
					stockAmount = currentProduct.getStockAmount();
				}
				
				// If the product has specs and they have loaded, nothing is sent until a spec is
				// chosen. A product whose specs have not loaded yet goes on to the stock check.
				if(!"".equals(currentProduct.getSpecs()) && (specsList != null) && (specsList.size() > 0) && 
						(selectSpecsDetail == null)){
					isSending = false;
				}else if(stockAmount == 0){
					// Stock 0 shows a toast and sends nothing.
					Toast.makeText(CategoryBetaProductActivity.this, "请选择商品已售尽", Toast.LENGTH_SHORT).show();
					isSending = false;
				}else {
					// Sets the in-progress flag before the add starts. The local-database path and
					// both server callbacks clear it again.
					isSending = true;
					Product product = getAddShopcartProduct();
					addShopCartBySelectProduct(product,selectProductAmount);
				}
			}
		});
		
		//关闭窗口事件
		shopCartCloseIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only closes the dialog. The selection is reset the next time the dialog opens.
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 设置加入购物车的商品
	 * @param product
	 */
	public void initAddShopcartInfoUI(Product product){
		// Shows the product's picture and discounted price, and if spec groups are known, a prompt
		// naming the first group's type.
		if(product != null){
			baseImageLoader.displayImage("http://img.example/" + product.getPreviewPicUrl(),shopCartProductPicIv);
		}
		
		if((specsList != null) && (specsList.size() > 0)){
			shopCartSpecsTv.setText("请选择 "+specsList.get(0).getSpecsType());
		}
		// Reads product without the null check used above, so a null product fails here.
		shopCartProductPriceTv.setText("￥ "+product.getDiscountPrice());
		
	}
	
	/**
	 * Fills the product info and then adds one row per spec group. Each row holds a chip for each
	 * spec value.
	 */
	public void initAddShopcartUI(Product product){
		
		//-----------设置商品信息----------------------//
		initAddShopcartInfoUI(product);
		
		// With an empty specsList only the product info is set. This is what happens on the first
		// call from popAddShoppCartUI.
		if((specsList != null) && (specsList.size() > 0)){
			for(int i=0;i<specsList.size();i++){
				
				View guigeView = LayoutInflater.from(this).inflate(R.layout.dialog_add_shop_cart_gui_ge, null);
				RelativeLayout shopCartGuigeRL = (RelativeLayout)guigeView.findViewById(R.id.shop_cart_guige);
				
				shopCartGuigeRL.setVisibility(View.VISIBLE);
				TextView specsNameTv = (TextView)guigeView.findViewById(R.id.product_specs_name);//规格名称
				specsNameTv.setText(specsList.get(i).getSpecsType());
				NextLineLineatLayout specsListLayout = (NextLineLineatLayout)guigeView.findViewById(R.id.product_specs_List);//规格
				
				//---------------加载每种规格类型下的详细规格信息
				List<SpecsDetail> specsDetailList = specsList.get(i).getSpecsDetails();
					
				for(int j=0;j<specsDetailList.size();j++){
					
					TextView specsValueTv = new TextView(this);
					specsValueTv.setPadding(20, 10, 20, 10);
					specsValueTv.setGravity(Gravity.CENTER);
					// Chips with no stock get the gray border and gray text. Chips with stock get
					// the black border.
					if(specsDetailList.get(j).getStockAmount() <= 0){
						specsValueTv.setBackgroundResource(R.drawable.border_radius_gray);
						specsValueTv.setTextColor(getResources().getColor(R.color.gray1));
					}else {
						specsValueTv.setBackgroundResource(R.drawable.border_radius_black);
					}
					
					final SpecsDetail specsDetail = specsDetailList.get(j);
					specsValueTv.setText(specsDetail.getSpecsValue());
					LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 20, 20, 20);
					specsValueTv.setLayoutParams(params);
					
					specsValueTv.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//当前商品有库存时
							if(specsDetail.getStockAmount() > 0){
								// Out-of-stock chips do nothing when tapped. A tapped chip with
								// stock becomes the selection, all chips are redrawn in their
								// default look, and then this chip is marked red.
								selectSpecsDetail = specsDetail;
								resetSpescUi();
								v.setBackgroundResource(R.drawable.border_radius_red);
								((TextView)v).setTextColor(getResources().getColor(R.color.red));
								// Updates the dialog's price, picture and spec text, and lowers
								// the quantity to this spec's stock if needed.
								setSelectProductInfoData(selectSpecsDetail);
							}
						}
					});
					specsListLayout.addView(specsValueTv);
				}
					
				// The container is recorded in group order so resetSpescUi can match its children
				// to specsList entries.
				specsNextLineLineatLayouts.add(specsListLayout);
				allGuigeLayout.addView(guigeView);
				
			}
		}
	}
	
	//重置当前规格选中ui的选中状态 
	public void resetSpescUi(){
		// Redraws every chip in its default look. Chip j in group i is matched to
		// specsList.get(i).getSpecsDetails().get(j), because the chips were added in that same
		// order.
		for(int i=0;i<specsNextLineLineatLayouts.size();i++){
			NextLineLineatLayout specsListLayout = specsNextLineLineatLayouts.get(i);
			
			for(int j=0;j<specsListLayout.getChildCount();j++){
				
				if(specsList.get(i).getSpecsDetails().get(j).getStockAmount() <= 0){
					specsListLayout.getChildAt(j).setBackgroundResource(R.drawable.border_radius_gray);
					TextView spescTv = (TextView)specsListLayout.getChildAt(j);
					spescTv.setTextColor(getResources().getColor(R.color.gray1));
				}else {
					specsListLayout.getChildAt(j).setBackgroundResource(R.drawable.border_radius_black);
					TextView spescTv = (TextView)specsListLayout.getChildAt(j);
					spescTv.setTextColor(getResources().getColor(R.color.gray));
				}
				
			}
		}
	}
	
	/**
	 * Builds the product record that gets added to the cart.
	 */
	public Product getAddShopcartProduct(){
		
		Product product = new Product();
		String addProductId = "";
		String previewPicUrl = "";
		String specsType = "";
		String specsValue = "";
		String productName = "";
		int stockAmount = 0;
		double productPrice = 0;
		
		/*-------------如果有规格，则显示规格的商品数据---------*/
		if((specsList != null) && (specsList.size() > 0) && (selectSpecsDetail != null)){
			// With a spec chosen, the record uses the spec's own id, name, picture, discounted
			// price and stock. The spec type is taken from the first group only.
			addProductId = selectSpecsDetail.getProductId();
			previewPicUrl = selectSpecsDetail.getPreviewPicUrl();
			specsType = specsList.get(0).getSpecsType();
			specsValue = selectSpecsDetail.getSpecsValue();
			productName = selectSpecsDetail.getProductName();
			productPrice = selectSpecsDetail.getDiscountPrice();
			stockAmount = selectSpecsDetail.getStockAmount();
		}else if((specsList != null) && ((specsList.size() == 0) || (currentProduct.getSpecs().equals("")))){/*-------------如果没有规格，则显示普通商品数据---------*/
			addProductId = currentProduct.getProductId();
			previewPicUrl = currentProduct.getPreviewPicUrl();
			productName = currentProduct.getProductName();
			productPrice =  currentProduct.getDiscountPrice();
			stockAmount = currentProduct.getStockAmount();
		}
		
		// The discounted price from the chosen branch is stored with setPrice, and
		// addShoppcartToLocalDB reads it back with getPrice.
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
	 * Writes one cart row to the local database and returns ShopcartDao.add's result, which the
	 * caller treats as success only when it equals 1.
	 */
	public int addShoppcartToLocalDB(Product product){
		// The amount stored is taken from the dialog's count field text, not from
		// selectProductAmount.
		int cartNum = Integer.parseInt(addShopCartNumEt.getText().toString());

		ShopcartDao shopcartDao = ShopcartDao.getShopcartDao(TalvalioApplication.getContext());
		ShoppCart shopCart = new ShoppCart();
		shopCart.setProductId(product.getProductId());
		shopCart.setProductName(product.getProductName());
		shopCart.setDiscountPrice(product.getPrice());
		shopCart.setAmount(cartNum);
		shopCart.setPreviewPicUrl(product.getPreviewPicUrl());
		shopCart.setSpecsType(product.getSpecsType());
		shopCart.setSpecsValue(product.getSpecsValue());
		shopCart.setStockAmount(product.getStockAmount());
		
		int result = shopcartDao.add(shopCart);
		return result;
	}
	
	/**
	 * 根据选择的商品添加到购物车
	 * @param selectProduct
	 * @param selectProductAmount
	 */
	public void addShopCartBySelectProduct(Product selectProduct,int selectProductAmount){
		// A null vip id means a local add. Any other value sends the product id and amount to the
		// server as JSON.
		if(selectProduct != null){
			//用户本地购物车增加一条记录 没登录时
			if(VipInfoCache.getVipId() == null){
				//加入到用户本地购物车
				if(addShoppcartToLocalDB(selectProduct) == 1){
					// Local success clears the in-progress flag, closes the dialog, adds the
					// amount to the total and starts the fly-to-cart animation from the tapped
					// row's icon.
					isSending = false;
					dialog.dismiss();
					shopcartNum = shopcartNum + selectProductAmount;
					addCart(currentViewHolder.addShopcartIv);
				}else {
					isSending = false;
				}
				
			}else {
				
				try {
					// The request body has the keys "ProductId" and "Amount". For example, adding
					// 2 of a product sends both values in one JSON object.
					JSONObject addShopCartJson = new JSONObject();
					addShopCartJson.put("ProductId", selectProduct.getProductId());
					addShopCartJson.put("Amount", selectProductAmount);
					addShopCartByJson(addShopCartJson.toString(),selectProductAmount);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		
	}
	
	
	/**
	 * 加入购物车
	 */
	public void addShopCartByJson(String addShopCartJson,final int cartNum){
		// cartNum is captured so the success path adds exactly the amount that was sent.
		requestCallback = new RequestCallback() {
			
			@Override
			public void onSuccess(String content) {
				isSending = false;
				// The in-progress flag is cleared before parsing, so a rejected add can be tried
				// again.
				boolean result = parseAddShopCartResponse(content);
				if(result){
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Runs on the UI thread because it closes the dialog and animates
							// views.
							dialog.dismiss();
							//设置当前的数量
							shopcartNum = shopcartNum + cartNum;
							addCart(currentViewHolder.addShopcartIv);
						}
					});
				}
			}
			
			@Override
			public void onFail(String errorMessage) {
				LogUtils.v("fail", "addShopcart fail....");
				isSending = false;
				
			}
		};
		List<RequestParameter> paramters = new ArrayList<RequestParameter>();
		RequestParameter rp = new RequestParameter("addShopCartJson", addShopCartJson);
		paramters.add(rp);
		// Sends the add request through RemoteService with its boolean argument set to true.
		RemoteService.getInstance().invoke(this, "addShopcart", paramters, true, requestCallback);
	}
	
	/**
	 * Returns true for status 0 and also when the JSON cannot be parsed. It returns false for an
	 * empty response or a non-zero status.
	 */
	public boolean parseAddShopCartResponse(String response){
		if(!TextUtils.isEmpty(response)){
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);
				int status = jsonObject.getInt("status");
				if(status == 0){
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Returns the default display's width in pixels, which popAddShoppCartUI uses as the dialog
	 * width.
	 */
	public int getMetricsWidth(){
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Records the visible range on every scroll so onScrollStateChanged can check it once
	 * scrolling stops.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		this.itemCount = visibleItemCount;
		// For example, with first visible row 8 and 5 rows visible, the last visible row is 12.
		lastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Loads the next page only when scrolling stops with the last loaded row on screen and more
	 * pages remain.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// For example, with 12 rows loaded this is 11. If lastIndex is 11, offsetNum goes from 0
		// to 1 and the request uses offset 12.
		int itemsLastIndex = productAdapter.getCount() - 1;
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE  
                && lastIndex == itemsLastIndex && !isLasted) {
			offsetNum++;
			loadProductListFromServer();
		}
	}

	/**
	 * Starts over from page 0. isReload makes the parse replace the list, and clearing isLasted
	 * allows paging again.
	 */
	@Override
	public void onRefresh() {
		//刷新
		isReload = true;
		isLasted = false;
		offsetNum = 0;
		loadProductListFromServer();
	}
	
	/**
	 * Also clears the image loader's memory cache when the screen is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		baseImageLoader.clearMemoryCache();
	}
	
	/**
	 * Position filled by PathMeasure.getPosTan on each animation frame. One array is reused for
	 * every frame and every add.
	 */
	private float[] mCurrentPosition = new float[2];
	
	/**
	 * 购物车加入动画
	 * @param iv
	 */
	private void addCart(ImageView iv) {
		
		// 创建出执行动画的以及动画作用的对象
		final ImageView goods = new ImageView(this);
		// The moving icon is a new 90x90 ImageView added to the root layout. The resource set
		// after the drawable is the image that shows.
		goods.setImageDrawable(iv.getDrawable());
		goods.setImageResource(R.drawable.icon_category_shopcart);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(90,90);
		categoryLayout.addView(goods, params);
		
		// 动画的执行的轨迹
		final int[] parentLocation = new int[2];
		// Window positions of the root, the tapped icon and the badge are turned into coordinates
		// relative to the root, which the translations below use.
		categoryLayout.getLocationInWindow(parentLocation);
		int startLoc[] = new int[2];
		iv.getLocationInWindow(startLoc);
		int endLoc[] = new int[2];
		shopcartProductNumTv.getLocationInWindow(endLoc);
		
		
		float startX = startLoc[0] - parentLocation[0];
		float startY = startLoc[1] - parentLocation[1];
		// The end point is moved right by a fifth of the badge width. For example, a 50 px badge
		// moves it 10 px.
		float toX = endLoc[0] - parentLocation[0] + shopcartProductNumTv.getWidth()/5;
		float toY = endLoc[1] - parentLocation[1];
		Path path = new Path();
		// The curve is quadratic. Its control point sits halfway along x at the start's height, so
		// the icon leaves sideways before it drops or rises to the badge.
		path.moveTo(startX, startY);
		
		//贝塞尔曲线中间过程点：
		path.quadTo((startX + toX) / 2, startY, toX, toY);

		//初始化一个PathMeasure
		final PathMeasure mPathMeasure = new PathMeasure(path, false);
		// Animates a distance from 0 to the curve's full length. Each frame turns the distance
		// into a point on the curve.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
		// The flight lasts 500 ms, and the linear interpolator makes it move at a steady speed
		// along the curve.
		valueAnimator.setDuration(500);
		
		// 匀速线性插值器
		valueAnimator.setInterpolator(new LinearInterpolator());
		// Each frame moves the icon to the point at the current distance. The point is applied as
		// a translation from the icon's spot in the root layout.
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// 当插值计算进行时，获取中间的每个值，
				// 这里这个值是中间过程中的曲线长度（下面根据这个值来得出中间点的坐标值）
				float value = (Float) animation.getAnimatedValue();
				
				// 获取当前点坐标封装到mCurrentPosition
				// boolean getPosTan(float distance, float[] pos, float[] tan) ：
				// 传入一个距离distance(0<=distance<=getLength())，然后会计算当前距离的坐标点和切线，pos会自动填充上坐标，这个方法很重要。
				mPathMeasure.getPosTan(value, mCurrentPosition,null);
				
				// 移动的商品图片（动画图片）的坐标设置为该中间点的坐标
				goods.setTranslationX(mCurrentPosition[0]);
				goods.setTranslationY(mCurrentPosition[1]);
			}
		});
		// 开始执行动画
		valueAnimator.start();

		// 动画结束后的处理
		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}

			// Removes the moving icon when the flight ends, so repeated adds do not leave extra
			// views behind.
			@Override
			public void onAnimationEnd(Animator animation) {
				// 把移动的图片imageview从父布局里移除
				categoryLayout.removeView(goods);
			}

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}
		});
		
		// The badge updates and pulses when the flight starts, not when it ends.
		setShopcartNumUi(shopcartNum, true);
	}
	
	
	/**
	 * Inner list adapter, so it reads and sets the activity's currentViewHolder and currentProduct
	 * and opens the activity's dialog. It draws each product row from the shared list.
	 */
	public class CategoryBetaProductAdapter  extends ArrayAdapter<Product>{

		public static final int SUCCESS = 1;
		private Context productContext;
		private int resourceId;
		/**
		 * The same list object the activity fills. Its size drives getCount.
		 */
		private List<Product> productList;
		private View.OnClickListener callbackEvent;
		private ListView productListView;
		private boolean flag = false;
		private RelativeLayout categoryLayout;
		private int mCount = 0;
		private boolean mIsViewIdle = true;
		private ImageLoader baseImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.common_icon_default_pic)
		.showImageForEmptyUri(R.drawable.common_icon_default_pic)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheOnDisc(true)
		.build();
	
		ShopcartDao shopcartDao = ShopcartDao.getShopcartDao(TalvalioApplication.getContext());
		
		
		
		/**
		 * The ArrayAdapter is built without items, so the count and items come only from the
		 * overridden getCount and getItem, which read productList.
		 */
		public CategoryBetaProductAdapter(Context context,int textViewResourceId,List<Product> products,ListView productListView,TextView shopcartProductNumTv,RelativeLayout categoryLayout) {
			super(context, textViewResourceId);
	        this.productContext = context;
	        this.resourceId = textViewResourceId;
	        this.productList = products;
	        this.shopcartProductNumTv = shopcartProductNumTv;
	        this.categoryLayout = categoryLayout;
	     }
		
		/**
		 * Must be called before the first getView, because the callback is copied onto each new
		 * row's picture layout when the row is created.
		 */
		public void setCallbackEvent(View.OnClickListener clickListener){
			this.callbackEvent = clickListener;
		}
		
		public void setIsViewIdle(boolean isViewIdle){
			mIsViewIdle = isViewIdle;
		}
		
		public boolean getIsViewIdle(){
			return mIsViewIdle;
		}
		
		@Override
		public int getCount() {
			// Reads the size of the shared list, so new pages show up after notifyDataSetChanged.
			return productList.size();
		}
		
		@Override
		public Product getItem(int position){
			// Returns null when the position is past the end, and getView then leaves the row's
			// contents unchanged.
			return position < getCount() ? productList.get(position) : null;
		}
		
		@Override
		public long getItemId(int position) {
			// Uses the position itself as the item id.
			return position;
		}

		/**
		 * Reuses rows through a ViewHolder stored as the row's tag. Only new rows are inflated,
		 * have their views looked up and get click listeners.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						resourceId, null);
				// initView fills the adapter's own view fields, which are then copied into the
				// holder. These fields point at the latest inflated row only.
				initView(convertView);
				viewHolder.productItemLayout = productItemLayout;
				viewHolder.productPicLayout = productPicLayout;
				viewHolder.productPicIv = productPicIv;
				viewHolder.productNameTv = productNameTv;
				viewHolder.productShortNameTv = productShortNameTv;
				viewHolder.productPriceTv = productPriceTv;
				viewHolder.productCommonPriceTv = productCommonPriceTv;
				viewHolder.addShopcartIv = addShopcartIv;
				viewHolder.saleOutIv = saleOutIv;
				viewHolder.productTagTv = productTagTv;
				viewHolder.productActTagTv = productActTagTv;
				convertView.setTag(viewHolder);
				// Listeners are attached once per row view. They read the position from the tags
				// that every bind refreshes.
				initEvent(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The position tags are refreshed on every bind, so a reused row reports its current
			// position to the click handlers.
			viewHolder.productPicLayout.setTag(position);
			viewHolder.addShopcartIv.setTag(position);
			Product product = getItem(position);
			if(product != null){
				//简称为空时动态设置控件的宽度
				if(product.getShortName() == null || "".equals(product.getShortName())){
					// With no short name, the label's width is set to wrap content with a 10 px
					// right margin.
					viewHolder.productShortNameTv.setText(product.getShortName());
					RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, 10, 0);
					viewHolder.productShortNameTv.setLayoutParams(params);
				}else {
					viewHolder.productShortNameTv.setText(product.getShortName());
				}
				viewHolder.productNameTv.setText(product.getProductName());
				viewHolder.productPriceTv.setText("￥ "+product.getDiscountPrice());
				
				ImageView productPicIv = viewHolder.productPicIv;
				// Tags the picture view with the product's picture URL and loads the image from
				// the image host with the adapter's display options.
				productPicIv.setTag(product.getPreviewPicUrl());
				String tagUrl = (String)productPicIv.getTag();
				String picUrl = product.getPreviewPicUrl();
				if(TextUtils.equals(picUrl, tagUrl)){
					baseImageLoader.displayImage("http://img.example/" + product.getPreviewPicUrl(),viewHolder.productPicIv,options);
				}
				
				// The sold-out badge shows when stock is 0 or less.
				if(product.getStockAmount() <= 0){
					viewHolder.saleOutIv.setVisibility(View.VISIBLE);
				}else {
					viewHolder.saleOutIv.setVisibility(View.GONE);
				}
				
				// Price types 2 and 3 show a tag with a yellow background and the regular price
				// with a strike-through. Otherwise a new product gets a tag with a red background,
				// and any other product shows neither the tag nor the regular price.
				if(product.getPriceType() == 2 || product.getPriceType() == 3){
					viewHolder.productTagTv.setVisibility(View.VISIBLE);
					viewHolder.productTagTv.setText("抢购");
					viewHolder.productTagTv.setBackgroundResource(R.drawable.content_radius_yellow);
					viewHolder.productCommonPriceTv.setVisibility(View.VISIBLE);
					viewHolder.productCommonPriceTv.setText("￥"+product.getPrice());
					viewHolder.productCommonPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);  
				}else {
					if(product.isNewProduct()){
						viewHolder.productTagTv.setVisibility(View.VISIBLE);
						viewHolder.productTagTv.setText("新品");
						viewHolder.productTagTv.setBackgroundResource(R.drawable.content_radius_red);
						viewHolder.productCommonPriceTv.setVisibility(View.GONE);
					}else {
						viewHolder.productTagTv.setVisibility(View.GONE);
						viewHolder.productCommonPriceTv.setVisibility(View.GONE);
					}
				}
			}
			return convertView;
		}
		
		/**
		 * Scratch fields that initView fills for the row being created. getView copies them into
		 * that row's ViewHolder.
		 */
		private LinearLayout productItemLayout;
		private RelativeLayout productPicLayout;
		private ImageView productPicIv;
		private TextView productNameTv;
		private TextView productShortNameTv;
		private TextView productPriceTv;
		private TextView productCommonPriceTv;
		private ImageView addShopcartIv;
		private ImageView saleOutIv;
		private TextView shopcartProductNumTv;
		private TextView productTagTv;
		private TextView productActTagTv;
		
		/**
		 * Looks up the row's child views by id and stores them in the scratch fields above.
		 */
		public void initView(View view){
			productItemLayout = (LinearLayout)view.findViewById(R.id.product_item_layout);
			productPicLayout = (RelativeLayout)view.findViewById(R.id.product_pic_layout);
			productPicIv = (ImageView)view.findViewById(R.id.category_product_pic);
			productNameTv = (TextView)view.findViewById(R.id.category_product_name);
			productShortNameTv = (TextView)view.findViewById(R.id.category_product_short_name);
			productPriceTv = (TextView)view.findViewById(R.id.category_product_price);
			productCommonPriceTv = (TextView)view.findViewById(R.id.category_product_common_price);
			addShopcartIv = (ImageView)view.findViewById(R.id.add_shopcart);
			saleOutIv = (ImageView)view.findViewById(R.id.product_sale_out);
			productTagTv = (TextView)view.findViewById(R.id.category_product_tag);
			productActTagTv = (TextView)view.findViewById(R.id.category_product_act_tag);
		}
		
		/**
		 * Per-row view references kept as the row's tag, so rebinding a reused row does not look
		 * the views up again.
		 */
		class ViewHolder {
			private LinearLayout productItemLayout;
			private RelativeLayout productPicLayout;
			private ImageView productPicIv;
			private TextView productNameTv;
			private TextView productShortNameTv;
			private TextView productPriceTv;
			private TextView productCommonPriceTv;
			private ImageView addShopcartIv;
			private ImageView saleOutIv;
			private TextView productTagTv;
			private TextView productActTagTv;
		}
		
		/**
		 * Picture taps go to the activity's onClick, which opens the product's details.
		 * Add-to-cart taps are handled here.
		 */
		public void initEvent(final ViewHolder viewHolder){
			viewHolder.productPicLayout.setOnClickListener(callbackEvent);
			viewHolder.addShopcartIv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Records this row so the fly-to-cart animation starts from its icon after a
					// successful add.
					currentViewHolder = viewHolder;
					
					// Reads the position from the tag set in the latest bind.
					int position = (Integer)viewHolder.addShopcartIv.getTag();//获取当前项的position
					
					if(productList != null && productList.size() > position){
						//弹出选择对话框
						currentProduct = productList.get(position);
						// The dialog opens first with the product info. If the product has a spec
						// id string, specs are then requested, and the response fills in the spec
						// rows.
						popAddShoppCartUI(currentProduct);
						if((currentProduct.getSpecs() != null) && (!"".equals(currentProduct.getSpecs()))){
							loadSpecDataBySpecId(currentProduct.getSpecs());//获取规格
						}
					}
					
				}
			});
		}
		
	}


	
	
}
