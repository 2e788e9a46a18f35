/*
 * Shows two bonus point record tabs in a ViewPager, each tab being a BonusPointGetRecordFragment.
 * The page position becomes the fragment's "recordType" argument ("0" and "1"). Tapping a tab
 * label selects its page. A tab indicator half the screen wide slides with the page scroll, and
 * the selected tab's label is highlighted. The ZhugeSDK instance is initialised on each resume and
 * flushed on destroy.
 */
package com.galroria.app.activity.bonuspoint;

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
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

public class BonusPointRecordActivity extends FragmentActivity implements View.OnClickListener {
	private TextView bonusPointRecordGetTv;
	private TextView bonusPointRecordConsumerTv;
	private ImageView bonusPointRecordBtn;
	private RelativeLayout tabline;
	private ViewPager bonusPointViewPager;
	private List<Fragment> list;
	private int currentPage = 0;
	private int tabLineLength;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bonus_point_record);
		// The indicator must be sized before the pager listener reads tabLineLength in
		// onPageScrolled.
		initTabLine();
		initView();
		initEvent();
		setAdapter();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	
	private void initTabLine() {
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		// Half the screen width, one slot for each of the two tabs; e.g. 1080 px gives 540.
		tabLineLength = displayMetrics.widthPixels / 2;
		tabline = (RelativeLayout) findViewById(R.id.tabline);
		ViewGroup.LayoutParams lp = tabline.getLayoutParams();
		lp.width = tabLineLength;
		tabline.setLayoutParams(lp);

	}
	
	private void initView() {
		bonusPointViewPager = (ViewPager) findViewById(R.id.bonus_point_record_viewpager);
		bonusPointRecordGetTv = (TextView) findViewById(R.id.bonus_point_record_get);
		bonusPointRecordConsumerTv = (TextView) findViewById(R.id.bonus_point_record_consumer);
		bonusPointRecordBtn = (ImageView) findViewById(R.id.bonus_point_record_back_btn);
	}
	

	public void setAdapter() {
        list = new ArrayList<Fragment>();
        BonusPointGetRecordFragment bonusPointGetRecordFragment = new BonusPointGetRecordFragment();
        // Both pages use the same fragment class and differ only in the "recordType" argument set
        // in getItem.
        BonusPointGetRecordFragment bonusPointConsumerFragment = new BonusPointGetRecordFragment();
        list.add(bonusPointGetRecordFragment);
        list.add(bonusPointConsumerFragment);


        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Fragment getItem(int arg0) {
                Bundle args=new Bundle();
                // The page index becomes the record type: position 0 gives "0", position 1 gives
                // "1".
                args.putString("recordType", arg0 + "");
                Fragment fragment = list.get(arg0);
                fragment.setArguments(args);
                return fragment;
            }
        };
        bonusPointViewPager.setAdapter(adapter);       
    }
	
	public void initEvent() {
		
		// The back button simply closes this activity.
		bonusPointRecordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BonusPointRecordActivity.this.finish();
			}
			
		});
		bonusPointRecordGetTv.setOnClickListener(this);
		
		bonusPointRecordConsumerTv.setOnClickListener(this);

		bonusPointViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The cast requires the indicator's parent to be a LinearLayout.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabline.getLayoutParams();
				if (currentPage == 0) {
					if (position == 0) {
						// Moving from page 0 toward page 1 shifts the indicator right; with
						// tabLineLength 540 and offset 0.5 the margin is 270.
						lp.leftMargin = (int) (currentPage * tabLineLength + tabLineLength * positionOffset);
					}
				} else if (currentPage == 1) {
					if (position == 0) {
						// Moving from page 1 back toward page 0 reports position 0 with a rising
						// offset; offset 0.25 gives 540 - 0.75 * 540 = 135.
						lp.leftMargin = (int) (currentPage * tabLineLength - (1 - positionOffset) * tabLineLength);
					}
				}
				tabline.setLayoutParams(lp);
			}
			
			@Override
			public void onPageSelected(int position) {
				// Both labels are reset to grey before the selected one is given the highlight
				// colour.
				bonusPointRecordGetTv.setTextColor(Color.rgb(160,160,160));
				bonusPointRecordConsumerTv.setTextColor(Color.rgb(160,160,160));
				switch (position) {
				case 0:
					bonusPointRecordGetTv.setTextColor(Color.rgb(226,172,113));
					break;
				case 1:
					bonusPointRecordConsumerTv.setTextColor(Color.rgb(226,172,113));
					break;
				}
				// Stores the page that onPageScrolled uses to decide which way the indicator
				// moves.
				currentPage = position;
			}
		});
		// Runs after the listener is registered, so the pager starts on the first tab.
		bonusPointViewPager.setCurrentItem(0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bonus_point_record_get:
			bonusPointViewPager.setCurrentItem(0);
			break;
		case R.id.bonus_point_record_consumer:
			bonusPointViewPager.setCurrentItem(1);
			break;
		}
	}
	
	private void calMetricsDensity() {
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Saves the screen density under "density" in the app's default shared preferences; commit
		// writes it synchronously.
		SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(TalvalioApplication.getContext()).edit();
		sp.putFloat("density", dm.density);
		sp.commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ZhugeSDK.getInstance().init(getApplicationContext());

	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        ZhugeSDK.getInstance().flush(getApplicationContext());
    }


}
