/*
 * Shows one category's products in a grid, fetched 12 at a time from the remote
 * "getProductListByIds" call with the category id, a page offset and the current sort settings.
 * onActivityCreated reads categoryId, builds the views and adapter, starts the first load and then
 * wires the events. Each response is parsed into productList inside the request callback, and a
 * message posted through the main thread to the handler then refreshes the adapter and stops the
 * refresh spinner. Pull-to-refresh, the three sort headers and scrolling to the bottom all call
 * loadProductListFromServer, differing only in how they reset offsetNum, sortType, sortValue and
 * the list beforehand.
 */
package com.galroria.app.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.product.ProductDetailActivity;
import com.galroria.app.adapter.CategoryProductAdapter;
import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.entity.Product;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 商品分类列表
 */
public class CategoryFragment extends Fragment implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener{


    private View contextView;
    private GridView allProductGrid;
    private ProgressDialog progressDialog;
    private TextView saleVolumeTv, productPriceTv, newProductTv;
    private ImageView priceRankIv,priceDownIv;
    private CategoryProductAdapter productAdapter;
    /**
     * Read from the fragment arguments in onActivityCreated before the first request, and sent
     * unchanged with every page request.
     */
    private String categoryId; //分类id
    private SwipeRefreshLayout mSwipeLayout;
    private List<Map<String, Object>> allProducts = new ArrayList<>();
    /**
     * The list the grid shows: sort clicks clear it at once, a reload replaces it with the new
     * first page, and paging appends each further page.
     */
    private List<Product> productList = new ArrayList<>();

