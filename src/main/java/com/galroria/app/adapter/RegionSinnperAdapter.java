/*
 * Shows a list of Region objects as one row per region, with the region's name in a single text
 * view. Rows are recycled through a ViewHolder in the row tag.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.entity.Region;

import java.util.List;

public class RegionSinnperAdapter extends ArrayAdapter<String> {
    private Context catagoryContext;
    private List<Region> regionList;
    private int resourceId;
    private TextView categroyNameTv;
    private View.OnClickListener callbackEvent;


    public RegionSinnperAdapter(Context context, int textViewResourceId, List<Region> datas) {
        // No list is passed to the superclass, so only the overridden methods see the regions;
        // ArrayAdapter methods that work on their own storage, such as getPosition, do not find
        // them.
        super(context, textViewResourceId);
        resourceId = textViewResourceId;
        regionList = datas;
        catagoryContext = context;
    }

    @Override
    public int getCount() {
        return regionList.size();
    }

    @Override
    public String getItem(int position) {
        // Only the name is returned; positions at or past the end give null, and setText shows
        // that as empty text.
        if(position < getCount()) {
            return regionList.get(position).getName();
        } else {
            return null;
        }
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
            convertView = LayoutInflater.from(catagoryContext).inflate(resourceId,null);
            initView(convertView);
            viewHolder.categroyNameTv = categroyNameTv;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String category = getItem(position);
        viewHolder.categroyNameTv.setText(category);
        return convertView;
    }

    /**
     * Must run before getView copies the field into the holder, because the field points at the
     * latest inflated row.
     */
    public void initView(View convertView) {
        categroyNameTv = (TextView) convertView.findViewById(R.id.category_name);
    }

    class ViewHolder {
        TextView categroyNameTv;
    }
}
