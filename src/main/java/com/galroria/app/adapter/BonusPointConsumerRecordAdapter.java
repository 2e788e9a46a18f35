/*
 * Inflates rows for a list of String records. Each row layout has a product-exchange section and a
 * coupon-exchange section. getView only builds a fresh row and caches its thirteen child views in
 * a ViewHolder set as the row's tag; no text, image or visibility is taken from the record. A
 * recycled row is returned exactly as it is. The list therefore decides only how many rows appear,
 * and every row shows its layout's own content.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import java.util.List;

/**
 * Items are plain strings; getCount and getItem read the list given to the constructor instead of
 * ArrayAdapter's storage.
 */
public class BonusPointConsumerRecordAdapter extends ArrayAdapter<String> {

    private Context recordContext;
    private int resourceId;
    private List<String> bonusPointConsumerRecordDatas;
    private ListView bonusPointConsumerRecordListView;
    private View.OnClickListener callbackEvent;
    
    /**
     * Scratch fields for the product-exchange section. initView writes them and getView copies
     * them into the new row's holder.
     */
    private LinearLayout exchangeBuyProductLl;
    private ImageView exchangeProductPicIv;
    private TextView exchangeTimeTv;
    private TextView exchangeProductNameTv;
    private TextView exchangeProuctSpecsTv;
    private TextView bonusPointNumMoneyTv;
    /**
     * Scratch fields for the coupon-exchange section, handled the same way.
     */
    private LinearLayout exchangeCouponLl;
    private ImageView exchangeCouponPicIv;
    private TextView exchangeCouponMoneyTv;
    private TextView exchangeCouponTimeTv;
    private TextView exchangeCouponDescTv;
    private TextView exchageCouponUseTimeTv;
    private TextView bonusPointNumTv;

    public BonusPointConsumerRecordAdapter(Context context, int resource, List<String> objects,
            ListView bonusPointConsumerRecordListView) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.bonusPointConsumerRecordDatas = objects;
        this.recordContext = context;
        this.bonusPointConsumerRecordListView = bonusPointConsumerRecordListView;
    }

    @Override
    public int getCount() {
        return bonusPointConsumerRecordDatas.size();
    }

    @Override
    public String getItem(int position) {
        // Positions at or past the end give null; with 4 records, getItem(4) is null.
        return position < getCount() ? bonusPointConsumerRecordDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The position argument is not read, so every row comes out the same whichever record it
     * stands for.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // A fresh row is inflated from resourceId with no parent. initView fills the scratch
        // fields, and all thirteen are copied into the holder before it is attached as the tag.
        if(convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(recordContext).inflate(resourceId, null);
            
            initView(convertView);
            
            viewHolder.exchangeBuyProductLl = exchangeBuyProductLl;
            viewHolder.exchangeProductPicIv = exchangeProductPicIv;
            viewHolder.exchangeTimeTv = exchangeTimeTv;
            viewHolder.exchangeProductNameTv = exchangeProductNameTv;
            viewHolder.exchangeProuctSpecsTv = exchangeProuctSpecsTv;
            viewHolder.bonusPointNumMoneyTv = bonusPointNumMoneyTv;
            
            viewHolder.exchangeCouponLl = exchangeCouponLl;
            viewHolder.exchangeCouponPicIv = exchangeCouponPicIv;
            viewHolder.exchangeCouponMoneyTv = exchangeCouponMoneyTv;
            viewHolder.exchangeCouponTimeTv = exchangeCouponTimeTv;
            viewHolder.exchangeCouponDescTv = exchangeCouponDescTv;
            viewHolder.exchageCouponUseTimeTv = exchageCouponUseTimeTv;
            viewHolder.bonusPointNumTv = bonusPointNumTv;
            
            // With the holder attached as the tag, later binding code can reach these views from a
            // recycled row without searching the layout again.
            convertView.setTag(viewHolder);
        } else {
            ViewHolder tag = (ViewHolder) convertView.getTag();
        }
        
        return convertView;
    }

    public void setCallbackEvent(View.OnClickListener onClickListener) {
        callbackEvent = onClickListener;
    }

    /**
     * Each call overwrites all thirteen scratch fields with the views of the given row: first the
     * product section (container, picture, time, name, specs, points/money), then the coupon
     * section (container, picture, amount, time, description, use time, points).
     */
    public void initView(View view) {
        exchangeBuyProductLl = (LinearLayout) view.findViewById(R.id.bonus_point_exchange_buy_product);
        exchangeProductPicIv = (ImageView) view.findViewById(R.id.exchange_buy_product_pic);
        exchangeTimeTv = (TextView) view.findViewById(R.id.exchange_time);
        exchangeProductNameTv = (TextView) view.findViewById(R.id.exchange_product_name);
        exchangeProuctSpecsTv = (TextView) view.findViewById(R.id.exchange_product_specs);
        bonusPointNumMoneyTv = (TextView) view.findViewById(R.id.bonus_point_num_money);
        
        exchangeCouponLl = (LinearLayout) view.findViewById(R.id.bonus_point_exchange_coupon);
        exchangeCouponPicIv = (ImageView) view.findViewById(R.id.exchange_coupon_pic);
        exchangeCouponMoneyTv = (TextView) view.findViewById(R.id.exchange_coupon_money);
        exchangeCouponTimeTv = (TextView) view.findViewById(R.id.coupon_exchange_time);
        exchangeCouponDescTv = (TextView) view.findViewById(R.id.exchange_coupon_desc);
        exchageCouponUseTimeTv = (TextView) view.findViewById(R.id.exchange_coupon_use_time);
        bonusPointNumTv = (TextView) view.findViewById(R.id.bonus_point_num);
    }

    public void initEvent() {
        
    }

    /**
     * Mirrors the scratch fields one for one. Its private fields are still reachable from the
     * enclosing adapter because it is a nested class.
     */
    class ViewHolder {
        private LinearLayout exchangeBuyProductLl;
        private ImageView exchangeProductPicIv;
        private TextView exchangeTimeTv;
        private TextView exchangeProductNameTv;
        private TextView exchangeProuctSpecsTv;
        private TextView bonusPointNumMoneyTv;
        
        private LinearLayout exchangeCouponLl;
        private ImageView exchangeCouponPicIv;
        private TextView exchangeCouponMoneyTv;
        private TextView exchangeCouponTimeTv;
        private TextView exchangeCouponDescTv;
        private TextView exchageCouponUseTimeTv;
        private TextView bonusPointNumTv;
    }
}
