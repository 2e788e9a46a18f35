/*
 * Shows orders in a pull-to-refresh list, fetched six at a time from the "getOrderList" remote
 * call, and opens a Unicorn customer-service chat, either generally or about one chosen order.
 * loadOrderListFromServer requests offset offsetNum*6. parseOrderListRespone either replaces
 * consultOrderList after a pull-down refresh or appends to it, and the main-thread handler then
 * refreshes the adapter and stops the spinner. Stopping a scroll on the last row increments
 * offsetNum to fetch the next page, until a short page sets isLasted. The adapter wraps the same
 * list object, so parsed items appear once notifyDataSetChanged runs.
 */
package com.galroria.app.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.BaseActivity;
import com.galroria.app.adapter.ConsultOrderAdapter;
import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.entity.Order;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ProductDetail;
import com.qiyukf.unicorn.api.Unicorn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单咨询列表
 * */
public class ConsultOrderListActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener,SwipeRefreshLayout.OnRefreshListener {

    private ListView consultOrderListView;
    private ImageView backBtn;
    private TextView callServiceTv;
    private SwipeRefreshLayout mSwipeLayout;

    private ConsultOrderAdapter consultOrderListAdapter;

    /**
     * This list instance is handed to the adapter and is cleared and refilled in place, never
     * replaced, so the adapter keeps seeing its contents.
     */
    private List<Order> consultOrderList = new ArrayList<Order>();

    /**
     * Position of the bottom visible row, set in onScroll and compared with the adapter's last
     * position to decide when to load the next page.
     */
    private int lastIndex = 0;
    private int itemCount = 0;
    /**
     * Zero-based page number; the request offset is offsetNum*6, so page 2 asks for rows starting
     * at 12.
     */
    private int offsetNum = 0;
    /**
     * Set once an appended page leaves the list size not a multiple of six, which stops further
     * paging until onRefresh clears it.
     */
    private boolean isLasted = false;
    /**
     * Set by onRefresh so that the next parsed page replaces the list instead of appending to it.
     */
    private boolean isReload = false;
    private boolean orderUpdate = false;//数据是否更新

    private RequestCallback requestCallback;

    private final static int LOAD_ORDER_LIST_COMPLETE = 1;

    /**
     * Created on the main thread, so its messages are handled there after onCreate returns; both
     * success and failure post LOAD_ORDER_LIST_COMPLETE, so the refresh spinner is turned off
     * either way.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){

                case LOAD_ORDER_LIST_COMPLETE:
                    if(orderUpdate){
                        consultOrderListAdapter.notifyDataSetChanged();
                    }
                    mSwipeLayout.setRefreshing(false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.consult_order_list);

        // The request starts before setAdapter, but its completion message can only be handled on
        // the main thread after onCreate finishes, by which time the adapter exists.
        initView();
        loadData();
        setAdapter();
        initEvent();
    }

    /**
     * 初始化页面控件
     * */
    public void initView() {
        consultOrderListView = (ListView)findViewById(R.id.consult_order_List);
        backBtn = (ImageView)findViewById(R.id.order_list_back_btn);
        callServiceTv = (TextView)findViewById(R.id.call_service);
        /**
         * 加载指示器(下拉刷新)
         * */
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(android.R.color.holo_green_dark,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Posted so the spinner is switched on once the view is attached, which covers the first
        // load started in onCreate.
        mSwipeLayout.post(new Runnable() {

            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
            }
        });
    }

    public void setAdapter() {
        consultOrderListAdapter = new ConsultOrderAdapter(this,R.layout.consult_order_list_item,
                consultOrderList,consultOrderListView,0);
        consultOrderListView.setAdapter(consultOrderListAdapter);
        consultOrderListView.setOnScrollListener(this);
        // Passes this activity to the adapter as its callback; onClick below expects the clicked
        // view's tag to hold a row position.
        consultOrderListAdapter.setCallbackEvent(this);
    }

