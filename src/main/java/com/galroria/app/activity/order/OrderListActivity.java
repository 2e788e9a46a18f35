/*
 * Shows the user's orders in four swipeable tabs (all, unpaid, undelivered and unreceived), each
 * backed by its own order list fragment that gets a status argument derived from its page index. A
 * ViewPager holds the pages. Tapping a tab label moves the pager, and the page change listener
 * then highlights the chosen label and slides an underline one quarter of the screen wide. The
 * launching intent's status extra picks the starting tab. onCreate also stores the screen density
 * in shared preferences before building the tabs.
 */
package com.galroria.app.activity.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.fragment.OrderListFragment;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends FragmentActivity implements View.OnClickListener
{

	private ViewPager viewPager;
	private List<Fragment> list;
	private TextView orderAll, orderNoPay, orderNoDeliver, orderNoReceive;
	/**
	 * Index of the last selected page, set in onPageSelected and read by onPageScrolled to tell
	 * which way the underline is moving.
	 */
	private int currentPage = 0;
	private ImageView    orderBackBtn;

	/**
	 * Starting tab requested by the caller through the "status" extra; it is null when the extra
	 * is absent.
	 */
	private String status = "";

	private int noPayOrderCount = 0;		//未付款订单数
	private int noDeliverOrderCount = 0;	//未发货订单数
	private int noReceiveOrderCount = 0;	//未收货订单数
	
	private RelativeLayout tabline;
	/**
	 * Width in pixels of one tab and of the underline.
	 */
	private int tabLineLength;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_list);
		this.calMetricsDensity();
		status = getIntent().getStringExtra("status");
		initTabLine();
		initView();
		initEvent();
	}

	
	/**
	 * This override does not call super, so no instance state is saved for this activity,
	 * including the pager's fragment state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	
	}

	private void initTabLine()
	{
		//取得屏幕的分辨率
	  	Display currDisplay = this.getWindow().getWindowManager().getDefaultDisplay();
	  	DisplayMetrics dm = new DisplayMetrics();
	  	currDisplay.getMetrics(dm);
	  	
	  	int screenWidth = dm.widthPixels;
	  	// The four tabs share the width equally, so on a 1080-pixel screen each tab and the
	  	// underline are 270 pixels wide.
	  	tabLineLength = screenWidth/4;
	  	tabline = (RelativeLayout)this.findViewById(R.id.tabline);
	  	ViewGroup.LayoutParams lp = tabline.getLayoutParams();
	  	lp.width = tabLineLength;
	  	tabline.setLayoutParams(lp);
	}
	
	private void initView()
	{
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		orderAll = (TextView) findViewById(R.id.order_all);
		orderNoPay = (TextView) findViewById(R.id.order_no_pay);
		orderNoDeliver = (TextView) findViewById(R.id.order_no_deliver);
		orderNoReceive = (TextView) findViewById(R.id.order_no_recevie);
		orderBackBtn = (ImageView) findViewById(R.id.order_back_btn);
		
		//返回按钮事件
		orderBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		list = new ArrayList<Fragment>();
		OrderListFragment orderListFragment = new OrderListFragment();

		OrderListFragment orderNoPayFragment = new OrderListFragment();
		OrderListFragment orderNoDeliverFragment = new OrderListFragment();
		OrderListFragment orderNoReceiveFragment = new OrderListFragment();
		list.add(orderListFragment);
		list.add(orderNoPayFragment);
		list.add(orderNoDeliverFragment);
		list.add(orderNoReceiveFragment);

		FragmentPagerAdapter fragPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			public Fragment getItem(int position) {
				Bundle bundle = new Bundle();

				// Each page gets a status equal to its index minus one: page 0 gets "-1", page 1
				// "0", page 2 "1" and page 3 "2".
				bundle.putString("status", "" + (position - 1));
				// Pages are the four fragment instances created above, returned from the list
				// rather than built on each call.
				Fragment fragment = list.get(position);
				fragment.setArguments(bundle);
				return fragment;
			}

			public int getCount() {
				return list.size();
			}
		};

		viewPager.setAdapter(fragPagerAdapter);
	}

	
	public void initEvent()
	{
		orderAll.setOnClickListener(this);
		orderNoPay.setOnClickListener(this);
		orderNoDeliver.setOnClickListener(this);
		orderNoReceive.setOnClickListener(this);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int arg0) 
			{
				// All four labels are grayed first and then the selected one is set black; indices
				// 0 to 3 follow the tab order all, unpaid, undelivered, unreceived.
				orderAll.setTextColor(Color.rgb(160, 160, 160));
				orderNoPay.setTextColor(Color.rgb(160, 160, 160));
				orderNoDeliver.setTextColor(Color.rgb(160, 160, 160));
				orderNoReceive.setTextColor(Color.rgb(160, 160, 160));
				switch (arg0) 
				{
				case 0:
					orderAll.setTextColor(Color.rgb(0, 0, 0));
					break;
				case 1:
					orderNoPay.setTextColor(Color.rgb(0, 0, 0));
					break;
				case 2:
					orderNoDeliver.setTextColor(Color.rgb(0, 0, 0));
					break;
				case 3:
					orderNoReceive.setTextColor(Color.rgb(0, 0, 0));
					break;
				}
				
				currentPage = arg0;
			}

			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				//位移动画部分
				LinearLayout.LayoutParams tabLineParams = (LinearLayout.LayoutParams)tabline.getLayoutParams();
				
				// The margin follows the swipe. Moving right from the current page adds
				// tabLineLength times positionOffset, so with 270-pixel tabs, page 0 at offset 0.5
				// gives 135. Moving left subtracts (1 - offset) tabs, so page 1 with position 0 at
				// offset 0.25 gives 270 - 202.5, cast to 67.
				if(currentPage == 0 && position == 0)
				{
					tabLineParams.leftMargin = (int)(currentPage*(tabLineLength)+(tabLineLength)*positionOffset);
					
				}else if(currentPage == 1 && position == 1)
				{
					tabLineParams.leftMargin = (int)(currentPage*(tabLineLength)+tabLineLength*positionOffset);
					
				}else if(currentPage == 2 && position == 2)
				{
					tabLineParams.leftMargin = (int)(currentPage*(tabLineLength)+(tabLineLength)*positionOffset);
					
				}else if(currentPage == 1 && position == 0)
				{
					tabLineParams.leftMargin = (int)(currentPage*(tabLineLength)-(1-positionOffset)*(tabLineLength));
					
				}else if(currentPage == 2 && position == 1)
				{
					tabLineParams.leftMargin = (int)(currentPage*(tabLineLength)-(1-positionOffset)*(tabLineLength));
					
				}else if(currentPage == 3 && position == 2)
				{
					tabLineParams.leftMargin = (int)(currentPage*(tabLineLength)-(1-positionOffset)*(tabLineLength));
				}
				else
				{
					// Every other combination, including resting on page 3, puts the underline
					// under the fourth tab at three tab widths, which is 810 with 270-pixel tabs.
					tabLineParams.leftMargin = tabLineLength*3;
				}
					
				tabline.setLayoutParams(tabLineParams);
			}

			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

		});

		// The caller's status picks the first page: noPay gives 1, noDelivery 2 and noReceive 3;
		// null or any other value leaves page 0.
		if ((status != null) && (status.equals("noPay")))
		{
			viewPager.setCurrentItem(1);
		}
		else if ((status != null) && (status.equals("noDelivery")))
		{
			viewPager.setCurrentItem(2);
		}
		else if ((status != null) && (status.equals("noReceive")))
		{
			viewPager.setCurrentItem(3);
		}
		else if ((status != null) && (status.equals("all")))
		{
			// Going to page 1 and back to 0 makes the pager report page 0 as selected, so its
			// label turns black and currentPage is set; setting 0 while already on page 0 would
			// not call onPageSelected.
			viewPager.setCurrentItem(1);
			viewPager.setCurrentItem(0);
		}

		// A limit of 3 keeps all four pages alive once they are created, whichever one is shown.
		viewPager.setOffscreenPageLimit(3);
	}
	
	
	@Override
	public void onClick(View v)
	{
		// Tapping a label only moves the pager; the highlighting and the underline movement come
		// from the page change listener.
		switch (v.getId()) 
		{
			case R.id.order_all:
				viewPager.setCurrentItem(0);
				break;
			case R.id.order_no_pay:
				viewPager.setCurrentItem(1);
				break;
			case R.id.order_no_deliver:
				viewPager.setCurrentItem(2);
				break;
			case R.id.order_no_recevie:
				viewPager.setCurrentItem(3);
				break;
		}
	}

	private void restartBotton()
	{
		orderAll.setTextColor(Color.rgb(160, 160, 160));
		orderNoPay.setTextColor(Color.rgb(160, 160, 160));
		orderNoDeliver.setTextColor(Color.rgb(160, 160, 160));
		orderNoReceive.setTextColor(Color.rgb(160, 160, 160));
	}

	
	private void calMetricsDensity()
	{
		// Saves the screen density under "density" in the default shared preferences reached
		// through the application context; commit writes it synchronously.
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(TalvalioApplication.getContext());
		SharedPreferences.Editor editor = pref.edit();

		editor.putFloat("density", dm.density);

		editor.commit();

	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics are initialized on every resume and flushed when the activity is destroyed.
		ZhugeSDK.getInstance().init(getApplicationContext());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZhugeSDK.getInstance().flush(getApplicationContext());
	}
	
}
