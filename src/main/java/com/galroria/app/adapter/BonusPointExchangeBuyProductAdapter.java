/*
 * Binds bonus-point exchange products to grid cells. Each cell shows a picture, a name, a
 * struck-through regular price, a points-plus-cash price and the amount the points offset. Its buy
 * button is red or gray depending on whether the member's remaining points exceed the product's
 * requirement. getView inflates a cell only when no recycled view is given, lets initView fill the
 * adapter-level widget fields, copies them into a ViewHolder stored as the view tag, and then
 * attaches callbackEvent through initEvent. Recycled cells reuse the holder from their tag, so
 * setCallbackEvent has to be called before cells are built.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.custom.CustomGridView;
import com.galroria.app.entity.BonusPointExchangeProduct;
import com.galroria.app.entity.VipBonusPoint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BonusPointExchangeBuyProductAdapter extends ArrayAdapter<BonusPointExchangeProduct> {
	private int resourceId;
	/**
	 * The same list is handed to super, and getCount and getItem read this reference directly.
	 */
	private List<BonusPointExchangeProduct> exchangeProductDatas;
	private CustomGridView exchangeProductGridView;
	private Context exchangeProductContext;
	
    private ImageLoader baseImageLoader = ImageLoader.getInstance();   //图片加载第三方框架,采用单例模式
    
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
    	.showStubImage(R.drawable.common_icon_default_pic) //设置图片下载期间显示的图片
    	.showImageForEmptyUri(R.drawable.common_icon_default_pic)//设置图片Uri为空或是错误的时候显示的图片
    	.cacheInMemory(true)//设置下载的图片是否缓存在内存中
    	.cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
    	.build();
    
    //ListView Item 响应事件处理器
    private OnClickListener callbackEvent;
    
    /**
     * The member's points balance; when it is null, every buy button is drawn gray and its
     * position tag is left as it was.
     */
    private VipBonusPoint vipBonusPoint;
    
    public BonusPointExchangeBuyProductAdapter(Context context, int resource,
			List< BonusPointExchangeProduct > objects, CustomGridView exchangeProductGridView, VipBonusPoint vipBonusPoint) {
		super(context, resource, objects);
		resourceId = resource;
		exchangeProductDatas = objects;
		exchangeProductContext = context;
		this.exchangeProductGridView = exchangeProductGridView;
		this.vipBonusPoint = vipBonusPoint;
	}
    
    @Override
 	public int getCount() {
 		return exchangeProductDatas.size();
 	}
    
 	/**
 	 * Returns null for positions at or past the end instead of throwing; a negative position still
 	 * reaches List.get.
 	 */
 	public BonusPointExchangeProduct getItem( int position ) {
 		return position < getCount() ? exchangeProductDatas.get(position) : null;
 	}

 	public long getItemId( int position ) {
 		return position;
 	}
 	
    @Override
 	public View getView( int position, View cacheView, ViewGroup parent ) {
 		ViewHolder holder = null;
 		if ( cacheView == null ) {                
 			holder = new ViewHolder();
 			// Inflated without a parent, so layout params on the XML root are not applied.
 			cacheView = LayoutInflater.from(exchangeProductContext).inflate(resourceId, null);
 			// initView writes the found widgets into adapter fields that describe only the latest
 			// inflated cell, so they are copied into the holder straight away, before another cell
 			// is inflated.
 			initView(cacheView);
 			holder.exchangeProductPicIv = exchangeProductPicIv;
 			holder.exchangeProductNameTv = exchangeProductNameTv;
 			holder.exchangeProductBonusPointPriceTv = exchangeProductBonusPointPriceTv;
 			holder.exchangeProductCommonPriceTv = exchangeProductCommonPriceTv;
 			holder.exchangeProductFreePriceTv = exchangeProductFreePriceTv;
 			holder.exchangeProductBtn = exchangeProductBtn;
 			holder.exchangeProductSaleOutIv = exchangeProductSaleOutIv;
 			cacheView.setTag( holder );
 			// Attaches callbackEvent as it stands at this moment; this cell keeps that listener
 			// through every reuse, even if setCallbackEvent is called later.
 			initEvent();
 		} else {
 			holder = ( ViewHolder ) cacheView.getTag();
 		}
 		BonusPointExchangeProduct ac = getItem(position);
 		if (ac != null) {
 			
 			//用异步加载加载图片加载BonusPointExchangeProduct中对应的包装产品图片
 			String touxiangUri = "http://cdn.example/" + ac.getPreviewPicUrl();
 			baseImageLoader.displayImage(touxiangUri, holder.exchangeProductPicIv);
 			
 			holder.exchangeProductNameTv.setText(ac.getProductName());
 			holder.exchangeProductCommonPriceTv.setText("￥" + (int)ac.getPrice());
 			holder.exchangeProductCommonPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //设置Text为中横线文本
 			// Shows the points needed plus the cash part, with the int cast dropping any fraction:
 			// 200 points with a discount price of 30.5 reads 200积分+30元.
 			holder.exchangeProductBonusPointPriceTv.setText(ac.getActNeedScore() + "积分+" + (int)ac.getDiscountPrice() + "元");
 			// The amount the points cover is the regular price minus the discount price,
 			// truncated: 80.0 - 30.5 = 49.5 shows as 立抵49元.
 			int freePrice = (int) (ac.getPrice() - ac.getDiscountPrice());
 			holder.exchangeProductFreePriceTv.setText("立抵" + freePrice + "元");
 			
 		}
 		
 		//根据用户拥有的积分，显示出对于当前商品的可兑状态
 		if (vipBonusPoint != null) {
 			// The comparison is strict, so a balance equal to the requirement gives gray: needing
 			// 100 with a balance of 100 is gray, and a balance of 101 is red.
 			if (ac.getActNeedScore() < vipBonusPoint.getSurplusscore()) {
 	 			holder.exchangeProductBtn.setImageResource(R.drawable.icon_bonus_point_exchange_buy_btn_red);
 	 			// The tag carries the cell position, so a click handler can tell from the clicked
 	 			// view which product was chosen.
 	 			holder.exchangeProductBtn.setTag(position);
 	 			
 	 		} else {
 	 			holder.exchangeProductBtn.setImageResource(R.drawable.icon_bonus_point_exchange_buy_btn_gray);
 	 			holder.exchangeProductBtn.setTag(position);
 	 		}
 		} else {
 			holder.exchangeProductBtn.setImageResource(R.drawable.icon_bonus_point_exchange_buy_btn_gray);
 		}
 		
 		// The sold-out marker is hidden for every cell.
 		holder.exchangeProductSaleOutIv.setVisibility(View.GONE);
 		// The picture also gets the position because the same listener is attached to it.
 		holder.exchangeProductPicIv.setTag(position);
 		return cacheView;
 	}
 	
 	//设置listView的item响应事件
    public void setCallbackEvent(OnClickListener  callbackEvent) {
    	this.callbackEvent = callbackEvent;
    }
    
    private ImageView exchangeProductPicIv;
    private TextView exchangeProductNameTv;
    private TextView exchangeProductBonusPointPriceTv;
    private TextView exchangeProductCommonPriceTv;
    private TextView exchangeProductFreePriceTv;
    private ImageView exchangeProductBtn;
    private ImageView exchangeProductSaleOutIv;
    private TextView exchangeProductShortNameTv;
   
    //初始化组件
    public void initView(View convertView) {
    	exchangeProductPicIv = (ImageView) convertView.findViewById(R.id.exchange_buy_product_pic);
    	exchangeProductNameTv = (TextView) convertView.findViewById(R.id.exchange_product_name);
    	exchangeProductBonusPointPriceTv = (TextView) convertView.findViewById(R.id.exchange_product_bonus_point_price);
    	exchangeProductCommonPriceTv = (TextView) convertView.findViewById(R.id.exchange_product_common_price);
    	exchangeProductFreePriceTv = (TextView) convertView.findViewById(R.id.exchange_product_free_price);
    	exchangeProductBtn = (ImageView) convertView.findViewById(R.id.exchange_buy_product_btn);
    	exchangeProductSaleOutIv = (ImageView) convertView.findViewById(R.id.exchange_product_sale_out);
    }
    
    //事件初始化
    public void initEvent() {
    	exchangeProductBtn.setOnClickListener(callbackEvent);
    	exchangeProductPicIv.setOnClickListener(callbackEvent);
    }
    
 	/**
 	 * Caches one cell's widgets so recycled views skip findViewById.
 	 */
 	class ViewHolder {
 		private TextView exchangeProductBonusPointPriceTv;
 		private ImageView exchangeProductBtn;
 		private TextView exchangeProductCommonPriceTv;
 		private TextView exchangeProductFreePriceTv;
 		private TextView exchangeProductNameTv;
 		private ImageView exchangeProductPicIv;
 		private ImageView exchangeProductSaleOutIv;
 		private TextView exchangeProductShortNameTv;
 	}
}
