/*
 * Shows a static about screen whose only interaction is the back image, which closes the activity.
 */
package com.galroria.app.activity.mycenter;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.activity.BaseActivity;

/**
 * 关于每日美妆
 */
public class AboutMrmzActivity extends BaseActivity {
	
	private ImageView backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because a window feature cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_about_mrmz);
		
		initView();
		initEvent();
	}
	
	private void initView(){
		backBtn = (ImageView)findViewById(R.id.my_about_mrmz_back);
	}
	
	private void initEvent(){
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
