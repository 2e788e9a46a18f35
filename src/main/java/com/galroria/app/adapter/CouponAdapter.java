/*
 * Binds a list of coupons to rows whose look depends on two things. Each coupon's type picks one
 * of three sub-layouts: cash, discount or spend-threshold. A single status string, given at
 * construction, colours every row gold or gray and stamps a used or expired icon. getView inflates
 * a row only when none is recycled, calls initView to look its widgets up into the adapter's own
 * fields, then copies those fields into a ViewHolder stored as the row's tag. Binding always goes
 * through the holder, so the adapter-level widget fields matter only between initView and that
 * copy.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.entity.Coupon;

import java.util.List;

/**
 * The widget fields below are scratch slots that initView fills for the row being inflated. The
 * next inflation overwrites them, so only the ViewHolder copy stays tied to a row.
 */
public class CouponAdapter extends ArrayAdapter<Coupon>{
    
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
        /**
         * For this view the background, not the text colour, is recoloured by status.
         */
        private TextView tempLineTv;
        private TextView moneyIconTv;
        //满减劵满减金额数
        private TextView couponManjianNumTv;
        private TextView couponManjianDesc;
        //满减优惠金额
        private TextView couponManjianMoneyTv;
        //满减券红色填充线条
        private TextView manjianTempLineTv;
        //优惠折扣
        private TextView couponDiscountTv;
        //折扣券线条
        private TextView discountTempLineTv;
        //折の字体
        private TextView discountDescTv;
        //折扣券，满减券使用描述
        private TextView couponDescTv;
        //现金券使用限制
        private TextView couponLimitUseTv;
        //使用时效文本描述
        private TextView couponUseTimeDescTv;
        //使用时效
        private TextView couponUseTimeTv;
        //过期和已使用状态标识
        private ImageView  couponStatusIv;
        /**
         * The divider image is swapped between two drawables by status in getView.
         */
        private ImageView couponDividerIv;
        
        
        /**
         * Status for the whole list, not per coupon: "0" gives the gold style, while any other
         * value gives the gray style. Of those, only "1" and "2" also set a used or expired icon.
         * It must be non-null, since getView calls equals on it.
         */
        private String couponStatus;
    private Context couponContext;
    private ListView couponListView;
    private int mCount = 0;
    /**
     * Layout inflated for every new row; it must contain every id looked up in initView.
     */
    private int resourceId;
    private boolean flag;
    private List<Coupon> couponList;
    
