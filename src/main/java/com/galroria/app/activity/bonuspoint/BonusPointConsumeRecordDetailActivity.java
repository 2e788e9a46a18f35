/*
 * Shows the result of one bonus-point exchange, either a coupon or a product, chosen by the "from"
 * extra. initData reads the extras, and a coupon or product passed in the intent is drawn at once
 * by setConsumerDetailUi. An order id with no product sends a getOrderDetail request, and the
 * first line of that order is turned into a BonusPointExchangeProduct. The request's callback
 * posts LOAD_DETAIL_COMPLETE to the main-thread handler, which redraws from the same fields. The
 * navigation buttons each start another screen and close this one, and a first start also
 * subtracts a coupon's score from the cached balance.
 */
package com.galroria.app.activity.bonuspoint;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.AppActivity;
import com.galroria.app.activity.BaseActivity;
import com.galroria.app.activity.mycenter.CouponActivity;
import com.galroria.app.activity.order.OrderDetailActivity;
import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.entity.BonusPointCoupon;
import com.galroria.app.entity.BonusPointExchangeProduct;
import com.galroria.app.entity.Order;
import com.galroria.app.entity.OrderProduct;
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

public class BonusPointConsumeRecordDetailActivity extends BaseActivity {
	
	private ImageView recordDetailBackBtn;  
	
	private TextView exchangeDescTv;
	
	private LinearLayout exchangeProductLl;
	private ImageView exchangeProductPicIv;
	private TextView exchangeProductNameTv;
	private TextView exchangeProductSpecsTv;
	private TextView bonusPointNumMoneyTv; 
	
	private LinearLayout exchangeCouponLl;
	private TextView exchangeCouponMoneyTv;
	private TextView exchangeCoupondesc;
	private TextView exchangeCouponUseTimeTv;
	
	private TextView bonusPointNumTv;
	private ImageButton goHomeBtn;
	private ImageButton goLogisticsBtn;
	private ImageButton goCouponBtn;
	
	/**
	 * Set from the intent for a coupon exchange. For a product it comes from the intent or from
	 * the fetched order. setConsumerDetailUi leaves the texts alone while the chosen object is
	 * null.
	 */
	private BonusPointCoupon bonusPointCoupon = null; 
	private BonusPointExchangeProduct bonusPointExchangeProduct = null;
	
	private String orderId = null;
	/**
	 * Only "exchangeCoupon" or "exchangeProduct" selects a block. With any other value neither
	 * block changes, and neither do the coupon and logistics buttons, so they keep their layout
	 * state.
	 */
	private String from = null;
	
