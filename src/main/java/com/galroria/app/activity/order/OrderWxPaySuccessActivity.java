/*
 * Shows the confirmation screen after a WeChat payment and asks the server to confirm the payment
 * of the saved order. onCreate reads the order id from the default shared preferences and binds
 * the views. It then wires the three navigation controls, sets the prompt text and sends a
 * checkPay request built from that id. The orderId field is shared by the click handlers and the
 * request. Zhuge analytics is initialised on every resume and flushed when the activity is
 * destroyed.
 */
package com.galroria.app.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.activity.AppActivity;
import com.galroria.app.activity.BaseActivity;
import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderWxPaySuccessActivity extends BaseActivity {

    private Button checkOrderDetailBtn;
    private Button goBuyBtn;
    /**
     * Holds the value of the "orderId" preference, or an empty string when none was saved; that
     * value is passed on unchanged to the detail screen and the check request.
     */
    private String orderId;
    private RequestCallback requestCallback;
    private ImageView backBtn;
    private TextView paySuccessPromptTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.order_wx_pay_success);
        // The order matters: initData fills orderId before any handler or request uses it, and
        // initView looks up the views that initEvent and setUiData need.
        initData();
        initView();
        initEvent();
        setUiData();
        checkWxPay();
    }

    public void initData() {
        orderId = PreferenceManager.getDefaultSharedPreferences(TalvalioApplication.getContext()).getString("orderId", "");
        // Records an analytics event whose name marks a successful payment through the WeChat
        // channel.
        ZhugeSDK.getInstance().track(getApplicationContext(), "支付成功--微信");
    }

    public void initView() {
        backBtn = (ImageView) findViewById(R.id.order_pay_success_back_btn);
        paySuccessPromptTv = (TextView) findViewById(R.id.pay_wx_success_prompt);
        checkOrderDetailBtn = (Button) findViewById(R.id.check_order_detail);
        goBuyBtn = (Button) findViewById(R.id.go_buy);
    }

    public void setUiData() {
        paySuccessPromptTv.setText("您的订单，支付成功!");
    }

    public void initEvent() {

        // Opens the order detail for orderId and finishes this screen, so pressing back from the
        // detail screen skips over it.
        checkOrderDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent checkDetailIntent = new Intent(OrderWxPaySuccessActivity.this, OrderDetailActivity.class);
                checkDetailIntent.putExtra("orderId", orderId);
                startActivity(checkDetailIntent);
                OrderWxPaySuccessActivity.this.finish();
            }
        });

        goBuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to the main app activity with no extras and finishes this screen.
                Intent goBuyIntent = new Intent(OrderWxPaySuccessActivity.this, AppActivity.class);
                startActivity(goBuyIntent);
                OrderWxPaySuccessActivity.this.finish();
            }
        });
        // Does the same as the detail button, so the back arrow leads to the order detail rather
        // than the previous screen.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent checkDetailIntent = new Intent(OrderWxPaySuccessActivity.this, OrderDetailActivity.class);
                checkDetailIntent.putExtra("orderId", orderId);
                startActivity(checkDetailIntent);
                OrderWxPaySuccessActivity.this.finish();
            }
        });
    }


    private void checkWxPay() {
        // The callback is kept in a field and handed to the remote service; onFail only writes a
        // verbose log and shows nothing to the user.
        requestCallback = new RequestCallback() {
            @Override
            public void onSuccess(final String content) {
                boolean result = parseCheckJsonResponse(content);
                if (result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }

            @Override
            public void onFail(final String errorMessage) {
                LogUtils.v("fail", "checkPay fail...");
            }
        };
        JSONObject checkJson = new JSONObject();
        try {
            checkJson.put("OrderId", orderId);
            // payment type 1 is WeChat pay
            checkJson.put("PaymentType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<RequestParameter> parameters = new ArrayList<RequestParameter>();
        // The whole JSON object is sent as one string under the parameter name checkJson, shaped
        // as {"OrderId":…,"PaymentType":1}.
        RequestParameter rq = new RequestParameter("checkJson", checkJson.toString());
        parameters.add(rq);
        RemoteService.getInstance().invoke(this, "checkPay", parameters,true,requestCallback);
    }
    // a status of 0 means the payment was confirmed
    private boolean parseCheckJsonResponse(String response) {
        // Starts as true and is cleared only by an empty or null body or a non-zero status:
        // {"status":0} returns true and {"status":2} returns false.
        boolean result = true;
        if (!TextUtils.isEmpty(response)) {
            {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    if (0 != responseJson.getInt("status")){
                        result = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            result = false;
        }
        return result;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on the first creation.
        ZhugeSDK.getInstance().init(getApplicationContext());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends any queued analytics events before the activity goes away.
        ZhugeSDK.getInstance().flush(getApplicationContext());
    }
}