    public void initEvent() {
        //设置返回按钮
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        callServiceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = "每日美妆--客服";
                String desc = "com.galroria.app.activity.order.ConsultOrderListActivity.java";//来源页面
                String urlTitle = "联系客服";//来源页面名称
                ConsultSource source = new ConsultSource(desc, urlTitle, "custom information string");
                //接口调用
                Unicorn.openServiceActivity(TalvalioApplication.getContext(), title, source);
                // When the activity was launched with the service notification extra, the chat is
                // opened again from this activity. The intent is then replaced with an empty one,
                // so a later tap no longer finds the extra.
                if (getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")) {
                    Unicorn.openServiceActivity(ConsultOrderListActivity.this, title, source);
                    setIntent(new Intent());
                }
            }
        });

    }

    public void loadData() {
        loadOrderListFromServer();
    }

    /**
     * 从服务器中重新读取订单列表
     * */
    public void loadOrderListFromServer(){
        // Each request installs a new callback. onSuccess parses first and only then queues the
        // completion message, so the adapter is notified after the list has been updated.
        requestCallback = new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                parseOrderListRespone(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = LOAD_ORDER_LIST_COMPLETE;
                        handler.sendMessage(msg);
                    }
                });
            }

            @Override
            public void onFail(String error) {
                LogUtils.v("fail","fail.........");
                handler.sendEmptyMessage(LOAD_ORDER_LIST_COMPLETE);
            }
        };

        List<RequestParameter> paramters = new ArrayList<RequestParameter>();
        // The page size of six matches the %6 end-of-list check in parseOrderListRespone; for
        // example, offsetNum 1 sends limit 6 and offset 6.
        RequestParameter rq = new RequestParameter("limit",String.valueOf(6));
        RequestParameter rq1 = new RequestParameter("offset",String.valueOf(offsetNum*6));
        paramters.add(rq);
        paramters.add(rq1);
        RemoteService.getInstance().invoke(this, "getOrderList", paramters,true,requestCallback);
    }

    /**
     * 解析订单列表信息
     * */
    public boolean parseOrderListRespone(String result){
        boolean flag = false;
        // An empty or null result skips parsing and falls through to return false.
        flag = TextUtils.isEmpty(result);
        try{
            if(!flag){
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.getInt("status");
                // Only status 0 counts as success; any other status returns false without touching
                // the list.
                if(status == 0){
                    JSONArray orderArrayJson = jsonObject.getJSONArray("data");
                    // Items are collected in a temporary list first, so a JSON error partway
                    // through leaves consultOrderList unchanged.
                    List<Order> tempConsultOrderList = new ArrayList<Order>();
                    for(int i=0;i<orderArrayJson.length();i++){
                        Order order = null;
                        JSONObject orderJson = orderArrayJson.getJSONObject(i);
                        order = JSON.parseObject(orderJson.toString(), Order.class);
                        tempConsultOrderList.add(order);
                    }
                    //下拉刷新：用第一页替换已有列表，之后的加载再按页追加
                    if(isReload){
                        isReload = false;
                        orderUpdate = true;
                        consultOrderList.clear();
                        consultOrderList.addAll(tempConsultOrderList);
                        //加载指定页面
                    }else if(!isReload){
                        orderUpdate = true;
                        consultOrderList.addAll(tempConsultOrderList);
                        // A page shorter than six leaves a remainder. With 6 rows loaded and a
                        // page of 4, the size is 10 and 10 % 6 = 4, so isLasted becomes true and
                        // scrolling stops requesting pages.
                        if(consultOrderList.size() % 6 != 0){
                            isLasted = true;
                        }
                    }

                    return true;
                }
            }
        }catch(JSONException ex){
            ex.printStackTrace();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        switch (view.getId()) {

            //联系客服
            case R.id.order_call_service:
                // The tag is read as a position in consultOrderList; a missing or non-Integer tag
                // does nothing.
                if (tag != null && tag instanceof Integer) {
                    int position = (Integer) tag;
                    final Order order = consultOrderList.get(position);
                    String title = "每日美妆--客服";
                    String desc = "com.galroria.app.fragment.OrderListAdapter.java";//来源页面
                    String urlTitle = "订单咨询";//来源页面名称
                    ConsultSource source = new ConsultSource(desc, urlTitle, "custom information string");
                    // The product card shown in the chat carries the order's item count, its total
                    // money and an order link built from its orderId.
                    ProductDetail qiyuProductDetail = new ProductDetail.Builder().setTitle("订单咨询")
                            .setDesc("商品数量：" + order.getAmount()).setNote("金额￥" + order.getTotalMoney())
                            .setUrl("http://www.shop.example:8888/kf/order?orderId="+order.getOrderId())
                            .setShow(1)
                            .create();
                    source.productDetail = qiyuProductDetail;
                    //接口调用
                    Unicorn.openServiceActivity(TalvalioApplication.getContext(), title, source);
                    if (getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")) {
                        Unicorn.openServiceActivity(this, title, source);
                        setIntent(new Intent());
                    }

                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // lastIndex is the position of the bottom visible row; for example, firstVisibleItem 3
        // with 4 visible rows gives 6.
        this.itemCount = visibleItemCount;
        this.lastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page loads only when scrolling stops with the adapter's final row visible. For
        // example, with 6 rows itemsLastIndex is 5, so a lastIndex of 5 moves offsetNum from 0 to
        // 1.
        int itemsLastIndex = consultOrderListAdapter.getCount() - 1;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastIndex == itemsLastIndex) {
            if(!isLasted){
                offsetNum ++;
                loadOrderListFromServer();
            }
        }
    }

    @Override
    public void onRefresh() {
        // The parser clears isReload once the first page has replaced the list, so later page
        // loads append again.
        isReload = true;
        // isLasted is cleared so paging resumes after a refresh, because the replace branch in the
        // parser never sets it.
        offsetNum = 0; //重新加载第一页
        isLasted = false;
        loadOrderListFromServer();

    }
}