    public CouponAdapter(Context context, int textViewResourceId,
    		 List<Coupon> objects,ListView listview,String status) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        couponList = objects;
        couponContext = context;
        couponListView = listview;
        couponStatus = status;
     
    }
    
    /**
     * 获取Listview中元素的个数
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // The count comes straight from couponList, so there is one row per entry, null entries
        // included.
        return couponList.size();
    } 

    @Override
    public Coupon getItem(int position) {
    	// Positions at or past the size give null instead of throwing; a negative position still
    	// reaches List.get.
    	return position < getCount() ? couponList.get(position) : null;
    }

    @Override
    public long getItemId(int position){
        // The id is the position itself, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(final  int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Only a fresh inflation runs initView; a recycled row keeps the holder built when it was
        // first inflated.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(couponContext).inflate(resourceId,null);
            // This must run before the copies below, because it is what fills the adapter fields
            // being copied.
            initView(convertView);
            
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
          viewHolder.tempLineTv = tempLineTv;
          viewHolder.moneyIconTv = moneyIconTv;
          //满减劵满减金额数
          viewHolder.couponManjianNumTv = couponManjianNumTv;
          viewHolder.couponManjianDesc = couponManjianDesc;
          //满减优惠金额
          viewHolder.couponManjianMoneyTv = couponManjianMoneyTv;
          //满减券红色填充线条
          viewHolder.manjianTempLineTv = manjianTempLineTv;
          //优惠折扣
          viewHolder.couponDiscountTv = couponDiscountTv;
          //折扣券线条
          viewHolder.discountTempLineTv = discountTempLineTv;
          //折の字体
          viewHolder.discountDescTv = discountDescTv;
          //折扣券，满减券使用描述
          viewHolder.couponDescTv = couponDescTv;
          //现金券使用限制
          viewHolder.couponLimitUseTv = couponLimitUseTv;
          //使用时效文本描述
          viewHolder.couponUseTimeDescTv = couponUseTimeDescTv;
          //使用时效
          viewHolder.couponUseTimeTv = couponUseTimeTv;
          //过期和已使用状态标识
          viewHolder.couponStatusIv = couponStatusIv;
          
          viewHolder.couponDividerIv = couponDividerIv;
          
            // Storing the holder as the tag lets the else branch get these widgets back without
            // searching the view tree.
            convertView.setTag(viewHolder);  
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // This reads the list directly, unlike getItem, so the position must be in range.
        Coupon coupon = couponList.get(position);
        // A null entry skips all binding and returns the row as it was last bound, recycled
        // content included.
        if(coupon !=  null) {
            // Type 1 selects the cash layout and type 2 the discount layout; every other value
            // falls through to the spend-threshold layout.
            int couponType = coupon.getCouponType();
            if(couponType == 1) {
                //现金抵扣劵
                setLayoutVisitity(viewHolder);
                // All three layouts were hidden just before this, so a recycled row that last
                // showed another type shows only this one.
                viewHolder.couponCashLayout.setVisibility(View.VISIBLE);
                viewHolder.couponMoneyTv.setText(String.valueOf(coupon.getCouponMoney()));
            }else if(couponType == 2) {
                //打折券
                setLayoutVisitity(viewHolder);
                // The stored discount is multiplied by 10.0 before display, so 0.5 becomes "5.0"
                // next to the 折 label.
                viewHolder.couponDisCountLayout.setVisibility(View.VISIBLE);
                //需要乘以10
                viewHolder.couponDiscountTv.setText(String.valueOf(coupon.getCouponDiscount()*10.0));
            }else{
                //满减劵
                setLayoutVisitity(viewHolder);
                viewHolder.couponManjianLayout.setVisibility(View.VISIBLE);
                // The threshold is prefixed with 满; a limit of 100 held as an integer reads 满100,
                // with the amount in the next view.
                viewHolder.couponManjianNumTv.setText("满" + coupon.getUseMoneyLimit());
                viewHolder.couponManjianMoneyTv.setText(String.valueOf(coupon.getCouponMoney()));
            }
            // Keeps only the text before the first "T", so a date-time of the form date T time
            // shows just its date part. getEndTime must not be null.
            viewHolder.couponUseTimeTv.setText(" " + coupon.getEndTime().split("T")[0]);
            
            // Every text view is recoloured on each bind, including those in hidden layouts, so a
            // recycled row never keeps the colours of another status.
            if(couponStatus.equals("0")){
            	//正常状态
                //已生效正常状态
            	ColorStateList csl = getContext().getResources().getColorStateList(R.color.golden);
            	viewHolder.couponMoneyTv.setTextColor(csl);
              // Background lines take the plain colour int from getColor, while text takes the
              // ColorStateList of the same resource.
              viewHolder.tempLineTv.setBackgroundColor(getContext().getResources().getColor(R.color.golden));
              viewHolder.moneyIconTv.setTextColor(csl);
              //满减劵满减金额数
              viewHolder.couponManjianNumTv.setTextColor(csl);
              viewHolder.couponManjianDesc.setTextColor(csl);
              //满减优惠金额
              viewHolder.couponManjianMoneyTv.setTextColor(csl);
              //满减券红色填充线条
              viewHolder.manjianTempLineTv.setBackgroundColor(getContext().getResources().getColor(R.color.golden));
              //优惠折扣
              viewHolder.couponDiscountTv.setTextColor(csl);
              //折扣券线条
              viewHolder.discountTempLineTv.setTextColor(csl);
              //折の字体
              viewHolder.discountDescTv.setTextColor(csl);
              //折扣券，满减券使用描述
              viewHolder.couponDescTv.setTextColor(csl);
              //现金券使用限制
              viewHolder.couponLimitUseTv.setTextColor(csl);
              //使用时效文本描述
              viewHolder.couponUseTimeDescTv.setTextColor(csl);
              //使用时效
              viewHolder.couponUseTimeTv.setTextColor(csl);
              // The background and divider drawables change as a pair, so the row frame and its
              // divider always match the status.
              viewHolder.couponLayout.setBackgroundResource(R.drawable.coupon_no_use_bg);
              viewHolder.couponDividerIv.setImageResource(R.drawable.coupon_no_use_divider);
            }else{
            	//已使用或者已过期
            	ColorStateList csl = getContext().getResources().getColorStateList(R.color.gray1);
            	viewHolder.couponMoneyTv.setTextColor(csl);
              viewHolder.tempLineTv.setBackgroundColor(getContext().getResources().getColor(R.color.gray1));
              viewHolder.moneyIconTv.setTextColor(csl);
              //满减劵满减金额数
              viewHolder.couponManjianNumTv.setTextColor(csl);
              viewHolder.couponManjianDesc.setTextColor(csl);
              //满减优惠金额
              viewHolder.couponManjianMoneyTv.setTextColor(csl);
              //满减券红色填充线条
              viewHolder.manjianTempLineTv.setBackgroundColor(getContext().getResources().getColor(R.color.gray1));
              //优惠折扣
              viewHolder.couponDiscountTv.setTextColor(csl);
              //折扣券线条
              viewHolder.discountTempLineTv.setTextColor(csl);
              //折の字体
              viewHolder.discountDescTv.setTextColor(csl);
              //折扣券，满减券使用描述
              viewHolder.couponDescTv.setTextColor(csl);
              //现金券使用限制
              viewHolder.couponLimitUseTv.setTextColor(csl);
              //使用时效文本描述
              viewHolder.couponUseTimeDescTv.setTextColor(csl);
              //使用时效
              viewHolder.couponUseTimeTv.setTextColor(csl);

              // These are the gray counterparts of the drawables set in the normal branch.
              viewHolder.couponLayout.setBackgroundResource(R.drawable.coupon_used_bg);
              viewHolder.couponDividerIv.setImageResource(R.drawable.coupon_use_divider);
              
              // The status icon is set only here. In the "0" branch it is left untouched, so it
              // shows whatever the layout or an earlier bind put there.
              if(couponStatus.equals("1")){
                  viewHolder.couponStatusIv.setImageResource(R.drawable.icon_coupon_use);

              }else if(couponStatus.equals("2")){
                  viewHolder.couponStatusIv.setImageResource(R.drawable.icon_coupon_expire);
              }
            }

        }
        return convertView;
    }
    
    /**
     * Hides all three type layouts so the caller can then make exactly one visible.
     */
    public void setLayoutVisitity(ViewHolder vholder){
        vholder.couponCashLayout.setVisibility(View.GONE);
        vholder.couponManjianLayout.setVisibility(View.GONE);
        vholder.couponDisCountLayout.setVisibility(View.GONE);
    }
    
    /**
     * Looks up every widget of a newly inflated row into the adapter's fields. Each cast assumes
     * the layout declares that id with the matching view type.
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
        tempLineTv = (TextView) convertView.findViewById(R.id.temp_line);
        moneyIconTv = (TextView) convertView.findViewById(R.id.money_icon);
        //满减劵满减金额数
        couponManjianNumTv = (TextView) convertView.findViewById(R.id.coupon_manjian_num);
        couponManjianDesc = (TextView) convertView.findViewById(R.id.coupon_manjian_desc1);
        //满减优惠金额
        couponManjianMoneyTv = (TextView) convertView.findViewById(R.id.coupon_manjian_money);
        //满减券红色填充线条
        manjianTempLineTv = (TextView) convertView.findViewById(R.id.temp_line1);
        //优惠折扣
        couponDiscountTv = (TextView) convertView.findViewById(R.id.coupon_discount_num);
        //折扣券线条
        discountTempLineTv = (TextView) convertView.findViewById(R.id.temp_line2);
        //折の字体
        discountDescTv = (TextView) convertView.findViewById(R.id.coupon_discount_desc); 
        //折扣券，满减券使用描述
        couponDescTv = (TextView) convertView.findViewById(R.id.coupon_desc);
        //现金券使用限制
        couponLimitUseTv = (TextView) convertView.findViewById(R.id.coupon_limit_use);
        //使用时效文本描述
        couponUseTimeDescTv = (TextView) convertView.findViewById(R.id.coupon_use_time_desc);
        //使用时效
        couponUseTimeTv = (TextView) convertView.findViewById(R.id.coupon_use_time);
        //过期和已使用状态标识
        couponStatusIv = (ImageView) convertView.findViewById(R.id.coupon_status);
        
        // Like the others, this is overwritten on each new inflation.
        couponDividerIv = (ImageView) convertView.findViewById(R.id.coupon_divider);
    }
    
    /**
     * Per-row cache of the widgets initView found. It is attached as the row's tag so recycled
     * rows are rebound without findViewById.
     */
    class ViewHolder{
        
        private LinearLayout  couponLayout;
        //现金券
        private RelativeLayout couponCashLayout;
        //满减劵
        private RelativeLayout couponManjianLayout;
        //折扣券
        private RelativeLayout couponDisCountLayout;
        //优惠券金额
        private TextView couponMoneyTv;
        private TextView tempLineTv;
        private TextView moneyIconTv;
        //满减劵满减金额数
        private TextView couponManjianNumTv;
        private TextView couponManjianDesc;
        //满减优惠金额
        private TextView couponManjianMoneyTv;
        //满减券红色填充线条
        private TextView manjianTempLineTv;
        //优惠折扣
        private TextView couponDiscountTv;
        //折扣券线条
        private TextView discountTempLineTv;
        //折の字体
        private TextView discountDescTv;
        //折扣券，满减券使用描述
        private TextView couponDescTv;
        //现金券使用限制
        private TextView couponLimitUseTv;
        //使用时效文本描述
        private TextView couponUseTimeDescTv;
        //使用时效
        private TextView couponUseTimeTv;
        //过期和已使用状态标识
        private ImageView  couponStatusIv;
        private ImageView couponDividerIv;

            
        
    }
    
    
}
