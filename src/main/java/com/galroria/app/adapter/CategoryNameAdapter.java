/*
 * Binds a list of Category objects to ListView rows showing a 1-based index, name and sub name,
 * and styles each row by the category's isSelect flag. Rows are inflated only when no recycled
 * view is given; initView fills adapter fields from the new row, getView copies them into a
 * ViewHolder stored as the row tag, and initEvent attaches the listener set by setCallbackEvent to
 * the info area. That info area is tagged with its position on every bind, so the shared listener
 * can map a click to a category.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.entity.Category;

import java.util.List;

/**
 * 分类列表适配器
 * 
 */
public class CategoryNameAdapter extends ArrayAdapter<Category> {

	/**
	 * Row layout inflated for every new row.
	 */
	private int resourceId;

	/**
	 * Scratch fields written by initView for the row being inflated and copied straight into its
	 * ViewHolder.
	 */
	private LinearLayout categoryItemLayout;

	private ListView categoryNameListView;

	private TextView categoryIndexTv; // 序号
	private TextView categoryNameTv; // 品牌名称
	private TextView categoryEngNameTv; // 英文名称
	private LinearLayout categoryInfoLayout;
	private LinearLayout categoryCheckTagLayout; // 标签选择

	private float itemHeight;
	private View.OnClickListener callbackEvent;

	private List<Category> categoryDatas;

	private Context categoryContext;

	public CategoryNameAdapter(Context context, int textViewResourceId,
			List<Category> datas, ListView listView) {
		// The list also goes to the superclass, but getCount and getItem still read categoryDatas
		// directly.
		super(context, textViewResourceId, datas);
		this.resourceId = textViewResourceId;
		this.categoryDatas = datas;
		this.categoryContext = context;
		this.categoryNameListView = listView;
		this.itemHeight = itemHeight;
	}

	@Override
	public int getCount() {
		return this.categoryDatas.size();
	}

	@Override
	public Category getItem(int position) {
		// A position past the end returns null instead of throwing.
		return position < this.getCount() ? this.categoryDatas.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with the adapter's stored context and no parent view.
			convertView = LayoutInflater.from(this.categoryContext).inflate(
					this.resourceId, null);
			
			// 初始化组件
			this.initView(convertView);
			viewHolder.categoryItemLayout = this.categoryItemLayout;
			viewHolder.categoryCheckTagLayout = this.categoryCheckTagLayout;
			viewHolder.categoryInfoLayout = this.categoryInfoLayout;
			viewHolder.categoryIndexTv = this.categoryIndexTv;
			viewHolder.categoryNameTv = this.categoryNameTv;
			viewHolder.categoryEngNameTv = this.categoryEngNameTv;
			convertView.setTag(viewHolder);

			// 初始化事件
			this.initEvent(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 标签
		viewHolder.categoryInfoLayout.setTag(position);
		Category category = categoryDatas.get(position);
		// Both branches set the name colour, tag background and row background, so a recycled row
		// never keeps the previous category's look.
		if (category != null) {
			// The index shown is position plus one; for example, position 0 shows "1.".
			String indexStr = String.valueOf(position + 1);
			viewHolder.categoryIndexTv.setText(indexStr + ".");
			viewHolder.categoryNameTv.setText(category.getCategoryName());
			viewHolder.categoryEngNameTv.setText(category.getCategorySubName());

			// 判断标签是否选中
			if (category.isSelect()) {
				// 设置文本颜色
				ColorStateList csl = categoryContext.getResources()
						.getColorStateList(R.color.golden);
				viewHolder.categoryNameTv.setTextColor(csl);
				// 设置背景颜色
				viewHolder.categoryCheckTagLayout.setBackgroundColor(categoryContext.getResources().getColor(R.color.golden));

				// The animation is loaded and started on every bind of a selected row, so the tag
				// animates again each time that row is rebound while scrolling.
				Animation scaleAnimation = AnimationUtils.loadAnimation(categoryContext, R.anim.scale_to_before);
				viewHolder.categoryCheckTagLayout.startAnimation(scaleAnimation);

				viewHolder.categoryItemLayout.setBackgroundColor(categoryContext.getResources().getColor(R.color.color_white));

			} else {
				// 设置文本颜色
				ColorStateList csl = categoryContext.getResources()
						.getColorStateList(R.color.font_color);

				// Unselected rows give the tag and the row the same gray3 background, so the tag
				// blends in.
				viewHolder.categoryNameTv.setTextColor(csl);
				// 设置背景颜色
				viewHolder.categoryCheckTagLayout.setBackgroundColor(categoryContext.getResources().getColor(R.color.gray3));

				viewHolder.categoryItemLayout.setBackgroundColor(categoryContext.getResources().getColor(R.color.gray3));
			}
		}

		return convertView;
	}

	/**
	 * 设置bean事件监听器
	 */
	public void setCallbackEvent(View.OnClickListener clickListener) {
		// initEvent applies this listener only to newly inflated rows, so it has to be set before
		// the list first draws.
		this.callbackEvent = clickListener;
	}

	/**
	 * 初始化View组件
	 */
	public void initView(View convertView) {
		// Called only for new rows; each call overwrites the shared fields.
		this.categoryItemLayout = (LinearLayout) convertView
				.findViewById(R.id.category_item_layout);
		this.categoryCheckTagLayout = (LinearLayout) convertView
				.findViewById(R.id.category_check_tag);
		this.categoryInfoLayout = (LinearLayout) convertView
				.findViewById(R.id.category_info);
		this.categoryIndexTv = (TextView) convertView
				.findViewById(R.id.category_index);
		this.categoryNameTv = (TextView) convertView
				.findViewById(R.id.category_name);
		this.categoryEngNameTv = (TextView) convertView
				.findViewById(R.id.category_eng_name);
	}

	/**
	 * 初始化事件
	 */
	public void initEvent(ViewHolder viewHolder) {
		// Only the info area is clickable, and its position tag is how the listener identifies the
		// category.
		viewHolder.categoryInfoLayout.setOnClickListener(this.callbackEvent);
	}
	
	/**
	 * Cached subviews of one row, kept in the row's tag.
	 */
	class ViewHolder {
		LinearLayout categoryItemLayout;
		LinearLayout categoryCheckTagLayout;
		LinearLayout categoryInfoLayout;
		TextView categoryIndexTv;
		TextView categoryNameTv;
		TextView categoryEngNameTv;
	}
}
