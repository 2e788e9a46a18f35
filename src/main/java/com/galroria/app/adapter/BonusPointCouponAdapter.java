/*
 * Renders coupons that can be bought with bonus points, one row per BonusPointCoupon. A row is
 * inflated only when no recycled view is given; its views are cached in a ViewHolder tag, and
 * initEvent then attaches the listener stored at that time to the exchange button. Each bind
 * writes the amount or discount, the usage condition and the point cost, and picks a blue, red or
 * golden theme from the position. The exchange button carries the row index as its tag, so
 * setCallbackEvent must be called before rows are built.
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

import com.galroria.app.entity.BonusPointCoupon;

import java.util.List;

/**
 * getCount and getItem read the list passed to the constructor rather than ArrayAdapter's own
 * storage.
 */
public class BonusPointCouponAdapter extends ArrayAdapter<BonusPointCoupon> {

    private Context couponContext;
    private int resourceId;
    private List<BonusPointCoupon> bonusPointCouponDatas;
    private ListView bonusPointCouponListView;
    private View.OnClickListener callbackEvent;
    
    /**
     * Scratch fields filled by initView for the row being inflated. getView copies them into the
     * holder, and initEvent reads couponExchangeBtn from here.
     */
    private ImageView bonusPointCouponIv;
    private LinearLayout bonusPointCouponLl;
    private TextView couponMoneyTv;
    private TextView couponMoneyIconTv;
    private TextView couponUseConditionTv;
    private TextView couponBonusPointNumTv;
    private ImageView couponExchangeBtn;

    public BonusPointCouponAdapter(Context context, int resource, List<BonusPointCoupon> objects,
            ListView bonusPointCouponListView) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.bonusPointCouponDatas = objects;
        this.couponContext = context;
        this.bonusPointCouponListView = bonusPointCouponListView;
    }

    @Override
    public int getCount() {
        return bonusPointCouponDatas.size();
    }

    @Override
    public BonusPointCoupon getItem(int position) {
        // Positions at or past the end give null. getView fetches through this method, so for such
        // a position the text is left untouched but the theme is still applied.
        return position < getCount() ? bonusPointCouponDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder viewHolder;
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(couponContext).inflate(resourceId, null);
            
            initView(convertView);
            
            viewHolder.bonusPointCouponIv = bonusPointCouponIv;
            viewHolder.bonusPointCouponLl = bonusPointCouponLl;
            viewHolder.couponMoneyTv = couponMoneyTv;
            viewHolder.couponMoneyIconTv = couponMoneyIconTv;
            viewHolder.couponUseConditionTv = couponUseConditionTv;
            viewHolder.couponBonusPointNumTv = couponBonusPointNumTv;
            viewHolder.couponExchangeBtn = couponExchangeBtn;
            
            convertView.setTag(viewHolder);
            
            // This has to follow initView, because initEvent wires the button that initView just
            // stored for this row. It runs once per inflated row only.
            initEvent();
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // A recycled row may still have the icon hidden from a discount coupon
        viewHolder.couponMoneyIconTv.setVisibility(View.VISIBLE);
        BonusPointCoupon bonusPointCoupon = getItem(position);
        if(bonusPointCoupon != null) {
            // Type 2 is a discount coupon: the discount is multiplied by 10 and followed by "折",
            // so 0.5 shows "5.0折". The currency icon is hidden for this type.
            if(bonusPointCoupon.getCouponType() == 2) {
                viewHolder.couponMoneyTv.setText(bonusPointCoupon.getCouponDiscount() * 10.0 + "折");
                viewHolder.couponMoneyIconTv.setVisibility(View.GONE);
                viewHolder.couponUseConditionTv.setText(bonusPointCoupon.getRemark());
                viewHolder.couponBonusPointNumTv.setText(bonusPointCoupon.getScore() + "积分兑换");
            } else {
                viewHolder.couponMoneyTv.setText(String.valueOf(bonusPointCoupon.getCouponMoney()));
                viewHolder.couponUseConditionTv.setText(bonusPointCoupon.getRemark());
                viewHolder.couponBonusPointNumTv.setText(bonusPointCoupon.getScore() + "积分兑换");
                
                // Type 1 replaces the remark just set with fixed text saying the coupon can be
                // used with no minimum spend.
                if(bonusPointCoupon.getCouponType() == 1) {
                    viewHolder.couponUseConditionTv.setText("无门槛使用");
                }
            }
            
        }
        
        // The theme cycles with position modulo 3: 0 is blue, 1 is red and 2 is golden, so
        // position 7 is red. All three images are set on each bind, so a recycled row drops its
        // old colours.
        if(position % 3 == 0) {
            viewHolder.bonusPointCouponIv.setImageResource(R.drawable.icon_bonus_point_coupon_blue);
            viewHolder.bonusPointCouponLl.setBackgroundResource(R.drawable.icon_bonus_point_blue_bg);
            viewHolder.couponExchangeBtn.setImageResource(R.drawable.icon_bonus_point_coupon_btn_blue);
        } else if(position % 3 == 1) {
            viewHolder.bonusPointCouponIv.setImageResource(R.drawable.icon_bonus_point_coupon_red);
            viewHolder.bonusPointCouponLl.setBackgroundResource(R.drawable.icon_bonus_point_red_bg);
            viewHolder.couponExchangeBtn.setImageResource(R.drawable.icon_bonus_point_coupon_btn_red);
        }  else if(position % 3 == 2) {
            viewHolder.bonusPointCouponIv.setImageResource(R.drawable.icon_bonus_point_coupon_golden);
            viewHolder.bonusPointCouponLl.setBackgroundResource(R.drawable.icon_bonus_point_golden_bg);
            viewHolder.couponExchangeBtn.setImageResource(R.drawable.icon_bonus_point_coupon_btn_golden);
        }
        // The index tag tells the shared listener which coupon's exchange button was tapped.
        viewHolder.couponExchangeBtn.setTag(position);
        return convertView;
    }

    public void setCallbackEvent(View.OnClickListener onClickListener) {
        callbackEvent = onClickListener;
    }

    public void initView(View view) {
        bonusPointCouponIv = (ImageView) view.findViewById(R.id.bonus_point_coupon);
        bonusPointCouponLl = (LinearLayout) view.findViewById(R.id.bonus_point_coupon_bg);
        couponMoneyTv = (TextView) view.findViewById(R.id.coupon_moneny);
        couponMoneyIconTv = (TextView) view.findViewById(R.id.coupon_moneny_icon);
        couponUseConditionTv = (TextView) view.findViewById(R.id.coupon_use_condition);
        couponBonusPointNumTv = (TextView) view.findViewById(R.id.coupon_bonus_point_num);
        couponExchangeBtn = (ImageView) view.findViewById(R.id.coupon_exchange_btn);
    }

    public void initEvent() {
        // Uses the listener stored when this row was inflated; rows built earlier keep their
        // earlier listener.
        couponExchangeBtn.setOnClickListener(callbackEvent);
    }

    /**
     * Caches one row's seven views so that a recycled row skips looking them up again.
     */
    class ViewHolder {
        private ImageView bonusPointCouponIv;
        private LinearLayout bonusPointCouponLl;
        private TextView couponMoneyTv;
        private TextView couponMoneyIconTv;
        private TextView couponUseConditionTv;
        private TextView couponBonusPointNumTv;
        private ImageView couponExchangeBtn;
    }
}
