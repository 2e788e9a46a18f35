/*
 * Binds subcategories into grid cells, each with an icon and a name that shows only for type-0
 * categories. Each cell's layout carries its position as a tag, and one click listener, supplied
 * through setCallbackEvent, is attached when the cell is inflated. That listener can read the tag
 * to know which item was tapped. setCallbackEvent must therefore be called before cells are first
 * created. Icons load through the shared image loader from a fixed base URL, and each icon is made
 * square.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.entity.SubCategory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class CategorySubAdapter extends ArrayAdapter<SubCategory>
{

  private LinearLayout subCategoryLayout;
  private ImageView subCategoryPicIv;
  private TextView subCategoryNameTv;
  private View.OnClickListener callbackEvent;
  private final Context categorySubContext;
  private ImageLoader baseImageLoader = ImageLoader.getInstance();
  private DisplayImageOptions options = new DisplayImageOptions.Builder()
      .showStubImage(R.drawable.common_icon_default_pic)
      .showImageForEmptyUri(R.drawable.common_icon_default_pic)
      .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
      .cacheInMemory(true).cacheOnDisc(true).build();

  static class ViewHolder
  {
    private LinearLayout subCategoryLayout;
    private ImageView subCategoryPicIv;
    private TextView subCategoryNameTv;
  }

  private int resourceId;
  private GridView categorSubListView;
  private List<SubCategory> categoryDatas;

  public CategorySubAdapter(Context context, int textViewResourceId,
      List<SubCategory> categoryList, GridView listview)
  {
    // Here the list is also passed to ArrayAdapter, but the count and items still come from
    // categoryDatas through the overrides.
    super(context, textViewResourceId, categoryList);
    resourceId = textViewResourceId;
    categoryDatas = categoryList;
    categorySubContext = context;
    categorSubListView = listview;

  }

  @Override
  public int getCount()
  {
    return categoryDatas.size();
  }

  @Override
  public SubCategory getItem(int position)
  {
    return position < getCount() ? categoryDatas.get(position) : null;
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder viewHolder = null;
    if (convertView == null)
    {
      viewHolder = new ViewHolder();
      convertView = LayoutInflater.from(categorySubContext).inflate(resourceId,
        null);
      initView(convertView);
      viewHolder.subCategoryLayout = subCategoryLayout;
      viewHolder.subCategoryNameTv = subCategoryNameTv;
      viewHolder.subCategoryPicIv = subCategoryPicIv;
      convertView.setTag(viewHolder);
      // The listener is attached only on inflation. Recycled cells keep it, so a later
      // setCallbackEvent affects only cells created afterwards.
      initEvent(viewHolder);
    }
    else
    {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    // The position tag is refreshed on every bind, so the shared listener sees the item now in
    // this cell rather than the one it was inflated for.
    viewHolder.subCategoryLayout.setTag(position);

    // This reads the list directly, so an out-of-range position throws instead of giving null.
    SubCategory subCategory = categoryDatas.get(position);
    if (subCategory != null)
    {
      ImageView img = viewHolder.subCategoryPicIv;
      img.setTag(subCategory.getCategoryPicUrl());

      /* 设置名称 */
      String imgURL = (String) img.getTag();
      String subCategoryUrl = subCategory.getCategoryPicUrl();
      // Type 0 shows the name. Other types clear the text and hide the view so a recycled cell
      // shows no stale name.
      if (subCategory.getCategoryType() == 0)
      {
        viewHolder.subCategoryNameTv.setText(subCategory.getCategoryName());
        viewHolder.subCategoryNameTv.setVisibility(View.VISIBLE);
      }
      else
      {
        viewHolder.subCategoryNameTv.setText("");
        viewHolder.subCategoryNameTv.setVisibility(View.GONE);
      }

      baseImageLoader.displayImage("http://cdn.example/"
          + subCategoryUrl, viewHolder.subCategoryPicIv, options);

      ViewGroup.LayoutParams mParams = viewHolder.subCategoryPicIv
          .getLayoutParams();
      // Height copies the layout width, so a width of 120 pixels gives a 120-pixel-tall icon. A
      // MATCH_PARENT or WRAP_CONTENT width copies that constant instead of a pixel size.
      mParams.height = mParams.width;
      viewHolder.subCategoryPicIv.setLayoutParams(mParams);
    }

    return convertView;
  }

  public void setCallbackEvent(View.OnClickListener callbackEvent)
  {
    this.callbackEvent = callbackEvent;
  }

  public void initView(View convertView)
  {
    subCategoryLayout = (LinearLayout) convertView
        .findViewById(R.id.sub_category_item);
    subCategoryPicIv = (ImageView) convertView
        .findViewById(R.id.sub_category_icon);
    subCategoryNameTv = (TextView) convertView
        .findViewById(R.id.sub_category_name);
  }

  public void initEvent(ViewHolder viewHolder)
  {
    viewHolder.subCategoryLayout.setOnClickListener(callbackEvent);
  }

}
