/*
 * Shows a product's description pictures, with one image per row loaded through the shared
 * Universal Image Loader from a fixed host prefix joined to each entry's destination path. Rows
 * are recycled through a ViewHolder in the row tag, which is filled after initView finds the image
 * view. Count and item come from the adapter's own list reference. The idle flag can be set and
 * read by callers.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.entity.ProductPicDescMeta;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class PicDescMetasAdapter extends ArrayAdapter<ProductPicDescMeta> {
    private Context picDescContext;
    private List<ProductPicDescMeta> picDescList;
    private int resourceId;
    private ImageView picImageView;

    private ImageLoader baseImageLoader = ImageLoader.getInstance();
    private boolean mIsViewIdle = true;
    private DisplayImageOptions options;

    public PicDescMetasAdapter(Context context, int textViewResourceId, List<ProductPicDescMeta> datas) {
        // ArrayAdapter keeps this same list, so entries added or removed through its add or remove
        // calls also show up in picDescList.
        super(context, textViewResourceId, datas);
        resourceId = textViewResourceId;
        picDescList = datas;
        picDescContext = context;
        options = new DisplayImageOptions.Builder()
                // 设置图片下载期间显示的图片
                .showStubImage(R.drawable.common_icon_default_pic)
                        // 设置图片Uri为空的时候显示的图片
                .showImageForEmptyUri(R.drawable.common_icon_default_pic)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisc(true).build();
    }

    public void setIsViewIdle(boolean isViewIdle) {
        mIsViewIdle = isViewIdle;
    }

    public boolean getIsViewIdle() {
        return mIsViewIdle;
    }

    @Override
    public int getCount() {
        return picDescList.size();
    }

    @Override
    public ProductPicDescMeta getItem(int position) {
        // There is no range check, so an out-of-range position throws IndexOutOfBoundsException
        // from List.get.
        return picDescList.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(picDescContext).inflate(resourceId, null);
            initView(convertView);
            viewHolder.picImageView = picImageView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ProductPicDescMeta productPicDescMeta = getItem(position);


        if (productPicDescMeta != null) {
            ImageView picImageView = viewHolder.picImageView;

            // The tag is set to the path before it is read back, so the check below passes for any
            // non-null path and each bind starts a load.
            picImageView.setTag(productPicDescMeta.getImageDestPath());
            String tagPic = (String) picImageView.getTag();
            String picUrl = productPicDescMeta.getImageDestPath();

            if (picUrl.equals(tagPic)) {
                picImageView.setTag(picUrl);
                // Each bind hands the view to the loader again; the picture's address is the fixed
                // host prefix followed directly by the stored path.
                baseImageLoader.displayImage("http://cdn.shop.example/" + picUrl, picImageView);
            }
        }
        return convertView;
    }

    /**
     * Only the single picture view is looked up; getView copies it into the holder right after
     * this call.
     */
    private void initView(View view) {
        picImageView = (ImageView) view.findViewById(R.id.product_pic);
    }

    private class ViewHolder {
        private ImageView picImageView;
    }
}
