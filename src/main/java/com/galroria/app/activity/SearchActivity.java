/*
 * Runs a product search screen. On creation it fetches the user's search history and a set of hot
 * keywords from the server and draws each as a row of tappable text chips. Typed or chosen queries
 * are sent to the server to fill matchProductList, which backs matchResultAdapter. Each network
 * call has the same shape: a RequestCallback is built, stored in requestCallback and handed to
 * RemoteService.invoke with a method name and parameters; onSuccess parses the JSON reply into the
 * activity's lists and then moves to the UI thread, either directly or by posting a message to
 * handler. Touches outside a focused EditText dismiss the soft keyboard, and analytics are
 * initialised on resume and flushed on destroy.
 */
package com.galroria.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.product.ProductDetailActivity;
import com.galroria.app.adapter.CategoryProductAdapter;
import com.galroria.app.comparator.KeyWordComparator;
import com.galroria.app.custom.NextLineLineatLayout;
import com.galroria.app.custom.SearchView;
import com.galroria.app.entity.KeyWord;
import com.galroria.app.entity.Product;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;
import com.galroria.app.util.SoftInputUtils;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements SearchView.SearchViewListener {

    /**
     * Message codes for handler; each is posted by a network callback once its reply is accepted.
     * ADD_HISTORY is handled as a no-op, because addSearchHistoryBySearchStr updates historyList
     * itself.
     */
    private static final int LOAD_KEY_WORD_COMPLETE = 1;   //加载热点搜索记录完毕
    private static final int LOAD_HISTORY_COMPLETE = 2;      //加载历史记录完毕
    private static final int ADD_HISTORY = 3;     //将搜索的字符加入历史库
    private static final int REMOVE_HISTORY = 4;   //清空历史记录
    private SearchView searchView;              //搜索View
    /**
     * Reassigned by every request method, so it only refers to the most recent callback; each
     * callback is also passed straight to RemoteService.invoke.
     */
    private RequestCallback requestCallback;

    private ListView resultListView;
    private CategoryProductAdapter matchResultAdapter;               //匹配的结果列表适配器
    /**
     * Backing list for matchResultAdapter. The name search, the word search and the product-id
     * request all clear and refill this same list, so the last reply parsed decides what is shown.
     */
    private List<Product> matchProductList = new ArrayList<Product>();        //匹配的结果list
    private LinearLayout keyWordLayout;           //热点搜索
    private NextLineLineatLayout keyWordLl;
    /**
     * Hot keywords appended by parseKeyWordResponse, then sorted and drawn by setKeyWordUI.
     */
    private List<KeyWord> keyWordList = new ArrayList<KeyWord>();

    private RelativeLayout noProductLayout;     //没有找到商品

    private static int DEFAULT_HINT_SIZE=10;
    private NextLineLineatLayout historyLl;          //搜索历史表格
    private LinearLayout historyLayout;
    /**
     * Replaced wholesale by parseHistoryResponse and appended to after a search is saved;
     * setSearchHistoryUI redraws the chips from it.
     */
    private List<String> historyList = new ArrayList<String>();    //历史搜索记录列表
    private ArrayAdapter<String> historyAdapter;

    private ImageView historyClearIv;          //清空历史记录按钮
    private ImageView inputDeleteIv;
    private EditText searchInputEt;
    private Button searchCancleBtn;
    private GridView resultGridView;

    /**
     * Built with no Looper argument while the activity is constructed, so it is bound to the main
     * thread; callbacks post here and the matching UI method runs on a later pass of the main
     * loop.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case LOAD_HISTORY_COMPLETE:
                    setSearchHistoryUI();
                    break;
                case LOAD_KEY_WORD_COMPLETE:
                    setKeyWordUI();
                    break;
                case ADD_HISTORY:
                    break;
                case REMOVE_HISTORY:
                    // Local history is emptied only after the server confirms the clear; the chip
                    // row is then rebuilt, which hides the history block.
                    historyList.clear();
                    setSearchHistoryUI();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws when the
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search);
        // initView must run first because it fills the view fields that initEvent attaches
        // listeners to.
        initView();
        initEvent();
        initData();
        setAdapter();
        ZhugeSDK.getInstance().track(getApplicationContext(),"搜索页面");
    }

    /**
     * Starts both server loads; each one redraws only its own section when its reply is accepted.
     */
    public void initData(){
        loadHistoryFromServer();
        loadKeyWordFromServer();
    }

    public void setAdapter(){
        // The adapter wraps matchProductList itself, so later code that refills that list only
        // needs notifyDataSetChanged, not a new adapter.
        matchResultAdapter = new CategoryProductAdapter(this, R.layout.category_product_item, matchProductList, null);
        searchView.setMatchResultAdapter(matchResultAdapter);
    }

    private void initView() {
        searchCancleBtn = (Button) findViewById(R.id.search_cancle);
        searchCancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });
        historyClearIv=(ImageView)findViewById(R.id.history_clear);
        historyLayout=(LinearLayout)findViewById(R.id.history_layout);
        historyLl = (NextLineLineatLayout) findViewById(R.id.history);
        keyWordLayout=(LinearLayout)findViewById(R.id.key_word_layout);
        keyWordLl=(NextLineLineatLayout)findViewById(R.id.key_word);
        searchView = (SearchView) findViewById(R.id.custom_search);
        searchInputEt=(EditText)findViewById(R.id.search_input);
        inputDeleteIv=(ImageView)findViewById(R.id.search_delete);
        resultGridView=(GridView) findViewById(R.id.search_products);
        noProductLayout = (RelativeLayout) findViewById(R.id.no_product_layout);

        // The SearchView reports back through onRefreshAutoSearch and onSearch below.
        searchView.setSearchViewListener(this);
        searchInputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Returning false for other actions leaves them to the default editor handling.
                if(actionId==EditorInfo.IME_ACTION_SEARCH){
                    // The text is sent as typed, even when empty; an empty query is never saved to
                    // history because isExistHistory treats the empty string as already present.
                    String productName = searchInputEt.getText().toString();
                    getProductsByName(productName);
                    flag = true;
                }
                return flag;
            }
        });
    }

    public void initEvent(){
        historyClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog uses a hand-built view: a centred red message 70 dp
                // tall, with the height converted to pixels using the screen density.
                AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
                LinearLayout linearLayout = new LinearLayout(SearchActivity.this);
                TextView messageTv = new TextView(SearchActivity.this);
                // Example: at density 1.5 the height is 105 px; at density 2.75 it is 192.5, which
                // the cast truncates to 192.
                messageTv.setHeight((int) (70 * getMetricsDensity()));
                messageTv.setText("是否清空搜索记录");
                messageTv.setTextSize(18f);
                ColorStateList csl = getResources().getColorStateList(R.color.red);
                // The colour is applied only when the resource resolves; otherwise the TextView
                // keeps its default colour.
                if (csl != null) {
                    messageTv.setTextColor(csl);
                }
                messageTv.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.addView(messageTv, params);
                builder.setView(linearLayout);

                linearLayout.setGravity(Gravity.CENTER);
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the server request starts here; the local list is cleared later,
                        // when the REMOVE_HISTORY message arrives.
                        removeHistoryRecord();
                    }
                }).create().show();
            }
        });
        inputDeleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the screen to its pre-search state: empties the results, clears the
                // input, hides this button and redraws the history chips from historyList.
                matchProductList.clear();
                matchResultAdapter.notifyDataSetChanged();
                searchInputEt.setText("");
                inputDeleteIv.setVisibility(View.GONE);
                setSearchHistoryUI();
            }
        });
    }

    public void getProductsByName(final String productName){
        // When the reply is accepted by parseSearchResponse, switches to results mode: shows the
        // grid and the clear button, hides the keyword and history blocks, and saves the query as
        // history if it is not already listed.
        requestCallback = new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                boolean result = parseSearchResponse(content);
                if(result){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            matchResultAdapter.notifyDataSetChanged();
                            inputDeleteIv.setVisibility(View.VISIBLE);
                            resultGridView.setVisibility(View.VISIBLE);
                            keyWordLayout.setVisibility(View.GONE);
                            historyLayout.setVisibility(View.GONE);
                            // Checked against the local copy only, so a query already in
                            // historyList is not sent to addSearchHistory again.
                            if(!isExistHistory(productName)){
                                addSearchHistoryBySearchStr(productName);
                            }
                        }
                    });
                }
            }
            @Override
            public void onFail(String errorMessage) {
                LogUtils.v("fail", "getProductListByName fail.....");
            }
        };
        List<RequestParameter> parameters = new ArrayList<>();
        RequestParameter rq = new RequestParameter("productName",productName);
        // Fixed first page of 20 products starting at offset 0; no further pages are requested
        // here.
        RequestParameter rq1 = new RequestParameter("limit",String.valueOf(20));
        RequestParameter rq2 = new RequestParameter("offset",String.valueOf(0));
        parameters.add(rq);parameters.add(rq1);parameters.add(rq2);
        RemoteService.getInstance().invoke(this,"getProductListByName",parameters,false,requestCallback);
    }

    /**
     * 判断搜索字符是否存在
     */
    public boolean isExistHistory(String searchStr){
        // Linear scan using String.equals, so matching is exact and case-sensitive. Example: with
        // historyList holding "Tea", the query "tea" returns false and "Tea" returns true.
        boolean isExist=false;
        // The empty string returns true, so callers never store an empty query.
        if(!"".equals(searchStr)){
            for (int i=0;i<historyList.size();i++){
                if(historyList.get(i).equals(searchStr)){
                    isExist=true;
                    break;
                }
            }
        }else {
            isExist=true;
        }
        return isExist;
    }

    public void loadHistoryFromServer(){
        requestCallback = new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                boolean result = parseHistoryResponse(content);
                if(result){
                    // The reply is parsed first, then a message is posted so that
                    // setSearchHistoryUI runs from handler on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = LOAD_HISTORY_COMPLETE;
                            handler.sendMessage(msg);
                        }
                    });
                }
            }

            @Override
            public void onFail(String errorMessage) {
                LogUtils.v("fail","getKeyWord fail.....");
            }
        };
        RemoteService.getInstance().invoke(this,"getSearchHistory",null,true,requestCallback);
    }
    /**
     * Returns true for status 0, and also when the JSON fails to parse; returns false for an empty
     * reply or a non-zero status. historyList is cleared before parsing, so a non-zero status or
     * malformed JSON leaves it empty. With status 0 and non-empty data, it is replaced by a new
     * list built by fastjson.
     */
    public boolean parseHistoryResponse(String response){
        boolean isSuccess=false;
        if(!TextUtils.isEmpty(response)){
            historyList.clear();
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("status");
                if(status==0){
                    isSuccess=true;
                    // getString throws JSONException when data is absent; that is caught below and
                    // still counts as success, with an empty list.
                    if(jsonObject.getString("data")!=null && !jsonObject.getString("data").equals("")){
                        JSONArray historyJsonArray = jsonObject.getJSONArray("data");
                        // historyList now refers to a fresh ArrayList produced by fastjson, and
                        // setSearchHistoryUI reads each entry as a String.
                        historyList = JSON.parseObject(historyJsonArray.toString(),ArrayList.class);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                isSuccess=true;
            }
        }
        return isSuccess;
    }

    public void loadKeyWordFromServer(){
        requestCallback = new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                boolean result = parseKeyWordResponse(content);
                if(result){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = LOAD_KEY_WORD_COMPLETE;
                            handler.sendMessage(msg);
                        }
                    });
                }
            }

            @Override
            public void onFail(String errorMessage) {
                LogUtils.v("fail","getKeyWord fail.....");
            }
        };
        RemoteService.getInstance().invoke(this,"getKeyWord",null,false,requestCallback);
    }

    /**
     * Follows the same status rules as parseHistoryResponse, but keyWordList is not cleared: each
     * parsed KeyWord is appended, and entries added before a failing element stay. Example: if
     * data holds three items and the second is not an object, the first is added, getJSONObject
     * then throws, and the method still returns true.
     */
    public boolean parseKeyWordResponse(String response){
        boolean isSuccess=false;
        if(!TextUtils.isEmpty(response)){
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("status");
                if(status==0){
                    isSuccess=true;
                    // Status 0 with empty data succeeds with nothing added, so setKeyWordUI still
                    // runs and draws no chips.
                    if(jsonObject.getString("data")==null || jsonObject.getString("data").equals("")){
                        return isSuccess;
                    }
                    JSONArray keyWordJsonArray = jsonObject.getJSONArray("data");
                    for (int i=0;i<keyWordJsonArray.length();i++){
                        KeyWord keyWord = JSON.parseObject(keyWordJsonArray.getJSONObject(i).toString(), KeyWord.class);
                        keyWordList.add(keyWord);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                isSuccess=true;
            }
        }
        return isSuccess;
    }

    /**
     * Sorts with KeyWordComparator and uses the first sorted title as the input hint, then adds
     * one chip per keyword. The row is not cleared first, so each call appends another set of
     * chips.
     */
    public void setKeyWordUI(){
        KeyWordComparator comparator = new KeyWordComparator();
        Collections.sort(keyWordList, comparator);
        if(!keyWordList.isEmpty()){
            searchInputEt.setHint(keyWordList.get(0).getTitle());
        }
        for (int i=0;i<keyWordList.size();i++){
            final KeyWord keyWord = keyWordList.get(i);
            LayoutInflater mInflater = LayoutInflater.from(this);
            View v= mInflater.inflate(R.layout.search_history_item, null);
            TextView keyWordTv= (TextView)v.findViewById(R.id.history_item);
            keyWordTv.setText(keyWord.getTitle());
            // Router types 1 and 2 open another screen when tapped and are drawn gold; any other
            // value runs an in-page product load and is drawn grey.
            if(keyWord.getRouterType()==2 || keyWord.getRouterType()==1){
                keyWordTv.setTextColor(getResources().getColor(R.color.golden));
            }else{
                keyWordTv.setTextColor(getResources().getColor(R.color.font_gray_color));
            }
            keyWordTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(keyWord.getRouterType()==1){
                        Intent intent = new Intent(SearchActivity.this, ProductDetailActivity.class);
                        // For type 1, the whole productIds string is passed as the single
                        // productId extra to ProductDetailActivity.
                        intent.putExtra("productId",keyWord.getProductIds());
                        startActivity(intent);
                    }else if(keyWord.getRouterType()==2){
                        Intent themeIntent = new Intent(SearchActivity.this, ThemeH5Activity.class);
                        themeIntent.putExtra("contentUrl", keyWord.getRouterUrl());
                        themeIntent.putExtra("topicTitle", keyWord.getTitle());
                        startActivity(themeIntent);
                    }else{
                        // Other types load the listed products into the results and put the
                        // keyword title in the input with the cursor at its end. Unlike
                        // getProductsByName, this path does not save the title to history.
                        getRecommendProductDataByProductIds(keyWord.getProductIds());
                        searchInputEt.setText(keyWord.getTitle());
                        searchInputEt.setSelection(keyWord.getTitle().length());
                    }
                }
            });
            keyWordLl.addView(keyWordTv);
        }
    }

    /**
     * 设置搜索历史UI
     */
    public void setSearchHistoryUI(){
        // Rebuilds the chip row from scratch, so repeated calls do not duplicate chips; a null or
        // empty list hides the whole history block.
        if (historyList!=null && historyList.size()!=0) {
            historyLl.removeAllViews();
            historyLayout.setVisibility(View.VISIBLE);
            for (int i=0;i<historyList.size();i++){
                final String history=historyList.get(i);
                LayoutInflater mInflater = LayoutInflater.from(this);
                View v= mInflater.inflate(R.layout.search_history_item, null);
                TextView historyTv= (TextView)v.findViewById(R.id.history_item);
                historyTv.setText(history);
                historyTv.setTextColor(getResources().getColor(R.color.font_gray_color));
                historyTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a chip fills the input, moves the cursor to the end and reruns
                        // the search; the query is already in historyList, so it is not saved
                        // again.
                        searchInputEt.setText(history);
                        searchInputEt.setSelection(history.length());
                        getProductsByName(history);
                    }
                });
                historyLl.addView(historyTv);
            }
        }else {
            historyLl.removeAllViews();
            historyLayout.setVisibility(View.GONE);
        }
    }

    public void removeHistoryRecord(){
        // The server clears the stored history first. Only a reply that parseRemoveHistoryResponse
        // accepts posts REMOVE_HISTORY, which clears the local list and redraws it.
        requestCallback = new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                boolean result = parseRemoveHistoryResponse(content);
                if(result){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = REMOVE_HISTORY;
                            handler.sendMessage(msg);
                        }
                    });
                }
            }
            @Override
            public void onFail(String errorMessage) {
                LogUtils.v("fail", "removeHistory fail.....");
            }
        };
        RemoteService.getInstance().invoke(this,"clearSearchHistory",null,true,requestCallback);
    }
    /**
     * Returns true for status 0 or for a reply that is not valid JSON, and false for an empty
     * reply or any other status; the data field is not read.
     */
    public boolean parseRemoveHistoryResponse(String response){
        boolean isSuccess=false;
        if(!TextUtils.isEmpty(response)){
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("status");
                if(status==0){
                    isSuccess=true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                isSuccess=true;
            }
        }
        return isSuccess;
    }


    /**
     * 获取匹配结果列表list
     */
    private void getMatchResultData(String text) {
        // Empties the shared results at once, then asks the server for matches to the text; the
        // adapter is notified only when the reply arrives.
        matchProductList.clear();
        searchProductByWord(text);
    }

    /**
     * 根据searchView回传的text处理后跳转
     */
    public void goToProductDetail(String text) {
        // The text from SearchView is used directly as the productId extra.
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("productId", text);
        startActivity(intent);
    }

    /**
     * 获取搜索的商品列表list
     */
    public void searchProductByWord(String word){
        requestCallback = new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                // When the reply is accepted, only the adapter is refreshed; block visibility is
                // left unchanged and nothing is saved to history.
                boolean result = parseSearchResponse(content);
                if(result){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            matchResultAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onFail(String errorMessage) {
                LogUtils.v("fail","getSearchWord fail....");
            }
        };
        List<RequestParameter> paramters = new ArrayList<>();
        // The whole text is sent under the single parameter word.
        RequestParameter rp = new RequestParameter("word",word);
        paramters.add(rp);
        RemoteService.getInstance().invoke(this,"getSearchWord",paramters,false,requestCallback);
    }
    /**
     * Unlike the other parsers, this starts from true and returns false only for an empty reply,
     * so a non-zero status or malformed JSON still counts as success. Example: {"status":1}
     * returns true and keeps the previous products; {"status":0,"data":""} makes getJSONArray
     * throw, which is caught, and also returns true with the list unchanged.
     */
    public boolean parseSearchResponse(String response){
        boolean isSuccess=true;
        if(!TextUtils.isEmpty(response)){
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("status");
                if(status==0){
                    if(jsonObject.getJSONArray("data")==null || jsonObject.getString("data").equals("")){
                        return isSuccess;
                    }
                    JSONArray productArray = jsonObject.getJSONArray("data");
                    // The list is cleared only after data is confirmed to be an array, so an empty
                    // array clears the results while a bad value keeps them.
                    matchProductList.clear();
                    for (int i=0;i<productArray.length();i++){
                        Product product = JSON.parseObject(productArray.getJSONObject(i).toString(), Product.class);
                        matchProductList.add(product);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            isSuccess=false;
        }
        return isSuccess;
    }

    /**
     * Sends the query as a JSON object with one ProductName key. Once the server accepts it, the
     * string is appended to historyList on the UI thread, but the chips are not redrawn until
     * setSearchHistoryUI next runs, for example after the clear-input button is tapped.
     */
    public void addSearchHistoryBySearchStr(final String searchStr){
        requestCallback = new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                boolean result = parseAddSearchResponse(content);
                if(result){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = ADD_HISTORY;
                            handler.sendMessage(msg);
                            // ADD_HISTORY is a no-op in handler, so this append is the only local
                            // effect of a saved search.
                            historyList.add(searchStr);
                        }
                    });
                }
            }

            @Override
            public void onFail(String errorMessage) {
                LogUtils.v("fail","getSearchWord fail....");
            }
        };
        JSONObject historyJson = new JSONObject();
        try {
            // JSONObject.put throws only for a null key or a non-finite number, and neither
            // applies to a string value under a fixed key, so this catch is not expected to run.
            historyJson.put("ProductName",searchStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<RequestParameter> paramters = new ArrayList<>();
        RequestParameter rp = new RequestParameter("historyJson",historyJson.toString());
        paramters.add(rp);
        RemoteService.getInstance().invoke(this,"addSearchHistory",paramters,true,requestCallback);
    }
    /**
     * Uses the same acceptance rules as parseRemoveHistoryResponse: status 0 or unparseable JSON
     * counts as success.
     */
    public boolean parseAddSearchResponse(String response){
        boolean isSuccess=false;
        if(!TextUtils.isEmpty(response)){
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("status");
                if(status==0){
                    isSuccess=true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                isSuccess=true;
            }
        }
        return isSuccess;
    }

    //根据热点搜索标题，获取相关商品列表
    public void getRecommendProductDataByProductIds(final String productIds) {
        // Loads the products in a hot keyword's id list. When the reply is accepted, it switches
        // to results mode just as a name search does, but without saving to history.
        requestCallback = new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                boolean result = parseProductResponse(content);
                if(result){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            matchResultAdapter.notifyDataSetChanged();
                            inputDeleteIv.setVisibility(View.VISIBLE);
                            resultGridView.setVisibility(View.VISIBLE);
                            keyWordLayout.setVisibility(View.GONE);
                            historyLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onFail(String errorMessage) {
                LogUtils.v("fail","get recommendProduct fail...");
            }
        };
        List<RequestParameter> parameters = new ArrayList<>();
        // The ids string is forwarded unchanged as productIds.
        RequestParameter rq = new RequestParameter("productIds",productIds);
        parameters.add(rq);
        RemoteService.getInstance().invoke(this, "getProductListByIds", parameters, false, requestCallback);
    }
    /**
     * With status 0, data must be a JSON array. It is read before the results are cleared, so
     * missing or non-array data throws JSONException, keeps the old results and still returns
     * true. A non-zero status or an empty reply returns false, and the screen is left as it was.
     */
    public boolean parseProductResponse(String response){
        boolean isSuccess=false;
        if(!TextUtils.isEmpty(response)){
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("status");
                if(status==0){
                    isSuccess=true;
                    JSONArray productJsonArray = jsonObject.getJSONArray("data");
                    matchProductList.clear();
                    for (int i=0;i<productJsonArray.length();i++){
                        JSONObject productJsonObject = productJsonArray.getJSONObject(i);
                        Product product = JSON.parseObject(productJsonObject.toString(), Product.class);
                        matchProductList.add(product);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                isSuccess=true;
            }
        }
        return isSuccess;
    }

    /**
     * Returns the display's logical density, the dp-to-pixel factor (1.0 at 160 dpi, 2.0 at 320
     * dpi), read from the default display on each call.
     */
    private float getMetricsDensity(){
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.density;
    }

    /**
     * Called by SearchView with its text; each call starts a new getSearchWord request through
     * getMatchResultData.
     */
    @Override
    public void onRefreshAutoSearch(String text) {

        getMatchResultData(text);
    }

    /**
     * The text SearchView passes here is treated as a product id and opens the detail screen.
     */
    @Override
    public void onSearch(String text) {
        goToProductDetail(text);
    }


    /**
     * init runs on every resume, so returning to this screen initialises the SDK again with the
     * application context.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //sdk 进行数据统计
        ZhugeSDK.getInstance().init(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //将未发送的事件，发送到服务器
        ZhugeSDK.getInstance().flush(getApplicationContext());
    }

    /**
     * On ACTION_DOWN, hides the soft keyboard when the touch lands outside the focused EditText,
     * then dispatches as usual. Every other action goes to the window first and falls back to
     * onTouchEvent, matching Activity's own dispatch. Only the down event can close the keyboard,
     * so a drag that starts inside the field keeps it open.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean b = false;
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if(isShouldHideInput(v,ev)){
                SoftInputUtils.hideSoftInput(this);//隐藏软键盘
            }
            b = super.dispatchTouchEvent(ev);
        }else{
            if (getWindow().superDispatchTouchEvent(ev)) {
                b = true;
            } else {
                b = onTouchEvent(ev);
            }
        }
        return b;
    }
    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * on-screen rectangle; if no view has focus, or the focused view is not an EditText, it
     * returns false and the keyboard is left alone.
     */
    public boolean isShouldHideInput(View v ,MotionEvent event){
        boolean isHide = false;
        if(v!=null && (v instanceof EditText)){
            int[] leftTop =  {0,0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left+ v.getWidth();
            // The touch X/Y and getLocationInWindow share window coordinates here. The bounds are
            // strict, so a touch exactly on an edge counts as outside. Example: left 20 and width
            // 300 give right 320; x 319 keeps the keyboard open, while x 320 hides it.
            if(event.getX()>left && event.getX()<right && event.getY()>top && event.getY()<bottom){
                isHide = false;
            }else{
                isHide = true;
            }
        }
        return isHide;
    }

}
