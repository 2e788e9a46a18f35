/*
 * Shows category names in a simple text list. Each row's one text view gets the name of the
 * category at that position, and rows are recycled through a holder.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.entity.Category;

import java.util.List;

/**
 * The base adapter gets no items, so count and names are read from categoryDatas; getItem returns
 * the name, not the Category, and null past the end.
 */
public class SinnperAdapter extends ArrayAdapter<String> {

    private int resourceId;
    private List<Category> categoryDatas;
    private Context catagoryContext;
    private TextView categroyNameTv;
    private View.OnClickListener callbackEvent;

    public SinnperAdapter(Context context, int resource,
                          List<Category> objects) {
        super(context, resource);
        this.resourceId = resource;
        this.categoryDatas = objects;
        this.catagoryContext = context;
    }

    @Override
    public int getCount() {
        return this.categoryDatas.size();
    }

    @Override
    public String getItem(int position) {
        return position < getCount() ? this.categoryDatas.get(position).getCategoryName() : null;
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
            // Inflated without a parent, so the root's layout attributes are not resolved against
            // the list.
            convertView = LayoutInflater.from(catagoryContext).inflate(resourceId, null);
            initView(convertView);
            // Copies the text view initView just found; that field only points at the last
            // inflated row.
            viewHolder.categroyNameTv = categroyNameTv;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.categroyNameTv.setText(getItem(position));
        return convertView;
    }

    public void setCallbackEvent(View.OnClickListener callbackEvent) {
        this.callbackEvent = callbackEvent;
    }

    public void initView(View convertView) {
        categroyNameTv = (TextView) convertView.findViewById(R.id.category_name);
    }

    class ViewHolder {

        TextView categroyNameTv;
    }

}