    /**
     * A page index, not an item offset: the request multiplies it by the page size of 12.
     */
    private int offsetNum = 0; //分页起始值
    /**
     * Index of the last visible grid item, kept up to date by onScroll and compared with the
     * adapter's last index in onScrollStateChanged.
     */
    private int lastIndex = 0;
    private int itemCount = 0;
    /**
     * While true, reaching the bottom no longer requests another page. Only parseProductListRespone
     * sets it, from each page it reads, so a refresh or a new sort order reads it anew.
     */
    private boolean isLasted = false; //加载的数据是否已经达到最下，没有更多数据
    private int sortType = 0; //排序类型  0 销量排序   1 价格排序  2 新品排序
    private int sortValue = 0; //排序值  1 升序    2 降序   3 按时间降序
    /**
     * Set by onRefresh and cleared by the first page parsed afterwards, which replaces productList
     * instead of appending to it.
     */
    private boolean isReload = false;     //重新加载数据
    public ImageLoader baseImageLoader = ImageLoader.getInstance();
    public RequestCallback requestCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contextView = inflater.inflate(R.layout.fragment_category,container,false);
        return contextView;

    }

    private void initView(){
        allProductGrid = (GridView)contextView.findViewById(R.id.all_product);
        saleVolumeTv = (TextView)contextView.findViewById(R.id.categroy_sales_volume);
        productPriceTv = (TextView)contextView.findViewById(R.id.categroy_product_price);
        newProductTv = (TextView)contextView.findViewById(R.id.categroy_new_product);
        priceRankIv = (ImageView)contextView.findViewById(R.id.categroy_price_rank);
        priceDownIv = (ImageView)contextView.findViewById(R.id.categroy_price_down);
        mSwipeLayout = (SwipeRefreshLayout) contextView.findViewById(R.id.category_swipe_refresh);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        //下拉刷新
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
            }
        });
    }


    public void loadProductListFromServer(){
        // A new callback is built on every call and stored in the field, so the field always holds
        // the one for the latest request.
        requestCallback = new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                // The list is changed inside the callback, but the adapter is notified only
                // through the handler message, which is sent on the main thread.
                parseProductListRespone(content);
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            // Must match case 1 in the handler, the only case it acts on.
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    });
                }
            }

            public void onFail(String errorMessage){
                LogUtils.v("getProductListByIds","getProductListByIds fail...");
            }
        };
        List<RequestParameter> paramters = new ArrayList<RequestParameter>();
        RequestParameter rp = new RequestParameter("categoryId", categoryId);
        RequestParameter rp1 = new RequestParameter("limit", String.valueOf(12));
        // Example: after two bottom loads offsetNum is 2, so offset is 24 and the server is asked
        // for items 24 to 35.
        RequestParameter rp2 = new RequestParameter("offset", String.valueOf(offsetNum * 12));
        // sortType and sortValue carry the codes described on their fields; the sort header clicks
        // set them before calling this method.
        RequestParameter rp3 = new RequestParameter("sortType",String.valueOf(sortType));
        RequestParameter rp4 = new RequestParameter("sortValue",String.valueOf(sortValue));
        paramters.add(rp);
        paramters.add(rp1);
        paramters.add(rp2);
        paramters.add(rp3);
        paramters.add(rp4);
        RemoteService.getInstance().invoke(getActivity(), "getProductListByIds", paramters, false, requestCallback);
    }

    /**
     * Returns false for an empty response or a non-zero status and true otherwise, including when
     * a JSONException is caught and printed, in which case productList stays as it was.
     */
    public boolean parseProductListRespone(String response){
        if (!TextUtils.isEmpty(response)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("status");
                if (status == 0) {
                    // Pages are applied only when "data" reads as a non-empty string; a missing
                    // "data" key makes getString throw, which lands in the catch below.
                    if (jsonObject.getString("data") != null && !jsonObject.getString("data").equals("")) {
                        int productCount = jsonObject.getInt("count");
                        List<Product> tempProductList = new ArrayList<>();
                        JSONArray productArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < productArray.length(); i++) {
                            Product product = JSON.parseObject(productArray.getJSONObject(i).toString(), Product.class);
                            tempProductList.add(product);
                        }
                        // On a reload the old items are dropped only now, so the grid keeps
                        // showing them until the new first page has arrived.
                        if(isReload){
                            isReload = false;
                            productList.clear();
                            productList.addAll(tempProductList);
                        } else {
                            productList.addAll(tempProductList);
                        }

                        // Example: with count 30 and a page of 12 items this is false and paging
                        // goes on; with count 5 and a page of 5 items it becomes true.
                        isLasted = tempProductList.size() == productCount;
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

    public void setAdapter(){
        // productList is handed to the adapter here, so later changes to productList are shown
        // after notifyDataSetChanged.
        productAdapter = new CategoryProductAdapter(getActivity(), R.layout.category_product_item,productList,allProductGrid);
        allProductGrid.setAdapter(productAdapter);
        allProductGrid.setVerticalScrollBarEnabled(false);

    }

    public void initEvent(){
        allProductGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent productDetailIntent = new Intent(TalvalioApplication.getContext(),ProductDetailActivity.class);
                // The clicked position indexes productList, the list given to the adapter in
                // setAdapter.
                productDetailIntent.putExtra("productId",productList.get(position).getProductId());
                productDetailIntent.putExtra("from", "categroyList");
                startActivity(productDetailIntent);
            }
        });

        allProductGrid.setOnScrollListener(this);

        saleVolumeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grays every header first, then marks this one black; sales order always requests
                // sortValue 1 and starts again from page 0 with an emptied grid.
                resetProductFlag();
                saleVolumeTv.setTextColor(getResources().getColor(R.color.black));
                sortType = 0;
                offsetNum = 0; //分页起始值
                sortValue = 1;
                productList.clear();
                productAdapter.notifyDataSetChanged();
                loadProductListFromServer();
                ZhugeSDK.getInstance().track(getActivity(),"销量排序");
            }
        });

        productPriceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetProductFlag();
                productPriceTv.setTextColor(getResources().getColor(R.color.black));
                sortType = 1;
                // Each tap flips the direction: 1 becomes 2 with the down icon, and anything else,
                // including 0 before any sort or 3 after the new-product sort, becomes 1 with the
                // up icon.
                if(sortValue == 1){
                    sortValue = 2;
                    priceRankIv.setImageResource(R.drawable.common_icon_rank_down);
                }else {
                    sortValue = 1;
                    priceRankIv.setImageResource(R.drawable.common_icon_rank_up);
                }
                productList.clear();
                offsetNum = 0;
                productAdapter.notifyDataSetChanged();
                loadProductListFromServer();
                ZhugeSDK.getInstance().track(getActivity(),"价格排序");
            }
        });

        newProductTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets sortType and sortValue before resetProductFlag, which touches only the
                // header colors and price icon, so the order does not change the request.
                sortType = 2;
                sortValue = 3;
                resetProductFlag();
                newProductTv.setTextColor(getResources().getColor(R.color.black));
                productList.clear();
                offsetNum = 0;
                productAdapter.notifyDataSetChanged();
                loadProductListFromServer();
                ZhugeSDK.getInstance().track(getActivity(),"新品排序");
            }
        });
    }
    /**
     * Grays all three sort headers and puts the price icon back to its default; each click handler
     * then highlights its own header afterwards.
     */
    private void resetProductFlag(){
        saleVolumeTv.setTextColor(getResources().getColor(R.color.gray));
        productPriceTv.setTextColor(getResources().getColor(R.color.gray));
        newProductTv.setTextColor(getResources().getColor(R.color.gray));
        priceRankIv.setImageResource(R.drawable.common_icon_rank_default);
    }

    /**
     * Runs on the main thread, so adapter and spinner updates happen here and not in the request
     * callback.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
          switch (msg.what){
              case 1:
                  productAdapter.notifyDataSetChanged();
                  mSwipeLayout.setRefreshing(false);
                  break;
          }
          super.handleMessage(msg);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // categoryId must be set before the first request, and the adapter must exist before the
        // load and initEvent, because the handler, the scroll listener and the sort clicks all use
        // productAdapter.
        categoryId = getArguments().getString("categoryId");
        initView();
        setAdapter();
        loadProductListFromServer();
        initEvent();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onScroll(AbsListView view, int firstItem, int itemCount, int totalItemCount) {
        this.itemCount = itemCount;
        // Example: first visible item 8 with 4 items visible gives lastIndex 11.
        this.lastIndex = firstItem+itemCount-1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = productAdapter.getCount()-1;
        // Loads the next page only when scrolling stops with the last item visible; with 12 items
        // loaded and lastIndex 11, offsetNum goes from 0 to 1 and items 12 to 23 are requested.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastIndex == itemsLastIndex && !isLasted){
            offsetNum++;
            loadProductListFromServer();
        }
    }

    /**
     * Builds the dialog on first use and reuses it afterwards.
     */
    private void showProgressDialog(){
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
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
    public void onResume() {
        super.onResume();
        // Initializes the analytics SDK each time the fragment resumes; the sort clicks send their
        // events through it.
        ZhugeSDK.getInstance().init(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Flushes pending analytics events when the fragment is destroyed.
        ZhugeSDK.getInstance().flush(getActivity());
    }

    @Override
    public void onRefresh() {
        // Restarts from page 0 with the current sort; the existing items stay until
        // parseProductListRespone replaces them.
        isReload = true;
        offsetNum = 0;
        loadProductListFromServer();
    }

    /**
     * 图片内存回收
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ImageLoader.getInstance is a shared singleton, so this clears its memory cache for every
        // user in the app, not just this grid.
        baseImageLoader.clearMemoryCache();
    }
}