	private ImageLoader baseImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.common_icon_default_pic)
	.showImageForEmptyUri(R.drawable.common_icon_default_pic)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();

	 private RequestCallback requestCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, so this comes ahead of
		// inflating the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bonus_point_consumer_record_detail);
		
		initView();
		initData();
		initEvent();
		if (savedInstanceState == null) {
			updateBonusPointNum();
		}
	}
	
	public void initView() {
		
		recordDetailBackBtn = (ImageView)findViewById(R.id.record_detail_back_btn);
		
		exchangeDescTv =(TextView)findViewById(R.id.exchange_desc);
		
		exchangeProductLl =(LinearLayout)findViewById(R.id.bonus_point_exchange_buy_product);
		exchangeProductPicIv =(ImageView)findViewById(R.id.exchange_product_pic);
		exchangeProductNameTv =(TextView)findViewById(R.id.exchange_product_name);
		exchangeProductSpecsTv =(TextView)findViewById(R.id.exchange_product_specs);
		bonusPointNumMoneyTv =(TextView)findViewById(R.id.bonus_point_num_money);
		
		exchangeCouponLl =(LinearLayout)findViewById(R.id.bonus_point_exchange_coupon);
		exchangeCouponMoneyTv =(TextView)findViewById(R.id.exchange_coupon_money);
		exchangeCoupondesc =(TextView)findViewById(R.id.exchange_coupon_desc);
		exchangeCouponUseTimeTv =(TextView)findViewById(R.id.exchange_coupon_use_time);
		
		bonusPointNumTv =(TextView)findViewById(R.id.bonus_point_num);
		goHomeBtn =(ImageButton)findViewById(R.id.go_home);
		goLogisticsBtn =(ImageButton)findViewById(R.id.go_logistics);
		goCouponBtn =(ImageButton)findViewById(R.id.go_coupon);
	}
	
	public void initData() {
		from = getIntent().getStringExtra("from");
		orderId = getIntent().getStringExtra("orderId");
	    if (from.equals("exchangeCoupon")) {
	    	bonusPointCoupon =( BonusPointCoupon)getIntent().getSerializableExtra("bonusPointCoupon");
	    	setConsumerDetailUi();
	    }
	    if (from.equals("exchangeProduct")) {
	    	bonusPointExchangeProduct =( BonusPointExchangeProduct)getIntent().getSerializableExtra("exchangeProduct");
	    	setConsumerDetailUi();
	    }
	    // The order is fetched only when the intent carried no product. This also happens on the
	    // coupon path whenever an order id is present, but the redraw still follows the coupon
	    // branch because setConsumerDetailUi keys on from.
	    if (orderId != null && !orderId.equals("") && bonusPointExchangeProduct == null) {
	    	getOrderDetailProductByOrderId(orderId);
	    }
	}
	
	/**
	 * Sends one getOrderDetail request for the order id. The result is not returned; it lands in
	 * bonusPointExchangeProduct, and the screen is redrawn only when parsing reports success. A
	 * failure is only logged, so whatever initData already drew stays.
	 */
	public void getOrderDetailProductByOrderId(String orderId) {
		requestCallback = new RequestCallback() {
			
			@Override
			public void onSuccess(String content) {
				boolean result =  parseGetOrderDetailRespone(content);
				if(result){
					// Parsing fills the product field before this posts, so the handler reads a
					// complete object. The message is then handled on the main thread, where views
					// may be updated.
					runOnUiThread(new Runnable() {	
						@Override
						public void run() {  
							Message msg = new Message();
							msg.what = LOAD_DETAIL_COMPLETE;
							handler.sendMessage(msg);	
						}
					});
				}
			}
			
			@Override
			public void onFail(String errorMessage) {
				LogUtils.v("fail","getOrderDetail....");
			}
		};

		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		RequestParameter rq = new RequestParameter("orderId", orderId);
		parameters.add(rq);
		RemoteService.getInstance().invoke(this, "getOrderDetail", parameters, true, requestCallback);
	}
	
	/**
	 * Returns false for an empty body or a status other than 0. It returns true otherwise,
	 * including an empty data field, an empty array or a JSONException caught below, and in those
	 * cases the product field is left as it was. Only the first order and its first detail line
	 * are used.
	 */
	public boolean parseGetOrderDetailRespone(String response){
		boolean result=true;
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 0) {
					if (jsonObject.getString("data") != null
							&& !jsonObject.getString("data").equals("")) {
						JSONArray orderJsonArray = jsonObject.getJSONArray("data");
						//订单详情
						if(orderJsonArray.length() > 0) {
							Order order = JSON.parseObject(orderJsonArray.getJSONObject(0)
									.toString(), Order.class);
							OrderProduct orderProduct = order.getOrderDetailList().get(0); 
							orderProductCastBonusPointExchangeProduct(orderProduct,order.getUseScore(),order.getTotalMoney());
						}
					}
				}else{
					result=false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			result=false;
		}
		return result;
	}
	
	/**
	 * Builds the display object from one order line: the order's total money becomes the discount
	 * price and its used score becomes the points needed. For example, useScore 500 and totalMoney
	 * 12.5 later show as "500积分+12.5元".
	 */
	public void orderProductCastBonusPointExchangeProduct(OrderProduct orderProduct,int useScore,double totalMoney ) {
		bonusPointExchangeProduct = new BonusPointExchangeProduct();
		bonusPointExchangeProduct.setPreviewPicUrl(orderProduct.getPreviewPicUrl());
		bonusPointExchangeProduct.setProductName(orderProduct.getProductName());
		bonusPointExchangeProduct.setSpecsType(orderProduct.getSpecsType());
		bonusPointExchangeProduct.setSpecsValue(orderProduct.getSpecsValue());
		bonusPointExchangeProduct.setDiscountPrice(totalMoney);
		bonusPointExchangeProduct.setActNeedScore(useScore);
	}
	
    //设置界面
	private final static int LOAD_DETAIL_COMPLETE = 0x01;  
    /**
     * Created with no Looper argument while the activity is being constructed, so its messages run
     * on the thread that built the activity, where view updates are allowed.
     */
    private Handler handler = new Handler() {    
        @Override    
        public void handleMessage(Message msg) {    
            switch(msg.what) {      
            case LOAD_DETAIL_COMPLETE: 
            	setConsumerDetailUi();
                break;      
           }      
            super.handleMessage(msg);    
        }	
    };     

	/**
	 * Called from initData and again after a successful fetch. Each call sets visibilities again
	 * and overwrites the texts, so a repeat call just redraws from the current fields.
	 */
	public void setConsumerDetailUi() {
		if (from.equals("exchangeCoupon")) {
			exchangeProductLl.setVisibility(View.GONE);
			exchangeCouponLl.setVisibility(View.VISIBLE);
			if (bonusPointCoupon != null) {
				exchangeCouponMoneyTv.setText(bonusPointCoupon.getCouponMoney()+"元");
				exchangeCoupondesc.setText(bonusPointCoupon.getRemark());
				// The seven-day validity text is fixed here and is not read from the coupon.
				exchangeCouponUseTimeTv.setText("请在7天内使用");
				bonusPointNumTv.setText(bonusPointCoupon.getScore()+"积分");
				exchangeDescTv.setText("兑换优惠券有效期7天");
			}
			goCouponBtn.setVisibility(View.VISIBLE);
		}else if (from.equals("exchangeProduct")) {
			exchangeProductLl.setVisibility(View.VISIBLE);
			exchangeCouponLl.setVisibility(View.GONE);
			if (bonusPointExchangeProduct != null) {
				exchangeDescTv.setText("兑换的商品可以在订单列表中进行订单追踪");
				// The picture address is a fixed host prefix joined to the product's preview path.
				baseImageLoader.displayImage("http://images.example/" + bonusPointExchangeProduct.getPreviewPicUrl(),
						exchangeProductPicIv);
				exchangeProductNameTv.setText(bonusPointExchangeProduct.getProductName());
				exchangeProductSpecsTv.setText(bonusPointExchangeProduct.getSpecsType()+bonusPointExchangeProduct.getSpecsValue());
				// The money part appears only when it is positive. For example, 300 points with
				// 0.0 money shows "300积分", and with 9.9 money shows "300积分+9.9元".
				if (bonusPointExchangeProduct.getDiscountPrice() > 0) {
					bonusPointNumMoneyTv.setText(bonusPointExchangeProduct.getActNeedScore()+"积分+"+bonusPointExchangeProduct.getDiscountPrice()+"元");	
				}else {
					bonusPointNumMoneyTv.setText(bonusPointExchangeProduct.getActNeedScore()+"积分");	
				}
			}
			 goLogisticsBtn.setVisibility(View.VISIBLE);
		   }
	}
	
	/**
	 * Keeps the locally cached balance in step by subtracting the coupon's score: 1000 stored
	 * minus a 200-point coupon leaves 800. Each call subtracts again, so onCreate calls it only on
	 * a first start, not on a recreation or a redraw. A missing key counts as 0, so the stored
	 * value can go negative.
	 */
	public void updateBonusPointNum() {
		if (bonusPointCoupon != null) {
			int beforeBonusPointNum = PreferenceManager.getDefaultSharedPreferences(TalvalioApplication.getContext()).getInt("bonusPointNum", 0);
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(TalvalioApplication.getContext()).edit();
			edit.putInt("bonusPointNum", beforeBonusPointNum-bonusPointCoupon.getScore());
			edit.commit();
		}
	}
		
	/**
	 * Each navigation handler below, apart from back, starts its target screen and then finishes
	 * this one, so Back does not return here.
	 */
	public void initEvent() {
		
		recordDetailBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		goLogisticsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent logisticsIntent = new Intent(
						BonusPointConsumeRecordDetailActivity.this,
						OrderDetailActivity.class);
				// orderId is passed on exactly as it was read from the intent, so it is null if
				// the intent had none.
				logisticsIntent.putExtra("orderId", orderId);
				startActivity(logisticsIntent);
				finish();
			}
		});
		
		goHomeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent appIntent = new Intent(
						BonusPointConsumeRecordDetailActivity.this,
						AppActivity.class);
				startActivity(appIntent);
				finish();
			}
		});
		
		goCouponBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent couponIntent = new Intent(
						BonusPointConsumeRecordDetailActivity.this,
						CouponActivity.class);
				startActivity(couponIntent);
				finish();
			}
		});
	}
}
