/*
 * Hosts five child activities as tabs of a TabHost and keeps a shopping-cart count badge on the
 * fourth tab in step with local storage, the server and broadcasts. onCreate builds the tabs,
 * starts a category fetch whose raw reply goes to default preferences, counts the cart, and
 * registers a receiver. The count lives in shopcartNum, which is set by loadShopcartNum,
 * parseShopcartRespone and resetTabWidgetShopcartNum; the badge is redrawn from it through a
 * main-thread Handler message or directly. Back must be pressed twice to exit, and the receiver
 * registered in onCreate is removed in onDestroy.
 */
package com.galroria.app.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cc.talvalio.mrmzapp.R;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.bonuspoint.BonusPointActivity;
import com.galroria.app.activity.mycenter.MyActivity;
import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.db.ShopcartDao;
import com.galroria.app.entity.ShoppCart;
import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends ActivityGroup {
    private static final int SET_SHOPCART_NUM = 1;
    private Object activity;
    private RequestCallback requestCallback;
    ShopcartReceiver shopcartReceiver;
    private TabHost tabHost;
    LocalActivityManager mLocalActivityManager = new LocalActivityManager(this, true);
    /**
     * These three arrays are read by the same index in setTabView, so they must keep the same
     * length and order; index 3 is the cart tab that the badge code looks for.
     */
    private Class[] activitys = {HomeActivity.class, BonusPointActivity.class, CategoryBetaActivity.class, ShopCartActivity.class, MyActivity.class};
    private String[] tag_title = {"首页", "积分", "分类", "购物车", "我"};
    private int[] tag_selector = {R.drawable.bt_home_selector, R.drawable.bt_bonus_point_selector, R.drawable.bt_category_selector, R.drawable.bt_shopcart_selector, R.drawable.bt_my_selector};
    private ShopcartDao shopcartDao = ShopcartDao.getShopcartDao(TalvalioApplication.getContext());
    private int shopcartNum = 0;
    private int backKeyPressTimes = 0;
    /**
     * Created as a field, so it is bound to the main thread's looper and handleMessage always
     * redraws the badge on the UI thread, even when the message comes from a network callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_SHOPCART_NUM:
                    AppActivity.this.setTabWidgetShopcartNumUi(AppActivity.this.shopcartNum);
                    return;
                default:
                    return;
            }
        }
    };
    private TabHost.OnTabChangeListener TabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            if (tabId.equals("tab1")) {
                AppActivity.this.mLocalActivityManager.dispatchPause(AppActivity.this.isFinishing());
                AppActivity.this.mLocalActivityManager.dispatchResume();
                AppActivity.this.tabHost.setCurrentTab(1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_mrmz);
        initView();
        setTabView();
        loadDataFromServer();
        registerMessageReceiver();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Recounts the cart on return to this activity, because a child tab may have changed it
        // while the group was stopped.
        loadShopcartNum();
    }

    public void loadDataFromServer() {
        loadCategoryData();
        loadShopcartNum();
    }

    public void initView() {
        this.tabHost = (TabHost) findViewById(R.id.app_tabhost);
    }

    public void setTabView() {
        // Passing the group's LocalActivityManager is required before adding tabs whose content is
        // an Intent, since the tab host starts those activities through it.
        this.tabHost.setup(getLocalActivityManager());
        this.tabHost.getTabWidget().setDividerDrawable(R.color.color_white);
        for (int i = 0; i < this.activitys.length; i++) {
            View tabView = View.inflate(this, R.layout.app_tabs, null);
            ImageView imageView = (ImageView) tabView.findViewById(R.id.image);
            imageView.setImageDrawable(getResources().getDrawable(this.tag_selector[i]));
            TextView shopcartNumTv = (TextView) tabView.findViewById(R.id.app_shopcart_num);
            // shopcartNum is still 0 when tabs are first built, so the badge starts hidden.
            if (i != 3 || this.shopcartNum <= 0) {
                shopcartNumTv.setVisibility(View.GONE);
            } else {
                shopcartNumTv.setText("" + this.shopcartNum);
                shopcartNumTv.setVisibility(View.VISIBLE);
            }
            Intent intent = new Intent(this, this.activitys[i]);
            TabHost.TabSpec spec = this.tabHost.newTabSpec(this.tag_title[i]).setIndicator(tabView).setContent(intent);
            this.tabHost.addTab(spec);
        }
    }

    /**
     * Stores the raw getCategory reply under the "category_info" key in default preferences with
     * commit, which writes synchronously; a failure only logs, leaving any earlier stored value in
     * place.
     */
    public void loadCategoryData() {
        this.requestCallback = new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppActivity.this).edit();
                editor.putString("category_info", content);
                editor.commit();
                AppActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onFail(String errorMessage) {
                LogUtils.v("fail", "getCategory fail....");
            }
        };
        RemoteService.getInstance().invoke(this, "getCategory", null, false, this.requestCallback);
    }

    public void loadShopcartNum() {
        // Reset before either path so server results add onto zero; a guest's count is the sum of
        // amounts of all local rows, e.g. rows with amounts 2 and 3 give 5.
        this.shopcartNum = 0;
        if (!VipInfoCache.isLogin()) {
            List<ShoppCart> shoppCartList = this.shopcartDao.selectAll();
            for (int i = 0; i < shoppCartList.size(); i++) {
                this.shopcartNum += shoppCartList.get(i).getAmount();
            }
            Message msg = new Message();
            msg.what = SET_SHOPCART_NUM;
            this.handler.sendMessage(msg);
            return;
        }
        // Logged-in users skip the local table and take the count from the server instead.
        loadShopCartNumFromServer();
    }

    public void loadShopCartNumFromServer() {
        String vipId = VipInfoCache.getVipId();
        // With no vip id no request is made and no badge message is sent, so the badge keeps
        // showing its last value while shopcartNum is already 0.
        if (vipId != null && !"".equals(vipId)) {
            // Both outcomes post SET_SHOPCART_NUM, so on failure the badge is redrawn with the
            // zero that loadShopcartNum set.
            this.requestCallback = new RequestCallback() {
                @Override
                public void onSuccess(String content) {
                    AppActivity.this.parseShopcartRespone(content);
                    AppActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = SET_SHOPCART_NUM;
                            AppActivity.this.handler.sendMessage(msg);
                        }
                    });
                }

                @Override
                public void onFail(String errorMessage) {
                    LogUtils.v("fail", "getShopcartList fail ....");
                    AppActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = SET_SHOPCART_NUM;
                            AppActivity.this.handler.sendMessage(msg);
                        }
                    });
                }
            };
            RemoteService.getInstance().invoke(this, "getShopcartList", null, true, this.requestCallback);
        }
    }

    /**
     * Returns false and leaves the count alone for an empty reply, sets it to 0 for a nonzero
     * status, and otherwise adds each item's amount from the "data" array. Example: data
     * [{amount:1},{amount:4}] adds 5. A JSONException is caught and true is still returned,
     * keeping whatever was summed before the failure.
     */
    public boolean parseShopcartRespone(String response) {
        try {
            if (TextUtils.isEmpty(response)) {
                return false;
            }
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("status") != 0) {
                this.shopcartNum = 0;
                return false;
            }
            // A JSON null under "data" comes back from getString as the text "null", which is why
            // that string is checked before reading it as an array.
            if (jsonObject.getString("data") != null && !jsonObject.getString("data").equals("null")) {
                JSONArray shoppcartArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < shoppcartArray.length(); i++) {
                    ShoppCart shoppcart = JSON.parseObject(shoppcartArray.getJSONObject(i).toString(), ShoppCart.class);
                    this.shopcartNum += shoppcart.getAmount();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume to the embedded activity manager so the child activities follow this
        // group's life cycle; onPause does the same for pause.
        this.mLocalActivityManager.dispatchResume();
        String wxLogin = getIntent().getStringExtra("wxLogin");
        // The extra is removed after switching to tab 4, so later resumes with the same Intent do
        // not jump to that tab again.
        if (wxLogin != null && wxLogin.equals("wxLogin")) {
            this.tabHost.setCurrentTab(4);
            getIntent().removeExtra("wxLogin");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mLocalActivityManager.dispatchPause(isFinishing());
    }

    public class ShopcartReceiver extends BroadcastReceiver {
        public ShopcartReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // CHANGE_SHOPCART_AMOUNT adjusts the count by the "amount" extra (0 when absent),
            // while SET_SHOPCART_TABHOST selects tab index 2.
            if ("CHANGE_SHOPCART_AMOUNT".equals(intent.getAction())) {
                int amount = intent.getIntExtra("amount", 0);
                String type = intent.getStringExtra("type");
                AppActivity.this.resetTabWidgetShopcartNum(amount, type);
            } else if ("SET_SHOPCART_TABHOST".equals(intent.getAction())) {
                AppActivity.this.tabHost.setCurrentTab(2);
            }
        }
    }

    public void registerMessageReceiver() {
        this.shopcartReceiver = new ShopcartReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("CHANGE_SHOPCART_AMOUNT");
        filter.addAction("SET_SHOPCART_TABHOST");
        // Registered on this activity's context in onCreate and unregistered in onDestroy, so
        // broadcasts are handled only while the group exists.
        registerReceiver(this.shopcartReceiver, filter);
    }

    /**
     * type must not be null because equals is called on it; "add" adds and every other value
     * subtracts. Example: count 4, amount 2, type "remove" gives 2.
     */
    public void resetTabWidgetShopcartNum(int amount, String type) {
        if (type.equals("add")) {
            this.shopcartNum += amount;
        } else {
            this.shopcartNum -= amount;
        }
        setTabWidgetShopcartNumUi(this.shopcartNum);
    }

    /**
     * Only child index 3 is changed; a count of zero or below hides the badge, and anything
     * positive is shown as its number.
     */
    public void setTabWidgetShopcartNumUi(int shopcartNum) {
        TabWidget tabWidget = this.tabHost.getTabWidget();
        int i = 0;
        while (i < tabWidget.getChildCount()) {
            if (i == 3) {
                View tabView = tabWidget.getChildAt(i);
                TextView shopcartNumTv = (TextView) tabView.findViewById(R.id.app_shopcart_num);
                if (shopcartNum > 0) {
                    shopcartNumTv.setText(String.valueOf(shopcartNum));
                    shopcartNumTv.setVisibility(View.VISIBLE);
                } else {
                    shopcartNumTv.setVisibility(View.GONE);
                }
            }
            i++;
        }
    }

    // Back must be pressed twice within two seconds to exit.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A second press of Back within 2000 ms calls
        // finish(). This method returns false for every event, and events other than Back go to
        // super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            if (this.backKeyPressTimes == 0) {
                this.backKeyPressTimes = 1;
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                // The reset runs on a background thread after 2000 ms; the finally block clears
                // the counter even if the sleep is interrupted, so a lone press never leaves the
                // flag stuck at 1.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(2000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            AppActivity.this.backKeyPressTimes = 0;
                        }
                    }
                }.start();
            } else {
                finish();
            }
        } else {
            super.dispatchKeyEvent(event);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver registered in onCreate is not left
        // attached to a destroyed context.
        unregisterReceiver(this.shopcartReceiver);
        super.onDestroy();
    }
}
