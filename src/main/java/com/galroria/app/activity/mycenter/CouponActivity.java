/*
 * Shows the user's coupons in a three-page ViewPager (unused, used, expired) with three tab labels
 * and a sliding underline kept in step with the pager. Tapping a label moves the pager. Selecting
 * a page recolours the labels and records currentPage. Scroll callbacks then move the underline
 * relative to that recorded page. Each page is a CouponFragment that learns its page index through
 * a "status" argument. The rules link in the title bar opens the coupon help page.
 */
package com.galroria.app.activity.mycenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.fragment.CouponFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券列表
 *
 */
public class CouponActivity  extends FragmentActivity implements View.OnClickListener   {

	private TextView couponNoUse;
	private TextView couponUsed;
	private TextView couponExpire;
	private ImageView couponBackBtn;
	private TextView couponUseRuleTv;
	private ViewPager viewPager;
    private List<CouponFragment> list;
    private int currentPage = 0;
    private RelativeLayout tabline;
    private int tabLineLength;
    private String status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupon_list);
		
		status = getIntent().getStringExtra("status");
		initTabLine();
		initView();
		initEvent();
		
		
	}
	// 不保存页面状态
	@Override 
    protected void onSaveInstanceState(Bundle outState) {  
}
	private void initTabLine(){
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics dpMetrics = new DisplayMetrics();
		display.getMetrics(dpMetrics);
		// The underline is one third of the screen width, the width of one tab. On a
		// 1080-pixel-wide screen it is 360 pixels, and the scroll handler sets its left margin in
		// multiples or fractions of that value.
		tabLineLength = dpMetrics.widthPixels/3;
		tabline = (RelativeLayout) findViewById(R.id.tabline);
		ViewGroup.LayoutParams lp = tabline.getLayoutParams();
		lp.width = tabLineLength;
		tabline.setLayoutParams(lp);
	}
	 /**
     * 初始化数据
     */
	private void initView(){
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// A limit of two keeps both neighbours of any page alive, so all three fragments stay
		// loaded and are not rebuilt when switching tabs.
		viewPager.setOffscreenPageLimit(2);
		couponNoUse=(TextView)findViewById(R.id.coupon_no_use);
		couponUsed=(TextView)findViewById(R.id.coupon_used);
		couponExpire=(TextView)findViewById(R.id.coupon_expire);
		couponBackBtn = (ImageView)findViewById(R.id.coupon_back_btn);
		couponBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		couponUseRuleTv = (TextView)findViewById(R.id.coupon_use_rule);
		couponUseRuleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent aboutCouponIntent = new Intent(CouponActivity.this, HelpCenterDetailActivity.class);
				// The "tab" value must match one of the keys HelpCenterDetailActivity maps to a
				// page URL; the "title" value is shown in its header.
				aboutCouponIntent.putExtra("title", "关于优惠券");
				aboutCouponIntent.putExtra("tab", "about_coupon");
				CouponActivity.this.startActivity(aboutCouponIntent);
			}
		});
		list = new ArrayList<CouponFragment>();
		CouponFragment couponFragment_no_use = new CouponFragment();
		CouponFragment couponFragment_used = new CouponFragment();
		CouponFragment couponFragment_expire = new CouponFragment();

		list.add(couponFragment_no_use);
		list.add(couponFragment_used);
		list.add(couponFragment_expire);

		FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Bundle arguments = new Bundle();
				// Each fragment gets its page index as a string under "status": "0" for unused,
				// "1" for used and "2" for expired.
				arguments.putString("status", "" + position);
				Fragment fragment = list.get(position);
				fragment.setArguments(arguments);
				return list.get(position);
			}
			 @Override
		        public int getCount() {
		            return list.size(); 
		        }
		};
		viewPager.setAdapter(adapter);
	}
	/**
	 * 初始化监听事件
	 */
	public void initEvent(){
		couponNoUse.setOnClickListener(this);
		couponUsed.setOnClickListener(this);
		couponExpire.setOnClickListener(this);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// All labels are reset to grey first, so only the selected one ends up black.
				couponNoUse.setTextColor(Color.rgb(160, 160, 160));
		    	couponUsed.setTextColor(Color.rgb(160, 160, 160));
		    	couponExpire.setTextColor(Color.rgb(160, 160, 160));

		    	switch (position) {
				case 0:
					couponNoUse.setTextColor(Color.rgb(0, 0, 0));
					break;
				case 1:
					couponUsed.setTextColor(Color.rgb(0, 0, 0));
					break;
				case 2:
					couponExpire.setTextColor(Color.rgb(0, 0, 0));
						 default:
				break;
		    	}
		    	// Recorded so onPageScrolled can tell whether a drag starts on this page or is
		    	// moving back from the next one.
		    	currentPage = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// This assumes the underline's parent is a LinearLayout; any other parent makes
				// this cast throw.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tabline.getLayoutParams();
				
				// Dragging forward from currentPage adds the dragged fraction to that page's
				// start. For example, page 0 at offset 0.5 gives 0*360 + 360*0.5 = 180.
				if(currentPage == 0 && position == 0){
					lp.leftMargin = (int) (currentPage*tabLineLength + tabLineLength*positionOffset);
					
				}else if(currentPage == 1 && position == 1){
					lp.leftMargin = (int) (currentPage*tabLineLength + tabLineLength*positionOffset);
					
				}else if(currentPage == 1 && position == 0){
					// Dragging back means position is the page to the left, so the margin shrinks
					// from the current page's start. With currentPage 1 and offset 0.25 this gives
					// 360 - 0.75*360 = 90. Any other pair leaves the margin unchanged.
					lp.leftMargin = (int) (currentPage*tabLineLength - (1 - positionOffset)*tabLineLength);
					
				}else if(currentPage == 2 && position == 1){
					lp.leftMargin = (int) (currentPage*tabLineLength - (1 - positionOffset)*tabLineLength);
					
				}
				tabline.setLayoutParams(lp);
			}
			
			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
		
		// With "all", moving to page 1 and back to 0 changes the current item twice, and each
		// change fires onPageSelected. This leaves the first label black; setting 0 alone would
		// not change the item already current.
		if(status != null && status.equals("all")){
			viewPager.setCurrentItem(1);
			viewPager.setCurrentItem(0);
		}
	}

	
	/***
	 * 点击action
	 */
	@Override
	public void onClick(View v) {
		// Each label maps to its page index, and the resulting page change recolours the labels
		// through onPageSelected.
		switch (v.getId()) {
		case R.id.coupon_no_use:
			viewPager.setCurrentItem(0);
			break;
		case R.id.coupon_used:
			viewPager.setCurrentItem(1);
			break;
		case R.id.coupon_expire:
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
		
	}

}
