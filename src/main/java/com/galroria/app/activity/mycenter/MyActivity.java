/*
 * Drives the member-center tab. It shows either a logged-out panel or the member's avatar and
 * nickname, counts the member's orders by status into three badges, and routes taps to the login,
 * order, coupon, address, help and support screens. Views and click listeners are bound once in
 * onCreate, while every onResume zeroes the three order counters and re-reads login state from
 * VipInfoCache. For a logged-in member, the cached profile JSON is parsed into vipInfo and one
 * page of orders is fetched. The network callback adds to the counters, then the handler redraws
 * the badges and stops the pull-to-refresh spinner.
 */
package com.galroria.app.activity.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;
import cc.talvalio.mrmzapp.wxapi.WXEntryActivity;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.address.AddressActivity;
import com.galroria.app.activity.order.ConsultOrderListActivity;
import com.galroria.app.activity.order.OrderListActivity;
import com.galroria.app.activity.vipInfo.RegisterActivity;
import com.galroria.app.entity.VipInfo;
import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own SwipeRefreshLayout listener, so a pull gesture lands in onRefresh.
 */
public class MyActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Message codes for handler; both lead to the same badge redraw and spinner stop.
     */
    private static final int REFRESH_SUCCESS = 1;
    private static final int GET_VIPINFO = 2;


    private LinearLayout myInfoLoginLl, myInfoNoLoginLl;
    private RelativeLayout myInfoRl;
    private RelativeLayout myAssetsCouponRL;
    private TextView signInTv, registerTv;
    private RelativeLayout addressRL;
    private RelativeLayout myCouponRl;
    private RelativeLayout orderListRL;
    private RelativeLayout aboutMrmzRl;
    private ImageView noPayIv, noDeliveryIv, noReceiveIv;
    private TextView noPayNumTv, noDeliverNumTv, noReceiveNumTv;
    private ImageView myHeadPicIv;
    private RelativeLayout myServiceRl;
    private RelativeLayout helpCenterRl;
    private TextView myNameTv;
    private VipInfo vipInfo;
    private TextView loginTv;

    /**
     * Running per-status tallies filled by parseOrderListRespone. They only grow there, so they
     * must be zeroed before each fetch or a second load would double every badge.
     */
    private int noPayOrderCount = 0;
    private int noDeliverOrderCount = 0;
    private int noReceiveOrderCount = 0;

    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Replaced with a new callback on each fetch; only the latest one is kept in this field.
     */
    private RequestCallback requestCallback;

    private ImageLoader baseImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    /**
     * Built in a field initializer on the main thread, so it is bound to the main looper and its
     * messages run where views may be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH_SUCCESS:
                    updateOrderNumUi();
                    mSwipeLayout.setRefreshing(false);
                    break;
                case GET_VIPINFO:
                    updateOrderNumUi();
                    mSwipeLayout.setRefreshing(false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tab_my);
        // initEvent relies on initView having filled every view field, so these two calls cannot
        // be swapped.
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics is initialised on every resume; onDestroy flushes the same instance.
        ZhugeSDK.getInstance().init(getApplicationContext());
        // Counters are zeroed before initData, so returning from login or an order screen starts
        // the tallies fresh instead of adding onto the previous totals.
        initVariable();
        initData();
    }

    /**
     * Picks one of the two header panels from VipInfoCache.isLogin and fills in that one; the
     * logged-out branch sends no request.
     */
    private void initData() {
        //判断当前是否登录
        if (!VipInfoCache.isLogin()) {
            myInfoNoLoginLl.setVisibility(View.VISIBLE);
            myInfoLoginLl.setVisibility(View.GONE);
            signInTv.setVisibility(View.VISIBLE);

            // The counters were just zeroed, so this hides all three badges for a logged-out user.
            updateOrderNumUi();
        } else {
            myInfoNoLoginLl.setVisibility(View.GONE);
            myInfoLoginLl.setVisibility(View.VISIBLE);
            signInTv.setVisibility(View.GONE);

            // The profile comes from the cached response string, not the network. It must have the
            // status/data shape that parseVinInfoResponse expects.
            String response = VipInfoCache.getVipInfo();
            boolean result = parseVinInfoResponse(response);
            if (result) {
                // Redraws only when parsing reported success; otherwise the header keeps whatever
                // it showed before.
                updateVipInfoUIData();
            }


            // Badges are drawn later, from the request callback, once the order page arrives.
            loadOrderListFromServer();
        }
    }

    /**
     * Falls back to the default avatar drawable when there is no parsed profile, or when its
     * avatar URL is null or empty. In the null-profile case the nickname text is left as it was.
     */
    private void updateVipInfoUIData() {
        if(vipInfo!=null){

            if (vipInfo.getAvatarUrl() != null && !vipInfo.getAvatarUrl().equals("")) {
                baseImageLoader.displayImage(vipInfo.getAvatarUrl(), myHeadPicIv);
            } else {
                myHeadPicIv.setImageResource(R.drawable.common_icon_default_avatar);
            }

            myNameTv.setText(vipInfo.getNickName());
        }else {
            myHeadPicIv.setImageResource(R.drawable.common_icon_default_avatar);
        }
    }

    private void initVariable() {
        noPayOrderCount = 0;
        noDeliverOrderCount = 0;
        noReceiveOrderCount = 0;
    }

    /**
     * Looks up every widget in tab_my. All later code assumes these are non-null, so each id must
     * exist in that layout.
     */
    private void initView() {
        myInfoLoginLl = (LinearLayout) findViewById(R.id.my_info_login);
        myInfoNoLoginLl = (LinearLayout) findViewById(R.id.my_info_no_login);
        signInTv = (TextView) findViewById(R.id.my_sign_in);
        registerTv = (TextView) findViewById(R.id.my_register);
        myInfoRl = (RelativeLayout) findViewById(R.id.my_info_rl);
        myAssetsCouponRL = (RelativeLayout) findViewById(R.id.my_coupons);
        myCouponRl = (RelativeLayout) findViewById(R.id.my_coupon);
        addressRL = (RelativeLayout) findViewById(R.id.my_address);
        orderListRL = (RelativeLayout) findViewById(R.id.my_order);
        aboutMrmzRl = (RelativeLayout) findViewById(R.id.my_about_talvalio);
        myServiceRl = (RelativeLayout) findViewById(R.id.my_service);
        helpCenterRl = (RelativeLayout) findViewById(R.id.my_help_center);
        noPayIv = (ImageView) findViewById(R.id.my_no_pay);
        noDeliveryIv = (ImageView) findViewById(R.id.my_no_delivery);
        noReceiveIv = (ImageView) findViewById(R.id.my_no_receive);
        noPayNumTv = (TextView) findViewById(R.id.no_pay_num);
        noDeliverNumTv = (TextView) findViewById(R.id.no_deliver_num);
        noReceiveNumTv = (TextView) findViewById(R.id.no_receive_num);
        myHeadPicIv = (ImageView) findViewById(R.id.my_head_icon);
        myNameTv = (TextView) findViewById(R.id.my_name_info);
        loginTv = (TextView) findViewById(R.id.user_login);

        //下拉刷新
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.my_swipe_refresh);
        mSwipeLayout.setOnRefreshListener(this);
        // Sets the four colours that cycle in the refresh spinner.
        mSwipeLayout.setColorScheme(android.R.color.holo_green_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Each gated entry point checks VipInfoCache.isLogin at click time, not at bind time, so a
     * login that happens after onCreate takes effect without rebinding.
     */
    public void initEvent() {
        // 登录和注册操作
        signInTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //如果没有登录,则登录
                Intent goSignIntent = new Intent(MyActivity.this, WXEntryActivity.class);
                // The "from" extra tells WXEntryActivity which flow started the login; the values
                // used here are login, couponList, addressList and orderList.
                goSignIntent.putExtra("from","login");
                startActivity(goSignIntent);
            }
        });

        registerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goRegisterIntent = new Intent(MyActivity.this, RegisterActivity.class);
                startActivity(goRegisterIntent);
            }
        });

        myHeadPicIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goInfoActivity = new Intent(MyActivity.this, MyInfoActivity.class);
                startActivity(goInfoActivity);
            }
        });

        myInfoRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goInfoActivity = new Intent(MyActivity.this, MyInfoActivity.class);
                startActivity(goInfoActivity);
            }
        });

        myAssetsCouponRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged out, this goes to login tagged couponList; logged in, it opens
                // CouponActivity without a status extra, unlike the myCouponRl entry below, which
                // passes "all".
                if (!VipInfoCache.isLogin()) {
                    Intent intent = new Intent(MyActivity.this, WXEntryActivity.class);
                    intent.putExtra("from", "couponList");
                    startActivity(intent);
                } else {
                    Intent goCoupons = new Intent(MyActivity.this, CouponActivity.class);
                    startActivity(goCoupons);
                }
            }
        });

        addressRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!VipInfoCache.isLogin()) {
                    Intent intent = new Intent(MyActivity.this, WXEntryActivity.class);
                    intent.putExtra("from", "addressList");
                    startActivity(intent);
                } else {
                    Intent goAddress = new Intent(MyActivity.this, AddressActivity.class);
                    startActivity(goAddress);
                    ZhugeSDK.getInstance().track(getApplicationContext(), "查看地址列表");
                }
            }
        });

        myCouponRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!VipInfoCache.isLogin()) {
                    Intent intent = new Intent(MyActivity.this, WXEntryActivity.class);
                    intent.putExtra("from", "couponList");
                    startActivity(intent);
                } else {
                    Intent goCoupons = new Intent(MyActivity.this, CouponActivity.class);
                    goCoupons.putExtra("status", "all");
                    startActivity(goCoupons);
                    ZhugeSDK.getInstance().track(getApplicationContext(), "查看优惠券列表");
                }

            }
        });

        orderListRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!VipInfoCache.isLogin()) {
                    Intent intent = new Intent(MyActivity.this, WXEntryActivity.class);
                    intent.putExtra("from", "orderList");
                    startActivity(intent);
                } else {
                    Intent goOrderList = new Intent(MyActivity.this, OrderListActivity.class);
                    goOrderList.putExtra("status", "all");
                    startActivity(goOrderList);
                    ZhugeSDK.getInstance().track(getApplicationContext(), "查看订单列表");
                }
            }
        });

        noPayIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!VipInfoCache.isLogin()) {
                    Intent intent = new Intent(MyActivity.this, WXEntryActivity.class);
                    intent.putExtra("from", "orderList");
                    // The status extra travels with the login request and matches the noPay value
                    // that the logged-in branch gives OrderListActivity.
                    intent.putExtra("status", "noPay");
                    startActivity(intent);
                } else {
                    Intent goOrderList = new Intent(MyActivity.this, OrderListActivity.class);
                    goOrderList.putExtra("status", "noPay");
                    startActivity(goOrderList);
                }
            }
        });

        noDeliveryIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!VipInfoCache.isLogin()) {
                    Intent intent = new Intent(MyActivity.this, WXEntryActivity.class);
                    intent.putExtra("from", "orderList");
                    intent.putExtra("status", "noDelivery");
                    startActivity(intent);
                } else {
                    Intent goOrderList = new Intent(MyActivity.this, OrderListActivity.class);
                    goOrderList.putExtra("status", "noDelivery");
                    startActivity(goOrderList);
                }
            }
        });

        noReceiveIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!VipInfoCache.isLogin()) {
                    Intent intent = new Intent(MyActivity.this, WXEntryActivity.class);
                    intent.putExtra("from", "orderList");
                    intent.putExtra("status", "noReceive");
                    startActivity(intent);
                } else {
                    Intent goOrderList = new Intent(MyActivity.this, OrderListActivity.class);
                    goOrderList.putExtra("status", "noReceive");
                    startActivity(goOrderList);
                }
            }
        });

        aboutMrmzRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help-detail screen with a fixed title and the about_mrmz tab key.
                Intent aboutLogisticIntent = new Intent(MyActivity.this, HelpCenterDetailActivity.class);
                aboutLogisticIntent.putExtra("title", "关于示例应用");
                aboutLogisticIntent.putExtra("tab", "about_mrmz");
                startActivity(aboutLogisticIntent);
            }
        });

        helpCenterRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goHelpCenterIntent = new Intent(MyActivity.this, HelpCenterActivity.class);
                startActivity(goHelpCenterIntent);
            }
        });

        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MyActivity.this, WXEntryActivity.class);
                intent.putExtra("from", "login");
                startActivity(intent);
            }
        });

        myServiceRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Support requires a login; a logged-out tap goes to plain login, with "from" set
                // to login rather than a flow-specific tag.
                if(!VipInfoCache.isLogin()){

                    Intent intent = new Intent(MyActivity.this, WXEntryActivity.class);
                    intent.putExtra("from","login");
                    startActivity(intent);
                }else {

                    Intent intent = new Intent(MyActivity.this, ConsultOrderListActivity.class);
                    startActivity(intent);
                    ZhugeSDK.getInstance().track(getApplicationContext(), "联系客服");
                }
            }
        });
    }

    /**
     * Stores vipInfo and returns true when the response is non-empty JSON whose status is 0. It
     * takes the "data" object, re-serialises it and binds it to VipInfo with fastjson. Empty input
     * or a non-zero status returns false and leaves vipInfo unchanged; for example {"status":1}
     * gives false.
     */
    public boolean parseVinInfoResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {

                JSONObject infoVipJsonObject = new JSONObject(response);
                if (infoVipJsonObject.getInt("status") == 0) {

                    JSONObject vipInfoJson = infoVipJsonObject.getJSONObject("data");
                    vipInfo = JSON.parseObject(vipInfoJson.toString(), VipInfo.class);

                    return  true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing unless VipInfoCache holds a non-empty vip id. In that case it posts one
     * getOrderList request, and the callback counts the results.
     */
    public void loadOrderListFromServer() {

        String vipId = VipInfoCache.getVipId();
        if (vipId != null && !"".equals(vipId)) {

            requestCallback = new RequestCallback() {
                @Override
                public void onSuccess(String content) {

                    // Parsing runs before the hop to the UI thread; the counters are written here
                    // and read afterwards by updateOrderNumUi.
                    parseOrderListRespone(content);
                    MyActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Message msg = new Message();
                            msg.what = REFRESH_SUCCESS;
                            // handleMessage is called directly inside runOnUiThread, so the redraw
                            // runs on the UI thread without passing through the message queue.
                            handler.handleMessage(msg);
                        }
                    });
                }

                @Override
                public void onFail(String errorMessage) {
                    // A failed request is only logged, so the counters stay at the zero set before
                    // the fetch.
                    LogUtils.v("fail", errorMessage);
                }
            };

            List<RequestParameter> paramters = new ArrayList<>();
            // Requests the first page of 20 orders at offset 0, so the badges count only orders in
            // that page. A member with 25 orders has at most 20 of them tallied.
            RequestParameter rp = new RequestParameter("limit", String.valueOf(20));
            RequestParameter rp1 = new RequestParameter("offset", String.valueOf(0));
            paramters.add(rp);
            paramters.add(rp1);
            RemoteService.getInstance().invoke(this, "getOrderList", paramters, true, requestCallback);
        }
    }

    /**
     * Adds each order in data to one of the three counters according to its Status field, and
     * never resets them. Returns false for empty input or a non-zero top-level status.
     */
    public boolean parseOrderListRespone(String response) {

        if (TextUtils.isEmpty(response))
            return false;
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("status") != 0)
                return false;//有错，只不过找不到错误说明
            // A JSON null in data comes back from getString as the text "null", so this test skips
            // the loop when the server sends no list.
            if (jsonObject.getString("data") != null && !jsonObject.getString("data").equals("null")) {
                JSONArray orderJsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < orderJsonArray.length(); i++) {
                    JSONObject orderJsonObject = orderJsonArray.getJSONObject(i);
                    // Mapping: 0 means awaiting payment; 1 or 7 awaiting delivery; 2, 6 or 8
                    // awaiting receipt. Any other status is ignored. For example, statuses 0, 7, 3
                    // and 6 give counts of 1, 1 and 1, with 3 counted nowhere.
                    if (orderJsonObject.getInt("Status") == 0) {//需要付款
                        noPayOrderCount++;
                    } else if (orderJsonObject.getInt("Status") == 1 || orderJsonObject.getInt("Status") == 7) {//需要发货
                        noDeliverOrderCount++;
                    } else if (orderJsonObject.getInt("Status") == 2 || orderJsonObject.getInt("Status") == 6 || orderJsonObject.getInt("Status") == 8) {//需要收货
                        noReceiveOrderCount++;
                    }
                }
            }
        } catch (JSONException e) {
            // Counts already added before a malformed entry are kept.
            e.printStackTrace();
        }
        return true;
    }

    /**
     * A zero count hides its badge, and any other count shows it with the number. For example,
     * noPay 3 and noDeliver 0 shows "3" on the first badge and hides the second.
     */
    public void updateOrderNumUi() {

        if (noPayOrderCount == 0) {
            noPayNumTv.setVisibility(View.GONE);
        } else {
            noPayNumTv.setVisibility(View.VISIBLE);
            noPayNumTv.setText(String.valueOf(noPayOrderCount));
        }

        if (noDeliverOrderCount == 0) {
            noDeliverNumTv.setVisibility(View.GONE);
        } else {
            noDeliverNumTv.setVisibility(View.VISIBLE);
            noDeliverNumTv.setText(String.valueOf(noDeliverOrderCount));
        }

        if (noReceiveOrderCount == 0) {
            noReceiveNumTv.setVisibility(View.GONE);
        } else {
            noReceiveNumTv.setVisibility(View.VISIBLE);
            noReceiveNumTv.setText(String.valueOf(noReceiveOrderCount));
        }
    }

    @Override
    public void onRefresh() {
        // Zeroed here as well because this path skips initVariable; without it, each pull would
        // add the fetched tallies onto the old ones.
        noPayOrderCount = 0;
        noDeliverOrderCount = 0;
        noReceiveOrderCount = 0;

        if (VipInfoCache.isLogin()) {
            // The fetch starts before the profile redraw; its callback redraws the badges and
            // stops the spinner later.
            loadOrderListFromServer();

            // The profile is re-read from the cache, so a pull refreshes orders from the server
            // but not the nickname or avatar.
            String response = VipInfoCache.getVipInfo();
            boolean result = parseVinInfoResponse(response);
            if (result) {
                updateVipInfoUIData();
            }

        } else {

            // When logged out there is nothing to fetch, so a message is queued at once to hide
            // the badges and end the spinner.
            Message msg = new Message();
            msg.what = REFRESH_SUCCESS;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Flushes the analytics instance set up in onResume before the activity is torn down.
        ZhugeSDK.getInstance().flush(getApplicationContext());
    }
}
