/*
 * Shows one category's banner image and a grid of its sub-categories, and opens product or theme
 * screens when they are clicked. onActivityCreated reads the Category passed under the "category"
 * argument, finds the views, wires the banner click, loads the banner and attaches a
 * CategorySubAdapter over the sub-category list. onClick serves both the banner and the grid
 * items.
 */
package com.galroria.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.activity.ThemeH5Activity;
import com.galroria.app.activity.product.CategoryBetaProductActivity;
import com.galroria.app.activity.product.RecommendProductActivity;
import com.galroria.app.adapter.CategorySubAdapter;
import com.galroria.app.custom.CustomGridView;
import com.galroria.app.custom.RoundRectImageView;
import com.galroria.app.entity.Category;
import com.galroria.app.entity.SubCategory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class CategoryBetaFragment extends Fragment implements View.OnClickListener {

	/**
	 * 传递参数
	 */
	private Category category;

	/**
	 * 基本页面
	 */
	private View contextView;
	private RoundRectImageView actBannerIv;
	private CustomGridView subCategoryGridView;

	/**
	 * 子品类
	 */
	private List<SubCategory> subCategoryList = new ArrayList<SubCategory>();
	private CategorySubAdapter categorySubAdapter;

	/**
	 * 异步
	 */
	private DisplayImageOptions options;
	private ImageLoader baseImageLoader = ImageLoader.getInstance();

	public CategoryBetaFragment() {
		super();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.common_icon_default_pic).showImageForEmptyUri(R.drawable.common_icon_default_pic).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.fragment_sub_category_beta, container, false);
		return contextView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order matters: initData sets the category and list that setAdapter uses, and initView
		// must find actBannerIv before initEvent sets its listener.
		initData();
		initView();
		initEvent();
		initSubCategoryUi();
		super.onActivityCreated(savedInstanceState);
	}

	public void initData() {
		Bundle bundle = getArguments();
		category = (Category) bundle.getSerializable("category");

		if (category != null) {
			subCategoryList = category.getSubCategories();
		}

	}

	public void initView() {
		actBannerIv = (RoundRectImageView) contextView.findViewById(R.id.act_banner);
		subCategoryGridView = (CustomGridView) contextView.findViewById(R.id.sub_category_list);
	}

	public void initEvent() {
		actBannerIv.setOnClickListener(this);
	}

	public void initSubCategoryUi() {
		// The banner gets an image only when a category was passed; the grid adapter is set either
		// way.
		if (category != null) {
			baseImageLoader.displayImage(category.getTopicPicUrl(), actBannerIv);
		}
		setAdapter();
	}

	public void setAdapter() {
		if (getActivity() != null) {
			categorySubAdapter = new CategorySubAdapter(getActivity(), R.layout.category_sub_item, subCategoryList, subCategoryGridView);
			// Hands this fragment to the adapter as its callback; the sub_category_item case in
			// onClick expects the clicked view's tag to be its Integer position in
			// subCategoryList.
			categorySubAdapter.setCallbackEvent(this);
			subCategoryGridView.setAdapter(categorySubAdapter);
			categorySubAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// ImageLoader.getInstance() is a shared instance, so this clears the in-memory image cache
		// for every screen that uses it.
		baseImageLoader.clearMemoryCache();
	}

	@Override
	public void onClick(View v) {
		Object tagObj = v.getTag();
		switch (v.getId()) {
		case R.id.sub_category_item:
			if (tagObj != null && tagObj instanceof Integer) {
				int position = (Integer) tagObj;
				// The size check skips tags past the end of the list; for example, tag 3 on a
				// 3-item list opens nothing.
				if (subCategoryList != null && subCategoryList.size() > position) {
					Intent categoryProductIntent = new Intent(getActivity(), CategoryBetaProductActivity.class);
					SubCategory subCategory = subCategoryList.get(position);
					categoryProductIntent.putExtra("categoryName", subCategory.getCategoryName());
					// Type 1 sends the id as "brandId" and any other type as "categoryId", so the
					// product screen gets exactly one of the two extras.
					if (subCategory.getCategoryType() == 1) {
						categoryProductIntent.putExtra("brandId", subCategory.getCategoryId());
					} else {
						categoryProductIntent.putExtra("categoryId", subCategory.getCategoryId());
					}
					startActivity(categoryProductIntent);
				}
			}
			break;

		case R.id.act_banner:
			if (getActivity() != null) {
				// Topic type 0 opens a product list with the topic data as product ids, type 1
				// opens a web-content screen with it as a URL, and any other type does nothing.
				if (category.getTopicType() == 0) {
					Intent productIntent = new Intent(getActivity(), RecommendProductActivity.class);
					productIntent.putExtra("recommendProductIds", category.getTopicData());
					startActivity(productIntent);
				} else if (category.getTopicType() == 1) {
					Intent themeIntent = new Intent(getActivity(), ThemeH5Activity.class);
					themeIntent.putExtra("contentUrl", category.getTopicData());
					startActivity(themeIntent);
				}
			}
			break;

		default:
			break;
		}

	}
}
