/*
 * Shows one product that is bought with bonus points. The product comes from the intent; the
 * member's remaining points come from a server call. onCreate measures the screen, finds the
 * views, wires the listeners, and then queues GET_PRODUCT_DETAIL to the handler, so the banner,
 * price, description images and exchange button are built on the main thread after onCreate
 * returns. The fetched points decide what the exchange button does: open login, show a toast, or
 * start the order screen. Scrolling fades in the title bar over the banner height, which is
 * measured at first layout.
 */
package com.galroria.app.activity.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.galroria.app.activity.bonuspoint.BonusPointExchangeOrderActivity;
import com.galroria.app.adapter.BannerAdapter;
import com.galroria.app.comparator.PicDescMetaComparator;
import com.galroria.app.custom.GradationScrollView;
import com.galroria.app.custom.LoadingDialog;
import com.galroria.app.entity.BonusPointExchangeProduct;
import com.galroria.app.entity.ProductPicDescMeta;
import com.galroria.app.entity.SpecsDetail;
import com.galroria.app.entity.VipBonusPoint;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BonusPointProductDetailActivity extends BaseActivity implements GradationScrollView.ScrollViewListener{

	private ImageView backButton;
	private ImageView shareButton;// 分享
	private GradationScrollView productDetailScroll;
	private ViewPager mPicViewPager;
    
	private BonusPointExchangeProduct productDetail=null;
	private TextView productNameTv;
	private TextView productPriceTv;
	private LinearLayout picDescMetaLayout;
	private ListView picMetaListView;
	private ImageView callCenterIv;
	private TextView addShopCartTv;


	private TextView exchangeProductBtn;
	/**
	 * Holds one full-width image view per banner entry, after the path list has been padded; its
	 * size is also the modulus used to map pager positions to dots.
	 */
	private List<ImageView> previewPicList = new ArrayList<ImageView>();
	private RelativeLayout productDetailPicRl;
	private RelativeLayout titleLayout;
    private TextView productTitleTv;
    /**
     * Banner height in pixels, set only after the first layout pass; used as the fade distance for
     * the title bar.
     */
    private float height;
	
	private String from;

	private RequestCallback requestCallback;
	private VipBonusPoint vipBonusPoint;

	
	private LinearLayout mPointLayout;
	/**
	 * Index of the dot that is currently enabled; starts at 0 to match the first item the banner
	 * shows.
	 */
	private int pointIndex=0;
	private List<String> picPathList;
	private BannerAdapter mAdapter;
	private Timer timer;
	private TimerTask task;
	private BannerListener bannerListener;
	private boolean isStop=false;
	private ImageLoader baseImageLoader;

	private DisplayImageOptions options;

	private LoadingDialog loadingDialog;

	/**
	 * Remaining points copied from the last successful points response and passed on to the order
	 * screen.
	 */
	private int totalBonusPoints;
	/**
	 * Only read by the analytics builder, where a non-null value overrides the product's price and
	 * name.
	 */
	private SpecsDetail selectSpecsDetail;
	private int screenWidth;
	private int screenHeight;
	private static final int GET_PRODUCT_DETAIL=1;
	private static final int GET_SHOPCART_NUM=2;
	private static final int TIMER_LOOP=3;
	 /**
	  * Created as a field on the main thread, so it handles messages on the main looper; UI work
	  * sent to it from other threads runs there.
	  */
	 private Handler handler=new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		switch (msg.what) {
	    		case GET_PRODUCT_DETAIL:
	    			// The order matters: the banner step fills previewPicList, and setAdapter
	    			// below builds the pager adapter from that list.
	    			initProductInfoUi();
	        		initProductPicDescMetaUi();
	        		initExchangeBtnUi();
	        		setAdapter();
	        		// Posted so that it runs after the newly added image views have been laid out,
	        		// which returns the scroll view to the top.
	        		productDetailScroll.post(new Runnable(){
						@Override
						public void run() {
							productDetailScroll.scrollTo(0, 0);
						}
					});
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
        setContentView(R.layout.bonus_point_product_detail);
        // Must run before initView, because initView sizes the banner container as a square with
        // side screenWidth.
        getMetricsWidth();
        initView();
        initEvent();
        initListeners();
        baseImageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
        
        initData();
   
    }
    private void startTimer() {
        timer=new Timer();
        // Starting one second after scheduling and then once a second, this sends a TIMER_LOOP
        // message from the timer's background thread to handler.
        task=new TimerTask() {
			
			@Override
			public void run() {

				Message message=new Message();
				message.what=TIMER_LOOP;
				handler.sendMessage(message);
			
			}
		};
	        timer.schedule(task, 1000, 1000);
	}

	@Override
    protected void onRestart() {
		super.onRestart();
		// Fetches the points again each time the screen comes back from being stopped, so a login
		// or exchange done elsewhere is seen by the exchange button.
		loadVipBonusPointFromServer();
		
	}
    
    
    public void initData() {
    	
    	// 商品信息
        productDetail = (BonusPointExchangeProduct) getIntent().getSerializableExtra("productDetail");
        from = getIntent().getStringExtra("from");
      
        Message msg=new Message();
        msg.what=GET_PRODUCT_DETAIL;
        // Queued rather than called directly, so the UI is built in a later pass of the main loop.
        handler.sendMessage(msg);
        loadVipBonusPointFromServer();
      
	}

	public void initView() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        shareButton=(ImageView) findViewById(R.id.product_detail_share_btn);
 		productDetailScroll = (GradationScrollView) findViewById(R.id.product_detail_scroll);
 		productDetailPicRl=(RelativeLayout) findViewById(R.id.product_detail_pic);
 		
 		// The banner area is made square, screenWidth by screenWidth pixels.
 		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(screenWidth, screenWidth);
 		productDetailPicRl.setLayoutParams(layoutParams);
        mPicViewPager = (ViewPager) findViewById(R.id.pic_viewpager);
       
        mPointLayout = (LinearLayout) findViewById(R.id.points);
       
        productNameTv = (TextView) findViewById(R.id.product_detail_name);
        productPriceTv = (TextView) findViewById(R.id.product_detail_price);
        picDescMetaLayout = (LinearLayout) findViewById(R.id.product_pic_descMeta);
        picDescMetaLayout = (LinearLayout) findViewById(R.id.product_pic_descMeta);

        exchangeProductBtn = (TextView) findViewById(R.id.product_detail_exchange_btn);
        titleLayout=(RelativeLayout) findViewById(R.id.product_title_rl);
        productTitleTv=(TextView) findViewById(R.id.product_title);
    }
    public void loadVipBonusPointFromServer(){
    	requestCallback=new RequestCallback(){
    		@Override
    		public void onSuccess(final String content) {
    			// Parsing runs inside the callback and stores the result in fields that the
    			// exchange button's click handler reads later.
    			parseVipBonusPointNumResponse(content);
    			runOnUiThread(new Runnable() {
    	            @Override
    	            public void run() {

    	            }
    	        });
    		}
    		@Override
    		public void onFail(String errorMessage) {
    			// On failure only a log line is written; vipBonusPoint keeps its earlier value,
    			// which is null on the first load, so a tap on the exchange button goes to login.
    			LogUtils.v("fail", "getVipBonusPoint fail.......");
    		}
    	
    	};
    	RemoteService.getInstance().invoke(this, "getVipBonusPoint", null,true, requestCallback);
    }
    /**
     * Sets vipBonusPoint and totalBonusPoints only when status is 0 and data holds an object;
     * returns false for empty content or null data. The caller here ignores the return value.
     */
    public boolean parseVipBonusPointNumResponse(String content) {
		if (!TextUtils.isEmpty(content)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(content);
				if (jsonObject.getInt("status") == 0) {
					// org.json returns the text "null" for a JSON null, so that string is checked
					// as well as a Java null.
					if (jsonObject.getString("data")!=null&&!jsonObject.getString("data").equals("null")) {
						vipBonusPoint=JSON.parseObject(jsonObject.getString("data"), VipBonusPoint.class);
						totalBonusPoints=vipBonusPoint.getSurplusscore();
						return true;
					}
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}
  
    public void getMetricsWidth() {
    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        
        float density=outMetrics.density;
        // Subtracts 47 dp, converted to pixels, from the display height; at density 3.0 that
        // removes 141 px.
        screenHeight = outMetrics.heightPixels-(int)(47*density);
    }
    public void initProductInfoUi() {
    	if(productDetail!=null){
    		//详情页顶部图片
    		setProductDetailBannerUi();
    		setProductDetailInfoUi();
    	}
    }


    public void setProductDetailBannerUi() {
		picPathList=productDetail.getPicPathList();	
		if(picPathList!=null&&picPathList.size()>0){
		        // Pads short lists by appending the list to itself: one path becomes 2 and then 4
		        // entries, and two paths become 4. Lists of three or more entries are left as they
		        // are.
		        if(picPathList.size()==1){
		        	picPathList.addAll(picPathList);
		        	picPathList.addAll(picPathList);
		        }else if(picPathList.size()==2){
		        	picPathList.addAll(picPathList);
		        }
		        int len = picPathList.size();
		        for(int i=0;i<len;i++){
		        	ImageView imageView=new ImageView(this);
		        	// Each banner image is a square screenWidth pixels on a side, matching the
		        	// container set in initView.
		        	android.widget.LinearLayout.LayoutParams layoutParam=new LinearLayout.LayoutParams(screenWidth,screenWidth);
		        	imageView.setLayoutParams(layoutParam);
		        	imageView.setAdjustViewBounds(true); 
		        	baseImageLoader.displayImage("http://cdn.shop.example/" + picPathList.get(i), imageView);
		        	
		        	imageView.setScaleType(ScaleType.FIT_XY);
		        	previewPicList.add(imageView);
		        	View view=new View(this);
		 			// Adds one 15 by 15 px dot with a 25 px left margin per image. A dot starts
		 			// disabled, and the enabled dot marks the current page.
		 			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(15, 15);
		 			params.leftMargin=25;
		 			view.setBackgroundResource(R.drawable.point_background);
		 			view.setLayoutParams(params);
		 			view.setEnabled(false);
		 			
		 			mPointLayout.addView(view);
		        }
		        bannerListener=new BannerListener();
		        mPicViewPager.setOnPageChangeListener(bannerListener);
		        // Picks a start position near the middle of the int range that is an exact
		        // multiple of the list size, so position % size is 0 and matches dot 0. For
		        // example, with 4 images, 1073741823 % 4 is 3, so the index is 1073741820.
		        int index=Integer.MAX_VALUE/2-((Integer.MAX_VALUE/2)%(picPathList.size()));
		        mPicViewPager.setCurrentItem(index);
		        mPointLayout.getChildAt(pointIndex).setEnabled(true);
        
		}
	}
    public void setProductDetailInfoUi() {
    	if(productDetail!=null){
			
			productNameTv.setText(productDetail.getProductName());
			// A discount price of 0 shows points only, and a positive one shows cash plus points;
			// a negative value leaves the price text unchanged.
			if(productDetail.getDiscountPrice()==0){
				productPriceTv.setText(productDetail.getActNeedScore()+"积分");
			}else if(productDetail.getDiscountPrice()>0){
				productPriceTv.setText("￥ "+productDetail.getDiscountPrice()+" + "+productDetail.getActNeedScore()+"积分");
			}
	}

	}
    public void setAdapter(){
    	// When no images were added, no adapter is set and the pager stays empty.
    	if(previewPicList!=null&&previewPicList.size()>0){
	    	 mAdapter=new BannerAdapter(previewPicList);
	       	 mPicViewPager.setOffscreenPageLimit(1);
	      	 mPicViewPager.setAdapter(mAdapter);
    	}
    }
    // 立即兑换
    public void initExchangeBtnUi() {
    	exchangeProductBtn.setBackgroundResource(R.color.golden);
		exchangeProductBtn.setText("立即兑换");
	
    }

    public void initProductPicDescMetaUi() {
    	if(productDetail!=null&&productDetail.getPicDescMetaList()!=null){
    		List<ProductPicDescMeta>  picDescMetasList = productDetail.getPicDescMetaList();
			PicDescMetaComparator comparator=new PicDescMetaComparator();
			// Sorts the product's list in place, then stacks one image per entry in the sorted
			// order inside the description layout.
			Collections.sort(picDescMetasList, comparator);
			for(int i=0;i<picDescMetasList.size();i++){
				ImageView picDescMetaIv = new ImageView(this);
				picDescMetaIv.setScaleType(ScaleType.FIT_XY);
				picDescMetaIv.setAdjustViewBounds(true); 
				baseImageLoader.displayImage("http://cdn.shop.example/" + picDescMetasList.get(i).getImageDestPath(), picDescMetaIv);
				picDescMetaLayout.addView(picDescMetaIv);
			}
    	}
    }
    public void  initEvent(){
    	
    	backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the screen was opened with from set to "startup", AppActivity is started
				// before this screen finishes.
				if (from!=null&&from.equals("startup")) {
					Intent intent=new Intent(BonusPointProductDetailActivity.this,AppActivity.class);
					startActivity(intent);
				}			
			  finish();
			}
		});
    	//分享
    	shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

		         showShare();
			}
		});
    	exchangeProductBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null vipBonusPoint means the points have not loaded or could not be fetched,
				// so the user is sent to the login screen with from set to "login".
				if (vipBonusPoint==null) {
					Intent intent=new Intent(BonusPointProductDetailActivity.this,WXEntryActivity.class);
					intent.putExtra("from", "login");
					startActivity(intent);
				}else if(productDetail!=null){ 
					// The exchange is blocked only when the remaining points are strictly lower
					// than the points needed. For example, 80 against 100 shows the toast, while
					// exactly 100 goes on to the order screen.
					if(vipBonusPoint!=null&&vipBonusPoint.getSurplusscore()<productDetail.getActNeedScore()){
						Toast.makeText(BonusPointProductDetailActivity.this, "您的积分不足！", Toast.LENGTH_LONG).show();
					}else{
						exchangeProduct();
					}
				}
			}
		});

    }
    public void exchangeProduct() {

		// Starts the order screen for a quantity of 1, passing the list price, the discount price
		// as the cash amount, the points needed, the member's total points and the stock.
		Intent bonusPointOrderItent=new Intent(BonusPointProductDetailActivity.this, BonusPointExchangeOrderActivity.class);
		bonusPointOrderItent.putExtra("exchangeProduct", productDetail);
		bonusPointOrderItent.putExtra("totalAmount",1);
		bonusPointOrderItent.putExtra("totalPrice", productDetail.getPrice());
		bonusPointOrderItent.putExtra("totalMoney", productDetail.getDiscountPrice());
		bonusPointOrderItent.putExtra("needBonusPoint", productDetail.getActNeedScore());
		bonusPointOrderItent.putExtra("totalBonusPoint", totalBonusPoints);
		bonusPointOrderItent.putExtra("stockAmount",productDetail.getStockAmount());
		startActivity(bonusPointOrderItent);
    }

	private void initListeners() {
		ViewTreeObserver vto = mPicViewPager.getViewTreeObserver();
	    // getHeight returns 0 before layout, so the banner height is read in the first global
	    // layout callback. The scroll listener is attached only then, so onScrollChanged always
	    // has a measured height. The callback removes itself so that it runs once.
	    vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
	  	    @Override
	  	    public void onGlobalLayout() {
	  	         titleLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	  	         height = mPicViewPager.getHeight();
	  	         productDetailScroll.setScrollViewListener(BonusPointProductDetailActivity.this);
	  	    }
	    });

	}

	@Override
	public void onScrollChanged(GradationScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// At or above the top, the title background is fully transparent.
		if (y <= 0) {   
			productTitleTv.setBackgroundColor(Color.argb(0, 255, 255, 255));
        } else if (y > 0 && y <= height) { //滑动距离小于banner图的高度时，设置背景和字体颜色颜色透明度渐变  
           // The alpha grows linearly from 0 to 250 across the banner height. For example, with a
           // height of 1080 and y of 540, the scale is 0.5 and the alpha is 125 for both the text
           // and the background.
           float scale = (float) y / height;  
           float alpha = (250 * scale);    
           productTitleTv.setTextColor(Color.argb((int) alpha, 82,82,82));  
           productTitleTv.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));  
        } else {    //滑动到banner下面设置普通颜色  
        	// Past the banner, the background stays at alpha 250 and the title shows the product's
        	// short name. The text color is changed only inside the fade band.
        	productTitleTv.setBackgroundColor(Color.argb(250, 255, 255, 255));
        	if (productDetail!=null) {
        		productTitleTv.setText(productDetail.getShortName());
			}
        }
	}
	
	private void showShare() {
		// The share dialog is built only when a product is present. It uses the product name as
		// the title, the short name as the text, the preview image, and a product page address
		// built from the product id.
		if (productDetail!=null) {
			OnekeyShare oks = new OnekeyShare();
			 oks.disableSSOWhenAuthorize(); 
			 oks.setTitle(productDetail.getProductName());
			 oks.setText(productDetail.getShortName());
			 oks.setImageUrl("http://cdn.shop.example/"+productDetail.getPreviewPicUrl());
			 oks.setUrl("http://weixin.shop.example/wxpage?state=9&pid="+productDetail.getProductId());
			 oks.show(this);
		}
		 // getZhugeData returns null when there is no product or the JSON build fails, so the
		 // share event is tracked only with product data.
		 if (getZhugeData()!=null) {
			ZhugeSDK.getInstance().track(getApplicationContext(), "分享商品详情", getZhugeData()); 
		}
	}
	private JSONObject getZhugeData() {
		BonusPointExchangeProduct productDetail=this.productDetail;
		
		try {
			if (productDetail!=null) {
				// Starts from the product's discount price and name; a selected spec, when set,
				// replaces both.
				double price=this.productDetail.getDiscountPrice();
				String productName=this.productDetail.getProductName();
				if (selectSpecsDetail!=null) {
					price=selectSpecsDetail.getDiscountPrice();
					productName=selectSpecsDetail.getProductName();
				}
				JSONObject productDetailObject=new JSONObject();
				// Sets the page-source label only for the three from values matched below; any
				// other value, or null, leaves it unset.
				if (from!=null&&from.equals("specProduct")) {
					productDetailObject.put("页面来源", "特卖");
				}else if(from!=null&&from.equals("topicProduct")){
					productDetailObject.put("页面来源", "专题");
				}else if(from!=null&&from.equals("categroyList")){
					productDetailObject.put("页面来源", "列表页");
				}
				
				// Puts the price into one of five buckets whose lower bounds are inclusive. For
				// example, 120.0 falls in 100~150, 50.0 falls in 50~100, and 0 falls in the lowest
				// bucket.
				if (price < 50.0) {
					productDetailObject.put("商品价格", "50以下");
				} else if(50.0<=price&&price < 100.0){
					productDetailObject.put("商品价格", "50~100");
				}else if(100.0<=price&&price < 150.0){
					productDetailObject.put("商品价格", "100~150");
				}else if(150.0<=price&&price < 200.0){
					productDetailObject.put("商品价格", "150~200");
				}else{
					productDetailObject.put("商品价格", "200以上");
				}
				productDetailObject.put("商品名称", productName);
				productDetailObject.put("商品品类", this.productDetail.getCategoryId());
				
				return productDetailObject;
			}
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
	}
	class BannerListener implements OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			
			// Maps the very large pager position back to a dot index with the image count. For
			// example, 1073741821 % 4 gives 1. The new dot is enabled, the old one is disabled,
			// and the new index is remembered.
			int newPosition=position%previewPicList.size();
			mPointLayout.getChildAt(newPosition).setEnabled(true);
			mPointLayout.getChildAt(pointIndex).setEnabled(false);
			pointIndex=newPosition;
		}
		
	}
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // SDK初始化
	        ZhugeSDK.getInstance().init(getApplicationContext());
	        
	    }
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // SDK退出
	    ZhugeSDK.getInstance().flush(getApplicationContext());
	}
	    @Override
	    public boolean dispatchKeyEvent(KeyEvent event) {
	        if (event.getAction() == KeyEvent.ACTION_DOWN) {
	            switch (event.getKeyCode()){
	                case KeyEvent.KEYCODE_BACK:
	                	// As with the on-screen back button, a back press on a screen opened from
	                	// startup opens AppActivity and finishes. The event is still passed to the
	                	// superclass afterwards.
	                	if (from!=null&&from.equals("startup")) {
							Intent intent=new Intent(BonusPointProductDetailActivity.this,AppActivity.class);
							startActivity(intent);
							finish();
						}	
	                    break;
	            }
	        }
	        super.dispatchKeyEvent(event);
	     return false;
	    }
	    public void openLoading() {
	    	// Shows a shared loading dialog with spinner type 2.
	    	loadingDialog = LoadingDialog.getInstance(this);
			loadingDialog.setMessage("loading...");
			loadingDialog.setSpinnerType(2);
			loadingDialog.show();
		}
		public void closeLoading() {
			// Needs openLoading to have run first, since loadingDialog is only assigned there.
			loadingDialog.dismiss();
		}

}
