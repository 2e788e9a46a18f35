/*
 * Lists the user's coupons for one status in a ListView, fetched 8 at a time from the remote
 * "getCouponList" call. The status comes from the fragment arguments and is sent with every
 * request and handed to the adapter. Each response is parsed into couponList inside the request
 * callback, and a GET_COUPON_LIST message handled on the main thread then stops the spinner and
 * shows either the list or a no-data image. Pull-to-refresh restarts from page 0, and scrolling to
 * the bottom asks for the next page until a page that is not full is seen.
 */
package com.galroria.app.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import cc.talvalio.mrmzapp.R;

import com.alibaba.fastjson.JSON;
import com.galroria.app.adapter.CouponAdapter;
import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.entity.Coupon;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 优惠券列表
 */
public class CouponFragment extends Fragment implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    private View contextView;
    private ListView couponListView;
    private CouponAdapter couponAdapter;
    private List<Coupon> couponList = new ArrayList<>();
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Replaced by the "status" argument in onCreateView; sent with each request and passed to the
     * adapter.
     */
    private String couponStatus = "0";
    private int lastIndex = 0;
    private int itemCount = 0;
    private int offsetNum = 0; //分页起始值
    private ImageView noDataIv;
    /**
     * The only message code the handler acts on; both success and failure send it.
     */
    private final static int GET_COUPON_LIST = 1;

    /**
     * Set to true whenever a page is parsed; the handler shows and refreshes the list only while
     * it is true and the list is not empty.
     */
    private boolean couponListUpdate = false;
    /**
     * Set by pull-to-refresh. A reload replaces the list with the new first page.
     */
    private boolean isReload = false;
    /**
     * Stops bottom-of-list paging once set; only the append path in parseCouponListRespone sets
     * it, and onRefresh clears it.
     */
    private boolean isLasted = false;

    private RequestCallback requestCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contextView = inflater.inflate(R.layout.fragment_coupont,container,false);
        // Read here so the status is set before onActivityCreated starts the first request.
        couponStatus = getArguments().getString("status");
        return contextView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The request is only started in initData; setAdpater builds the adapter and registers the
        // scroll listener right afterwards.
        initView();
        initData();
        setAdpater();
        super.onActivityCreated(savedInstanceState);
    }

    public void setAdpater(){
        // couponList is handed to the adapter, so the handler's notifyDataSetChanged shows changes
        // made to that list.
        couponAdapter = new CouponAdapter(getActivity(), R.layout.coupon_item, couponList,couponListView,couponStatus);
        couponListView.setAdapter(couponAdapter);
        couponListView.setOnScrollListener(this);
    }

    private void initView(){
        couponListView = (ListView)contextView.findViewById(R.id.coupon_list);
        noDataIv = (ImageView)contextView.findViewById(R.id.no_data);
        mSwipeLayout = (SwipeRefreshLayout) contextView.findViewById(R.id.coupon_swipe_refresh);
        mSwipeLayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeLayout.setOnRefreshListener(this);
        //下拉刷新
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
            }
        });
    }

    private void initData(){
        getCouponListFromServer();
    }


    public void getCouponListFromServer(){
        requestCallback = new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                // The list is changed inside the callback, while view changes go through the
                // handler message posted on the main thread.
                parseCouponListRespone(content);
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = GET_COUPON_LIST;
                            handler.sendMessage(msg);
                        }
                    });
                }
            }

            @Override
            public void onFail(String errorMessage) {
                // Failure sends the same message, so the spinner still stops and the empty image
                // is shown when nothing has been loaded.
                LogUtils.v("fail", "getCouponList fail....");
                Message msg = new Message();
                msg.what = GET_COUPON_LIST;
                handler.sendMessage(msg);
            }
        };
        List<RequestParameter> paramters = new ArrayList<RequestParameter>();
        RequestParameter rp = new RequestParameter("status","" + couponStatus);
        RequestParameter rp1 = new RequestParameter("limit", "8");
        // Example: offsetNum 3 gives offset 24, asking for coupons 24 to 31.
        RequestParameter rp2 = new RequestParameter("offset", "" + offsetNum * 8);
        paramters.add(rp);
        paramters.add(rp1);
        paramters.add(rp2);
        // A new callback is built on every call and stored in the field.
        RemoteService.getInstance().invoke(getActivity(), "getCouponList", paramters, true, requestCallback);

    }

    /**
     * Returns false for an empty response or a non-zero status, true otherwise, including after a
     * caught JSONException that leaves couponList unchanged.
     */
    public boolean parseCouponListRespone(String  response){
        if (!TextUtils.isEmpty(response)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("status");
                if (status == 0) {
                    if (jsonObject.getString("data") != null && !jsonObject.getString("data").equals("")) {
                        JSONArray couponJsonArray = jsonObject.getJSONArray("data");
                        List<Coupon> tempCouponList = new ArrayList<>();
                        for (int i = 0; i < couponJsonArray.length(); i++) {
                            Coupon coupon = JSON.parseObject(couponJsonArray.getJSONObject(i).toString(), Coupon.class);
                            tempCouponList.add(coupon);
                        }
                        // A reload replaces everything loaded so far with the new first page.
                        if(isReload) {
                            isReload = false;
                            couponListUpdate = true;
                            couponList.clear();
                            couponList.addAll(tempCouponList);
                        } else if(!isReload){
                            couponListUpdate = true;
                            couponList.addAll(tempCouponList);
                            // a page that is not full means there is no more data
                            if((couponList.size() % 8) != 0){
                                isLasted = true;
                            }
                        }
                    }
                }else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            return false;
        }

        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstItem, int itemCount, int totalItemCount) {
        this.itemCount = itemCount;
        this.lastIndex = firstItem+itemCount-1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: with 8 coupons loaded the last index is 7; when scrolling stops with item 7
        // visible, offsetNum becomes 1 and items 8 to 15 are requested.
        int itemsLastIndex = couponAdapter.getCount()-1;
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastIndex == itemsLastIndex && !isLasted){
            offsetNum++;
            getCouponListFromServer();
        }
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case GET_COUPON_LIST:
                    // The spinner stops on every message, whether the request succeeded or failed.
                    mSwipeLayout.setRefreshing(false);
                    if(couponListUpdate && couponList != null && couponList.size() > 0){
                        couponListView.setVisibility(View.VISIBLE);
                        couponAdapter.notifyDataSetChanged();
                        noDataIv.setVisibility(View.GONE);
                    } else if (couponList != null && couponList.size() == 0){
                        couponListView.setVisibility(View.GONE);
                        noDataIv.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void showProgressDialog(){
        if (progressDialog == null) {
            // Builds the dialog with the application context on first use and reuses it
            // afterwards.
            progressDialog = new ProgressDialog(TalvalioApplication.getContext());
            progressDialog.setMessage("正在加载...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    private void closeProgressDialog(){
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRefresh() {
        isReload = true;
        // Clears isLasted so paging can resume, and resets the page index; the old coupons stay
        // until the first new page replaces them.
        isLasted = false;
        offsetNum = 0;
        getCouponListFromServer();
    }
}
