/*
 * Shows a two-pane category screen, with a list of top-level categories loaded from the server on
 * one side and a fragment showing the chosen category's sub-categories on the other. onCreate
 * starts the remote "getCategory" call. Its success callback parses the JSON into categoryList and
 * then posts a message. The handler for that message builds the list adapter and shows the first
 * category. Tapping a row clears every category's selection flag, marks the tapped one and swaps
 * in a new fragment. Tapping the search bar, or a row without an Integer tag, opens
 * SearchActivity.
 */
package com.galroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cc.talvalio.mrmzapp.R;

import com.alibaba.fastjson.JSON;
import com.galroria.app.adapter.CategoryNameAdapter;
import com.galroria.app.entity.Category;
import com.galroria.app.fragment.CategoryBetaFragment;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryBetaActivity extends FragmentActivity implements View.OnClickListener{

    private ListView categoryListView;
    private LinearLayout subCategoryLayout;
    private CategoryBetaFragment categoryBetaFragment;
    private CategoryNameAdapter categoryNameAdapter;
    private RelativeLayout categorySearchLayout;

    private static final int LOAD_CATEGORY_LIST = 1;

    private RequestCallback requestCallback;

    private List<Category> categoryList = new ArrayList<Category>();

    /**
     * Hands the network result to the main thread's message queue. Only LOAD_CATEGORY_LIST is
     * acted on, and any other code passes straight to the base handler.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case LOAD_CATEGORY_LIST:
                    setAdapter();
                    break;
            }

            super.handleMessage(msg);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tab_category_beta);

        initData();
        initView();
        initEvent();

    }

    private void initView() {
        categorySearchLayout = (RelativeLayout)findViewById(R.id.category_search_layout);
        categoryListView = (ListView) findViewById(R.id.category_list);
        subCategoryLayout = (LinearLayout) findViewById(R.id.sub_category_layout);
    }

    private void initData( ) {
        loadCategoryDataFromServer();
    }

    private void initEvent() {
        categorySearchLayout.setOnClickListener(this);
    }

    private void loadCategoryDataFromServer() {

        requestCallback = new RequestCallback() {

            @Override
            public void onSuccess(String result) {
                // Parsing runs before any UI work, and its boolean result is ignored. A false
                // result still leads to setAdapter, which then uses whatever categoryList holds,
                // possibly nothing.
                parseCategoryListRespone(result);
                runOnUiThread(new Runnable() {
                    public void run() {
                        Message message = new Message();
                        message.what = LOAD_CATEGORY_LIST;
                        mHandler.sendMessage(message);
                    }
                });
            }

            @Override
            public void onFail(String message){
                LogUtils.v("categoryList", "getCategoryList fail...");
            }
        };

        RemoteService.getInstance().invoke(this, "getCategory", null, false, requestCallback);
    }

    /**
     * Returns false for an empty response or a non-zero status. Otherwise it returns true, even
     * when data is empty or a JSONException is caught and only printed. Parsed items are appended
     * to categoryList rather than replacing it.
     */
    public boolean parseCategoryListRespone(String res) {

        boolean ret = true;

        if (!TextUtils.isEmpty(res)) {

            try {

                JSONObject jsonObj = new JSONObject(res);

                int status = jsonObj.getInt("status");

                if (status == 0) {

                    // getString throws JSONException when the key is absent, which jumps to the
                    // catch with ret still true.
                    if (jsonObj.getString("data") == null || jsonObj.getString("data").equals("")) {
                        return ret;
                    }

                    JSONArray jsonArr = jsonObj.getJSONArray("data");

                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject categoryJsonObj = jsonArr.getJSONObject(i);
                        Category category = JSON.parseObject(categoryJsonObj.toString(), Category.class);
                        // Only the first category starts selected, which matches setAdapter
                        // showing position 0.
                        if(i==0){
                            category.setSelect(true);
                        }else{
                            category.setSelect(false);
                        }
                        categoryList.add(category);
                    }
                } else {
                    ret = false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ret = false;
        }

        return ret;

    }

    private void setAdapter() {

        categoryNameAdapter = new CategoryNameAdapter(this, R.layout.category_item, categoryList, categoryListView);
        categoryNameAdapter.setCallbackEvent(this);
        categoryListView.setAdapter(categoryNameAdapter);

        // When categoryList is empty, the size check in showSubCategoryUiByPosition makes this
        // call do nothing.
        showSubCategoryUiByPosition(0);
    }

    public void showSubCategoryUiByPosition(int position) {

        // Guards against an out-of-range position. For example, position 3 with three categories
        // skips the fragment swap and the animation entirely.
        if (categoryList != null && categoryList.size() > position) {

            if (categoryBetaFragment != null) {
                categoryBetaFragment.onDestroy();
            }

            // A fresh fragment is built for every selection. Its arguments carry the selected
            // Category under the key "category" and are set before commit.
            categoryBetaFragment = new CategoryBetaFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.sub_category_frame_layout, categoryBetaFragment);

            Bundle mBundle = new Bundle();
            mBundle.putSerializable("category", categoryList.get(position));
            categoryBetaFragment.setArguments(mBundle);

            fragmentTransaction.commit();

            // Fades the sub-category area each time its content is replaced.
            Animation scaleAnimation = AnimationUtils.loadAnimation(CategoryBetaActivity.this, R.anim.alpha_to_before);
            subCategoryLayout.startAnimation(scaleAnimation);

        }
    }

    public void resetCategoryList(){
        if(categoryList!=null){
            for(int i = 0;i<categoryList.size();i++){
                categoryList.get(i).setSelect(false);
            }
        }
    }

    /**
     * Subtracts 102 density-scaled pixels from the screen height. For example, density 2.0 and
     * 1920 pixels give 1920 - 2*102 = 1716. Casting the density to int truncates it, so 1.5
     * becomes 1 and only 102 pixels are taken off.
     */
    public float getMetricsHeight(){
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int density = (int) metrics.density;
        int heightPixels=metrics.heightPixels-density*102;
        return heightPixels;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.category_info:
            Object tag = v.getTag();

            // The row's tag must be an Integer position. Any other tag, or none, skips this block
            // and falls through to the search case.
            if (tag != null && tag instanceof Integer) {

                int position = (Integer) tag;

                // Clearing every flag first leaves at most one row selected. If the position is
                // out of range, all rows end up unselected and the adapter is not refreshed.
                resetCategoryList();

                if(categoryList!=null && categoryList.size()>position){

                    categoryList.get(position).setSelect(true);
                    // Refreshes the rows so the new selection flags are drawn before the fragment
                    // is swapped.
                    categoryNameAdapter.notifyDataSetChanged();

                    showSubCategoryUiByPosition(position);
                }
                break;
            }
            // no position tag: fall through and open the search page
        case R.id.category_search_layout:
            Intent searchIntent = new Intent(CategoryBetaActivity.this, SearchActivity.class);
            startActivity(searchIntent);
            break;
        default:
            break;
        }

    }

}
