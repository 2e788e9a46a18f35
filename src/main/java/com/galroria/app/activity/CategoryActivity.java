/*
 * Shows a category browser built from a category list kept in default SharedPreferences: a spinner
 * of top-level categories above a tabbed ViewPager of the chosen category's subcategories, each
 * tab a CategoryFragment given its category id. onCreate parses the stored JSON into catesList and
 * categroyMap before setAdapter wraps them, so the order initData, initView, setAdapter, initEvent
 * matters. Picking a spinner item looks up its id in categroyMap and rebuilds the pager adapter
 * over that list. Picking the first entry, whose id is empty, shows the top-level categories
 * themselves as tabs.
 */
package com.galroria.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.adapter.SinnperAdapter;
import com.galroria.app.entity.Category;
import com.galroria.app.fragment.CategoryFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TabPageIndicator;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends FragmentActivity {
	private ImageView searchIv;

	private TabPageIndicator indicator;
	private Spinner categorySpinner;
	private ViewPager categroyViewPager;
	private List<Category> catesList = new ArrayList<Category>();
	private Map<String, List<Category>> categroyMap = new HashMap<String, List<Category>>();
	private List<Category> currentCategory = new ArrayList<Category>();
	private SinnperAdapter categroyAdapter;
	private FragmentStatePagerAdapter indicatorAdapter;
	private int currentPosition;

	private int productSortFlag = 0;
	private CategoryFragment fragment = new CategoryFragment();
	public ImageLoader baseImageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_category);
		initData();
		initView();
		setAdapter();
		initEvent();
		ZhugeSDK.getInstance().init(getApplicationContext());
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Intentionally saves no state so fragments are not restored
	}

	private void initView() {
		searchIv = (ImageView) findViewById(R.id.category_search);
		categorySpinner = (Spinner) findViewById(R.id.category_spinner);
		categroyViewPager = (ViewPager) findViewById(R.id.categroy_pager);
		// Keeps one page on each side of the visible tab alive.
		categroyViewPager.setOffscreenPageLimit(1);
		indicator = (TabPageIndicator) findViewById(R.id.categroy_indicator);
	}

	private void setAdapter() {
		categroyAdapter = new SinnperAdapter(CategoryActivity.this,
				R.layout.spinner_layout, catesList);
		categorySpinner.setAdapter(categroyAdapter);
		indicatorAdapter = new TabPageIndicatorAdapter(
				getSupportFragmentManager(), currentCategory);
		categroyViewPager.setAdapter(indicatorAdapter);
		categroyViewPager.setOffscreenPageLimit(1);
		indicator.setViewPager(categroyViewPager);

	}

	private void initEvent() {
		searchIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CategoryActivity.this,
						SearchActivity.class);
				CategoryActivity.this.startActivity(intent);
			}
		});
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = currentCategory.size();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				

			}

		});
		categorySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						
						// Each selection is sent to analytics with the chosen item's text as the
						// category name.
						String chooseCategory = parent.getItemAtPosition(
								position).toString();
						JSONObject categoryJson = new JSONObject();
						try {
							categoryJson.put("分类名称", chooseCategory);
							ZhugeSDK
									.getInstance()
									.track(getApplicationContext(), "选择分类", categoryJson);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Map keys are category ids, so the position indexes catesList and its id
						// selects the tab list; the loop stops at the first match.
						for (Map.Entry<String, List<Category>> category : categroyMap
								.entrySet()) {
							if (category.getKey().equals(
									catesList.get(position).getCategoryId()))

							{
								currentCategory = category.getValue();
								// A fresh adapter over the new list is set after the pager's views
								// are removed. Because getItemPosition returns POSITION_NONE, old
								// pages are not reused, and indicator.notifyDataSetChanged
								// rebuilds the tab strip from the new titles.
								indicatorAdapter = new TabPageIndicatorAdapter(
										getSupportFragmentManager(),
										currentCategory);
								indicatorAdapter.notifyDataSetChanged();
								categroyViewPager.setCurrentItem(0);
								categroyViewPager.removeAllViewsInLayout();
								categroyViewPager.setAdapter(indicatorAdapter);
								indicator.notifyDataSetChanged();
								break;
							}
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	private void initData() {
		laodDataFromServer();
	}

	/**
	 * Reads the category response saved under category_info. When nothing is stored, the empty
	 * default makes parseRespone add nothing, so the spinner and pager start empty.
	 */
	public void laodDataFromServer() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		String response = preferences.getString("category_info", "");
		parseRespone(response);
	}

	/**
	 * Example: data [{CategoryId "7", CategoryName "A", SubCategories [{CategoryId "71",
	 * CategoryName "A1"}]}] gives catesList [全部 "", A "7"] and categroyMap {"" → catesList, "7" →
	 * [全部 "7", A1 "71"]}. Choosing A then shows tabs 全部 and A1, whose fragments receive ids 7 and
	 * 71.
	 */
	public boolean parseRespone(String response) {
		boolean isSucess = false;
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray categorys = jsonObject.getJSONArray("data");
				Category cate = new Category();
				cate.setCategoryName("全部");
				cate.setCategoryId("");
				catesList.add(cate);
				for (int i = 0; i < categorys.length(); i++) {
					categorys.getJSONObject(i).getJSONArray("SubCategories");
					Category category = new Category();
					category.setCategoryName(categorys.getJSONObject(i)
							.getString("CategoryName"));
					category.setCategoryId(categorys.getJSONObject(i)
							.getString("CategoryId"));
					catesList.add(category);
					currentCategory = catesList;
				}

				// The empty key maps the leading 全部 spinner entry back to the top-level list
				// itself.
				categroyMap.put("", catesList);
				for (int i = 0; i < categorys.length(); i++) {
					JSONArray smallCategorys = categorys.getJSONObject(i)
							.getJSONArray("SubCategories");
					String key = categorys.getJSONObject(i).getString(
							"CategoryId");
					List<Category> smallCatesList = new ArrayList<Category>();
					// Each subcategory list starts with a 全部 entry that carries the parent's id,
					// so that tab covers the whole parent category.
					Category category1 = new Category();
					category1.setCategoryId(key);
					category1.setCategoryName("全部");
					smallCatesList.add(category1);
					for (int j = 0; j < smallCategorys.length(); j++) {
						Category small = new Category();
						small.setCategoryName(smallCategorys.getJSONObject(j)
								.getString("CategoryName"));
						small.setCategoryId(smallCategorys.getJSONObject(j)
								.getString("CategoryId"));
						smallCatesList.add(small);

					}
					categroyMap.put(key, smallCatesList);
				}
				// currentCategory ends as the same list object as catesList, which setAdapter
				// hands to the first pager adapter.
				currentCategory = catesList;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			isSucess = true;
		}
		return isSucess;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared image loader's memory cache, as BaseActivity does for its subclasses.
		baseImageLoader.clearMemoryCache();
	}

	/**
	 * Pager adapter over one list of categories. The tab count and titles come from that list, and
	 * each page is a new CategoryFragment.
	 */
	class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
		private List<Category> currentCategory;

		public TabPageIndicatorAdapter(FragmentManager fm,
				List<Category> currentCategory) {
			super(fm);
			this.currentCategory = currentCategory;
		}

		@Override
		public Fragment getItem(int position) {
			return new CategoryFragment();

		}

		@Override
		public CharSequence getPageTitle(int position) {
			return currentCategory.get(position % currentCategory.size())
					.getCategoryName();
		}

		@Override
		public int getCount() {
			return currentCategory.size();

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The category id is passed as a fragment argument after the superclass has created or
			// reused the fragment for this position.
			CategoryFragment fragment = (CategoryFragment) super
					.instantiateItem(container, position);
			Bundle bundle = new Bundle();
			bundle.putString("categoryId", currentCategory.get(position)
					.getCategoryId());
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

	}

}
