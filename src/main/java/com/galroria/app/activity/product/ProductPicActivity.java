/*
 * Shows a product's pictures stacked in a LinearLayout, one ImageView for each relative path in
 * the picList extra, each loaded through Universal Image Loader from a fixed image host. The class
 * also listens for scroll state and passes an idle flag to picDescMetasAdapter, which must be
 * assigned before those callbacks fire, and offers a helper that gives a ListView a fixed height.
 */
package com.galroria.app.activity.product;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.activity.BaseActivity;
import com.galroria.app.adapter.PicDescMetasAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 此类描述的是：商品图片查看界面
 */
public class ProductPicActivity extends BaseActivity implements OnScrollListener {

    private ArrayList<String> picPathList;
    private PicDescMetasAdapter picDescMetasAdapter;
    private LinearLayout productPicListView;
    //图片视图是否闲置
    private boolean mIsViewIdle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail_pic);
        // The extra must be an ArrayList of String; if it is absent the list stays null and
        // initData adds nothing.
        picPathList = (ArrayList<String>) getIntent().getSerializableExtra("picList");
        initView();
        initData();
    }

    public void initView() {
        productPicListView = (LinearLayout) findViewById(R.id.product_pic_list);
    }

    /**
     * 控制ListView高度不受滾動影響
     */
    public void setListViewHeight(ListView listView) {
        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                // A null convertView makes the adapter build a fresh row for each item.
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += 10000;
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight;
            listView.setLayoutParams(params);
        } else {
            return;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle sets the flag true; touch scrolling and flinging both fall to the default branch
        // and set it false. The adapter is redrawn on every change.
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                mIsViewIdle = true;
                picDescMetasAdapter.setIsViewIdle(mIsViewIdle);
                picDescMetasAdapter.notifyDataSetChanged();
                break;
            default:
                mIsViewIdle = false;
                picDescMetasAdapter.setIsViewIdle(mIsViewIdle);
                picDescMetasAdapter.notifyDataSetChanged();
                break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void initData() {
        // A null or empty path list adds no views.
        if (picPathList != null && picPathList.size() > 0) {
            for (int i = 0; i < picPathList.size(); i++) {
                ImageView imageView=new ImageView(this);
                LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
            			LinearLayout.LayoutParams.MATCH_PARENT,
                         LinearLayout.LayoutParams.MATCH_PARENT);
                 imageView.setLayoutParams(lp);  //触发 onLayout 方法
                 imageView.setAdjustViewBounds(true);
                 // FIT_XY stretches each picture to the view's bounds without keeping its aspect
                 // ratio.
                 imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                 // Each relative path is appended to the image host's base address.
                 ImageLoader.getInstance().displayImage("http://img.shop.example/" + picPathList.get(i), imageView);
                 productPicListView.addView(imageView);
            }
        }
    }
}
