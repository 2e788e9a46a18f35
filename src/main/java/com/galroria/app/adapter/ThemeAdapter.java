/*
 * Lists topic banners, loading each topic's preview image through the shared image loader. One
 * listener set through setCallbackEvent handles taps on every image. Each image carries its row
 * position as a tag so the listener can tell which topic was tapped. setCallbackEvent has to run
 * before rows are inflated, because the listener is attached only when a row is created, not when
 * a recycled row is rebound.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.entity.Theme;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ThemeAdapter extends ArrayAdapter<Theme> {

    private int resourceId;
    // 主题列表数据
    private List<Theme> themes;
    private Context themeContext;
    // 主题图片的点击回调事件
    private View.OnClickListener callbackEvent;
    // 主题列表ListView
    private ListView themeListView;
    // 主图
    private ImageView themeImageView;
    // 主题标题
    private TextView themeTitleTv;
    private ImageLoader baseImageLoader = ImageLoader.getInstance();

    /**
     * No stub or empty-URI picture, unlike the other adapters; it scales exactly, decodes as
     * RGB_565 and caches in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true).build();

    public ThemeAdapter(Context context, int resource, List<Theme> objects,
                        ListView themeListView) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.themes = objects;
        this.themeContext = context;
        this.themeListView = themeListView;
    }

    @Override
    public int getCount() {
        return this.themes.size();
    }

    @Override
    public Theme getItem(int position) {
        return position < getCount() ? this.themes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setCallbackEvent(View.OnClickListener callbackEvent) {
        this.callbackEvent = callbackEvent;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(themeContext).inflate(resourceId, parent, false);
            initView(convertView);
            // Attaches callbackEvent to the new image only now; a recycled row keeps the listener
            // it got at inflation, so a later setCallbackEvent reaches only rows inflated after
            // it.
            initEvent();
            viewHolder.themeImageView = this.themeImageView;
            viewHolder.themeTitleTv = this.themeTitleTv;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Rewritten on each bind because a recycled image still holds the position it showed
        // before.
        viewHolder.themeImageView.setTag(position);
        Theme theme = getItem(position);
        if (theme != null) {
            // The preview URL is passed unchanged, with no host prefix added.
            baseImageLoader.displayImage(theme.getTopicPreviewUrl(), viewHolder.themeImageView, options);
        }
        return convertView;
    }

    private void initView(View convertView) {
        themeImageView = (ImageView) convertView.findViewById(R.id.theme_pic);
        themeTitleTv = (TextView) convertView.findViewById(R.id.threme_title);
    }

    /**
     * Works on the themeImageView field, so it only applies to the row that initView has just
     * looked up.
     */
    public void initEvent() {
        themeImageView.setOnClickListener(callbackEvent);
    }

    private static class ViewHolder {
        ImageView themeImageView;
        TextView themeTitleTv;
    }
}
