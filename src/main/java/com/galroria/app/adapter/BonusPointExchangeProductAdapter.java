/*
 * Binds bonus-point exchange products to list rows. Each row shows a picture, a short name, a full
 * name, the points needed and a struck-through regular price. Its buy button image reflects
 * whether the member's remaining points exceed that requirement. A row is inflated only when no
 * recycled view arrives; initView fills adapter fields, those are copied into a ViewHolder kept in
 * the view tag, and callbackEvent is attached to the button and the picture. Because that listener
 * is captured at inflation, setCallbackEvent must be called before the list builds its first rows.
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
import android.widget.ListView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.entity.BonusPointExchangeProduct;
import com.galroria.app.entity.VipBonusPoint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BonusPointExchangeProductAdapter extends ArrayAdapter<BonusPointExchangeProduct> {
	private int resourceId;
	/**
	 * The same list is given to super, and getCount and getItem read it directly.
	 */
	private List<BonusPointExchangeProduct> exchangeBuyProductDatas;
	private ListView exchangeBuyProductListView;
	private Context couponContext;
	
    private ImageLoader baseImageLoader = ImageLoader.getInstance();   //图片加载第三方框架,采用单例模式
    
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
    	.showStubImage(R.drawable.common_icon_default_pic) //设置图片下载期间显示的图片
    	.showImageForEmptyUri(R.drawable.common_icon_default_pic)//设置图片Uri为空或是错误的时候显示的图片
    	.cacheInMemory(true)//设置下载的图片是否缓存在内存中
    	.cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
    	.build();
    
    private OnClickListener callbackEvent;
    
    /**
     * When this is null, every button is gray and its position tag is not updated.
     */
    private VipBonusPoint vipBonusPoint;
    
    public BonusPointExchangeProductAdapter(Context context, int resource,
			List< BonusPointExchangeProduct > objects, ListView exchangeBuyProductListView, VipBonusPoint vipBonusPoint) {
		super(context, resource, objects);
		resourceId = resource;
		exchangeBuyProductDatas = objects;
		couponContext = context;
		this.exchangeBuyProductListView = exchangeBuyProductListView;
		this.vipBonusPoint = vipBonusPoint;
	}
    
    @Override
 	public int getCount() {
 		return exchangeBuyProductDatas.size();
 	}
    
 	/**
 	 * Returns null past the end rather than throwing; a negative position still reaches List.get.
 	 */
 	public BonusPointExchangeProduct getItem( int position ) {
 		return position < getCount() ? exchangeBuyProductDatas.get(position) : null;
 	}

 	public long getItemId( int position ) {
 		return position;
 	}
 	
    @Override
 	public View getView( int position, View cacheView, ViewGroup parent ) {
 		ViewHolder holder = null;
 		if ( cacheView == null ) {                
 			holder = new ViewHolder();
 			// Inflated with no parent, so the root's XML layout params are not applied.
 			cacheView = LayoutInflater.from(couponContext).inflate(resourceId, null);
 			// The widget fields filled here belong to the latest inflated row only and are copied
 			// into the holder at once.
 			initView(cacheView);
 			holder.exchangeBuyProductPicIv = exchangeBuyProductPicIv;
 			holder.exchangeBuyProductShortNameTv = exchangeBuyProductShortNameTv;
 			holder.exchangeBuyProductNameTv = exchangeBuyProductNameTv;
 			holder.bonusPointNumMoneyTv = bonusPointNumMoneyTv;
 			holder.exchangeProductBtn = exchangeProductBtn;
 			holder.exchangeProductSaleOutIv = exchangeProductSaleOutIv;
 			holder.exchangeProductPriceTv = exchangeProductPriceTv;
 			cacheView.setTag( holder );
 			// Captures the current callbackEvent; a reused row keeps this listener even if a new
 			// one is set later.
 			initEvent();
 		} else {
 			holder = ( ViewHolder ) cacheView.getTag();
 		}
 		BonusPointExchangeProduct ac = getItem(position);
 		if (ac != null) {
 			
 			//用异步加载加载图片
 			String touxiangUri = "http://cdn.example/" + ac.getPreviewPicUrl();
 			baseImageLoader.displayImage(touxiangUri, holder.exchangeBuyProductPicIv);
 			holder.exchangeBuyProductShortNameTv.setText(ac.getShortName());
 			holder.exchangeBuyProductNameTv.setText(ac.getProductName());
 			// Only the points cost is shown here, with no cash part.
 			holder.bonusPointNumMoneyTv.setText(ac.getActNeedScore() + "积分");
 			// The price is concatenated without an int cast, so it keeps whatever decimal form the
 			// value prints with.
 			holder.exchangeProductPriceTv.setText("平日价格: ￥" + ac.getPrice());
 			holder.exchangeProductPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //设置Text为中横线文本
 			holder.exchangeProductSaleOutIv.setVisibility(View.VISIBLE);
 			
 		}
 		if (vipBonusPoint != null) {
 			// The comparison is strict: a balance of exactly the needed points shows gray, and one
 			// point more shows red.
 			if (ac.getActNeedScore() < vipBonusPoint.getSurplusscore()) {
 	 			holder.exchangeProductBtn.setImageResource(R.drawable.icon_bonus_point_exchange_buy_btn_red);
 	 			// The row position is stored so a click handler can read which product the button
 	 			// belongs to.
 	 			holder.exchangeProductBtn.setTag(position);
 	 			
 	 		} else {
 	 			holder.exchangeProductBtn.setImageResource(R.drawable.icon_bonus_point_exchange_buy_btn_gray);
 	 			holder.exchangeProductBtn.setTag(position);
 	 		}
 		} else {
 			holder.exchangeProductBtn.setImageResource(R.drawable.icon_bonus_point_exchange_buy_btn_gray);
 		}
 		
 		holder.exchangeProductSaleOutIv.setVisibility(View.GONE);
 		// The picture shares the listener, so it carries the position too.
 		holder.exchangeBuyProductPicIv.setTag(position);
 		return cacheView;
 	}
 	
 	//设置listView的item响应事件
    public void setCallbackEvent(OnClickListener  callbackEvent) {
    	this.callbackEvent = callbackEvent;
    }
    
    private ImageView exchangeBuyProductPicIv;
    private TextView exchangeBuyProductShortNameTv;
    private TextView exchangeBuyProductNameTv;
    private TextView bonusPointNumMoneyTv;
    private ImageView exchangeProductBtn;
    private ImageView exchangeProductSaleOutIv;
    private TextView exchangeProductPriceTv;
   
    public void initView(View convertView) {
    	exchangeBuyProductPicIv = (ImageView) convertView.findViewById(R.id.exchange_product_pic);
    	exchangeBuyProductShortNameTv = (TextView) convertView.findViewById(R.id.exchange_buy_product_short_name);
    	exchangeBuyProductNameTv = (TextView) convertView.findViewById(R.id.exchange_buy_product_name);
    	bonusPointNumMoneyTv = (TextView) convertView.findViewById(R.id.bonus_point_num_money);
    	exchangeProductBtn = (ImageView) convertView.findViewById(R.id.exchange_product_btn);
    	exchangeProductSaleOutIv = (ImageView) convertView.findViewById(R.id.exchange_buy_product_sale_out);
    	exchangeProductPriceTv = (TextView) convertView.findViewById(R.id.bonus_point_product_price);
    }
    
    public void initEvent() {
    	exchangeProductBtn.setOnClickListener(callbackEvent);
    	exchangeBuyProductPicIv.setOnClickListener(callbackEvent);
    }
    
 	/**
 	 * Caches a row's widgets so recycled rows skip the lookups.
 	 */
 	class ViewHolder {
 		private TextView bonusPointNumMoneyTv;
 		private TextView exchangeBuyProductNameTv;
 		private ImageView exchangeBuyProductPicIv;
 		private TextView exchangeBuyProductShortNameTv;
 		private ImageView exchangeProductBtn;
 		private TextView exchangeProductPriceTv;
 		private ImageView exchangeProductSaleOutIv;
 	}
}
