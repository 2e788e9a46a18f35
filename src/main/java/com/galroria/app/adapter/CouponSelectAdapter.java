/*
 * Lists coupons for picking one, and marks with a check image the entry whose id equals the id
 * given at construction. Rows are built in three steps: inflate, look the widgets up into adapter
 * fields with initView, then copy them into a ViewHolder kept as the row's tag. Each new row's
 * coupon layout gets the single click listener set through setCallbackEvent. Each bind also writes
 * the row position into that layout's tag, so the listener can tell which coupon was tapped.
 * setCallbackEvent must therefore be called before the list first asks for views.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.entity.Coupon;

import java.util.List;

public class CouponSelectAdapter extends BaseAdapter{
    //已生效正常状态
    private LinearLayout  couponLayout;
    //现金券
    private RelativeLayout couponCashLayout;
    //满减劵
    private RelativeLayout couponManjianLayout;
    //折扣券
    private RelativeLayout couponDisCountLayout;
    //优惠券金额
    private TextView couponMoneyTv;
    //满减劵满减金额数
    private TextView couponManjianTv;
    //满减优惠金额
    private TextView couponManjianMoneyTv;
    //优惠折扣
    private TextView couponDisCountTv;
    //使用时效
    private TextView couponUseTimeTv;

    private ImageView  couponSelectIv;


    private int resourceId;
    private List<Coupon> couponDatas;
    private Context couponContext;
    /**
     * Shared by every row. It is read at inflation time, so setting it later reaches only rows
     * inflated afterwards.
     */
    private View.OnClickListener callbackEvent;

    private String couponStatus;
    private ListView couponListView;
    /**
     * Compared with each coupon's getId through equals; when this is null, no row is marked.
     */
    private String selectCouponId;

    public CouponSelectAdapter(Context context, int viewResourceId,
    		List<Coupon> dataSource,ListView listview,String id) {
        resourceId = viewResourceId;
        couponDatas = dataSource;
        couponContext = context;
        couponListView = listview;
        selectCouponId = id;
    }

    @Override
    public int getCount() {
        // One row per entry in couponDatas, null entries included.
        return couponDatas.size();
    }

    @Override
    public Coupon getItem(int position) {
    	// Positions at or past the size give null rather than throwing.
    	return position < getCount() ? couponDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if(convertView == null) {
        	viewHolder = new ViewHolder();
        	convertView = LayoutInflater.from(couponContext).inflate(resourceId,null);
            initView(convertView);
            // initEvent reads couponLayout, which initView has just set for this row, so these two
            // calls must stay in this order.
            initEvent();

            //已生效正常状态
            viewHolder.couponLayout = couponLayout;
            //现金券
            viewHolder.couponCashLayout = couponCashLayout;
            //满减劵
            viewHolder.couponManjianLayout = couponManjianLayout;
            //折扣券
            viewHolder.couponDisCountLayout = couponDisCountLayout;
            //优惠券金额
            viewHolder.couponMoneyTv = couponMoneyTv;
            //满减劵满减金额数
            viewHolder.couponManjianTv = couponManjianTv;
            //满减优惠金额
            viewHolder.couponManjianMoneyTv = couponManjianMoneyTv;
            //优惠折扣
            viewHolder.couponDisCountTv = couponDisCountTv;
            //使用时效
            viewHolder.couponUseTimeTv = couponUseTimeTv;
            
            viewHolder.couponSelectIv = couponSelectIv;
            
            convertView.setTag(viewHolder);  
        }else{
        	  viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Every bind resets the background to the normal coupon drawable; this adapter has no used
        // or expired styling.
        viewHolder.couponLayout.setBackgroundResource(R.drawable.coupon_no_use_bg);
       final Coupon coupon = couponDatas.get(position);
        if(coupon !=  null) {
            int couponType = coupon.getCouponType();
            // Type 1 is cash and type 2 is discount; every other value is treated as
            // spend-threshold.
            if(couponType == 1) {
                //现金抵扣劵
                setLayoutVisitity(viewHolder);
                viewHolder.couponCashLayout.setVisibility(View.VISIBLE);
                viewHolder.couponMoneyTv.setText(""+coupon.getCouponMoney());
            }else if(couponType == 2) {
                //打折券
                setLayoutVisitity(viewHolder);
                // The discount is shown times 10.0, so a stored 0.5 reads "5.0".
                viewHolder.couponDisCountLayout.setVisibility(View.VISIBLE);
                //需要乘以10
                viewHolder.couponDisCountTv.setText(String.valueOf(coupon.getCouponDiscount()*10.0));
            }else{
                //满减劵
                setLayoutVisitity(viewHolder);
                viewHolder.couponManjianLayout.setVisibility(View.VISIBLE);
                // Unlike the coupon list, the threshold here is the plain string of
                // getUseMoneyLimit, with no prefix.
                viewHolder.couponManjianTv.setText(""+coupon.getUseMoneyLimit());
                viewHolder.couponManjianMoneyTv.setText(""+coupon.getCouponMoney());
            }
            // Only the part of the end time before the first "T" is shown.
            viewHolder.couponUseTimeTv.setText(" " + coupon.getEndTime().split("T")[0]);
            
            //给优惠券增加tag
            viewHolder.couponLayout.setTag(position);
           // The check image is shown or hidden on every bind, so a recycled row never keeps
           // another coupon's mark. getId must not be null.
           if(coupon.getId().equals(selectCouponId)) {
               viewHolder.couponSelectIv.setVisibility(View.VISIBLE);
           }else{
               viewHolder.couponSelectIv.setVisibility(View.GONE);
           }
        }
        return convertView;
    }

    public void setLayoutVisitity(ViewHolder vholder){
        vholder.couponCashLayout.setVisibility(View.GONE);
        vholder.couponManjianLayout.setVisibility(View.GONE);
        vholder.couponDisCountLayout.setVisibility(View.GONE);
    }
    
    /**
     * Sets the listener that initEvent hands to new rows; rows already inflated keep the one they
     * got.
     */
    public void setCallbackEvent(View.OnClickListener event){
    	this.callbackEvent = event;
    }
    
    /**
     * Fills the adapter's widget fields from a newly inflated row; getView copies them into the
     * holder right after.
     */
    public void initView(View convertView){
      //已生效正常状态
        couponLayout = (LinearLayout) convertView.findViewById(R.id.coupon);
        //现金券
        couponCashLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_cash);
        //满减劵
        couponManjianLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_manjian);
        //折扣券
        couponDisCountLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_discount);
        //优惠券金额
        couponMoneyTv = (TextView) convertView.findViewById(R.id.coupon_money);
        //满减劵满减金额数
        couponManjianTv = (TextView) convertView.findViewById(R.id.coupon_manjian_num);
        //满减优惠金额
        couponManjianMoneyTv = (TextView) convertView.findViewById(R.id.coupon_manjian_money);
        //优惠折扣
        couponDisCountTv = (TextView) convertView.findViewById(R.id.coupon_discount_num);
        //使用时效
        couponUseTimeTv = (TextView) convertView.findViewById(R.id.coupon_use_time);
        
        couponSelectIv = (ImageView) convertView.findViewById(R.id.coupon_select);
    }

    
    /**
     * Attaches whatever callbackEvent holds now to the most recently looked-up couponLayout, so
     * with no callback set yet it attaches null.
     */
    private void initEvent() {
    	 couponLayout.setOnClickListener(callbackEvent);
	}



    /**
     * Widget cache for one row, kept as that row's tag.
     */
    class ViewHolder{
    	//已生效正常状态
        private LinearLayout  couponLayout;
        //现金券
        private RelativeLayout couponCashLayout;
        //满减劵
        private RelativeLayout couponManjianLayout;
        //折扣券
        private RelativeLayout couponDisCountLayout;
        //优惠券金额
        private TextView couponMoneyTv;
        //满减劵满减金额数
        private TextView couponManjianTv;
        //满减优惠金额
        private TextView couponManjianMoneyTv;
        //优惠折扣
        private TextView couponDisCountTv;
        //使用时效
        private TextView couponUseTimeTv;

        private ImageView  couponSelectIv;
        
    }


}
