/*
 * Shows the member's avatar, nickname and mobile from the login response stored in VipInfoCache.
 * It also opens BindPhoneActivity to bind a number and offers logout. onCreate finds the views,
 * and each onResume refills them from the cache. Logout deletes the cached login and raises the
 * static flag ResourceUtils.loginStatusChange before closing.
 */
package com.galroria.app.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.BaseActivity;
import com.galroria.app.activity.vipInfo.BindPhoneActivity;
import com.galroria.app.entity.VipInfo;
import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.util.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息: the cached profile, binding a mobile number, and logging out.
 */
public class MyInfoActivity extends BaseActivity {

    private ImageView backBtn, headIconIv;
    private TextView nameTv, phoneTv;
    private RelativeLayout bindPhoneRl;
    private Button logoutBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_info);
        backBtn = (ImageView) findViewById(R.id.my_info_back_btn);
        headIconIv = (ImageView) findViewById(R.id.my_info_head_icon);
        nameTv = (TextView) findViewById(R.id.my_info_name);
        phoneTv = (TextView) findViewById(R.id.my_info_phone);
        bindPhoneRl = (RelativeLayout) findViewById(R.id.my_info_bind_phone);
        logoutBtn = (Button) findViewById(R.id.my_info_logout);
        initEvent();
    }

    /**
     * Re-read on every resume, so a number bound in BindPhoneActivity shows on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        VipInfo vipInfo = parseVipInfo(VipInfoCache.getVipInfo());
        // Both a missing cache and an empty avatar URL fall back to the default picture, which
        // also replaces an avatar shown before a logout.
        if (vipInfo != null && !TextUtils.isEmpty(vipInfo.getAvatarUrl())) {
            baseImageLoader.displayImage(vipInfo.getAvatarUrl(), headIconIv);
        } else {
            headIconIv.setImageResource(R.drawable.common_icon_default_avatar);
        }
        // With no cached login the name and phone show as empty text.
        nameTv.setText(vipInfo != null ? vipInfo.getNickName() : "");
        phoneTv.setText(vipInfo != null ? vipInfo.getMobile() : "");
        // The logout button shows only while VipInfoCache reports a login.
        logoutBtn.setVisibility(VipInfoCache.isLogin() ? View.VISIBLE : View.GONE);
    }

    private void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bindPhoneRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyInfoActivity.this, BindPhoneActivity.class));
            }
        });

        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the deletion, parseVipInfo gets no stored response and returns null on the
                // next read.
                VipInfoCache.deleteVipInfo();
                ResourceUtils.loginStatusChange = true;
                finish();
            }
        });
    }

    /**
     * The data object of the stored login response, or null when there is none.
     */
    private VipInfo parseVipInfo(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                // The stored string is a whole response, and only its "data" object is converted
                // by fastjson into VipInfo. A missing "data" throws JSONException, and the method
                // then returns null.
                return JSON.parseObject(new JSONObject(response).getJSONObject("data").toString(), VipInfo.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
