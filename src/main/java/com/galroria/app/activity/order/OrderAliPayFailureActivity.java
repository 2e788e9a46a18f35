/*
 * Shows a payment-failed screen for an order, records which payment method failed as an analytics
 * event, and leads the user to that order's detail screen. onCreate reads the extras before the
 * views are bound. Both the detail button and the back button open OrderDetailActivity with the
 * same orderId and then finish this screen.
 */
package com.galroria.app.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.activity.BaseActivity;
import com.zhuge.analysis.stat.ZhugeSDK;

public class OrderAliPayFailureActivity extends BaseActivity {

    private TextView payFailurePromptTv;
    private Button checkOrderDetailBtn;

    private ImageView backBtn;

    private String orderId;
    //支付方式
    private int payModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.order_ali_pay_failure);

        initData();
        initView();
        initEvent();
        setUiData();
    }

    /**
     * 初始化页面数据
     * */
    public void initData(){
        orderId = getIntent().getStringExtra("orderId");
        // payModel 1 and 2 each send their own failure event; the default 0, or any other value,
        // sends no event.
        payModel = getIntent().getIntExtra("payModel",0);
        /**
         * 数据分析
         * **/
        if(payModel == 1){
            ZhugeSDK.getInstance().track(getApplicationContext(), "支付失败--支付宝");
        }else if(payModel == 2){
            ZhugeSDK.getInstance().track(getApplicationContext(), "支付失败--微信");
        }
    }

    public void initView() {
        backBtn = (ImageView)findViewById(R.id.order_pay_success_back_btn);
        payFailurePromptTv = (TextView)findViewById(R.id.pay_ali_failure_prompt);
        checkOrderDetailBtn = (Button)findViewById(R.id.check_order_detail);
    }

    public void initEvent() {
        /**
         * 查看订单详情
         * */
        checkOrderDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The orderId extra is passed on unchanged, so it is null here if the launching
                // intent had none.
                Intent checkDetailIntent = new Intent(OrderAliPayFailureActivity.this,OrderDetailActivity.class);
                checkDetailIntent.putExtra("orderId",orderId);
                startActivity(checkDetailIntent);
                finish();
            }
        });

        //设置返回按钮
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back also opens the order detail rather than simply closing, and finish removes
                // this screen so that returning from the detail does not land on it again.
                Intent checkDetailIntent = new Intent(OrderAliPayFailureActivity.this,OrderDetailActivity.class);
                checkDetailIntent.putExtra("orderId",orderId);
                startActivity(checkDetailIntent);
                finish();
            }
        });
    }

    /*
    * 设置页面显示数据
    * */
    public void setUiData(){
        this.payFailurePromptTv.setText("您的订单，支付失败!");
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 数据分析
         * **/
        //初始化诸葛SDK
        ZhugeSDK.getInstance().init(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /**
         * 数据分析
         * **/
        //提交未发送的数据
        ZhugeSDK.getInstance().flush(getApplicationContext());
    }


}
