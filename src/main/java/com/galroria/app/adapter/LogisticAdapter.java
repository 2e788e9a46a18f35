/*
 * Shows a list of LogisticInfo entries as rows with a time, a status and an icon, where only the
 * row at position 0 gets a special icon and golden text. getView inflates the row layout only when
 * no recycled view is passed in. It then has initItemView find the child views into the adapter's
 * own fields and copies them into a ViewHolder kept as the row's tag, so recycled rows skip the
 * lookups. Positions at or past the end of the list map to null, and getView then leaves that
 * row's texts as they were.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.entity.LogisticInfo;

import java.util.List;

public class LogisticAdapter extends BaseAdapter {
    private Context logisticContext;
    private ListView logisticListView;//当前的列表视图
    private List<LogisticInfo> logisticDatas;
    private int resourceId;
    /**
     * Scratch fields filled by initItemView; they always point at the most recently inflated row,
     * so per-row binding has to go through the ViewHolder instead.
     */
    private TextView logisticInfoTv;
    private TextView logisticTimeTv;
    private ImageView logisticIcon;
    private TextView logistisDividerTv;


    public LogisticAdapter(Context context, int textViewResourceId, List<LogisticInfo> datas, ListView listView) {
        resourceId = textViewResourceId;
        logisticDatas = datas;
        logisticContext = context;
        logisticListView = listView;
    }


    @Override
    public int getCount() {
        return logisticDatas.size();
    }

    @Override
    public LogisticInfo getItem(int position) {
        // Only positions at or past the end are mapped to null; a negative position reaches
        // List.get, which throws IndexOutOfBoundsException.
        if(position < getCount()) {
            return logisticDatas.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an entry's id changes whenever entries before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(logisticContext).inflate(resourceId, null);
            // This must run before the copies below, because the holder takes whatever the scratch
            // fields hold at that moment.
            initItemView(convertView);
            viewHolder.logisticIcon = logisticIcon;
            viewHolder.logisticTimeTv = logisticTimeTv;
            viewHolder.logisticInfoTv = logisticInfoTv;
            viewHolder.logistisDividerTv = logistisDividerTv;
            convertView.setTag(viewHolder);
        } else {
            viewHolder =  (ViewHolder) convertView.getTag();
        }


        LogisticInfo logisticInfo = getItem(position);

        if(logisticInfo != null) {
            viewHolder.logisticTimeTv.setText(logisticInfo.getTime());
            viewHolder.logisticInfoTv.setText(logisticInfo.getStatus());
            // Both branches set the icon and both text colours, so no look carries over between
            // rows through view recycling.
            if(position ==0) {
                viewHolder.logisticIcon.setImageResource(R.drawable.icon_logistic_current);
                viewHolder.logisticInfoTv.setTextColor(logisticContext.getResources().getColor(R.color.golden));
                viewHolder.logisticTimeTv.setTextColor(logisticContext.getResources().getColor(R.color.golden));
            } else {
                // A recycled first row gets the layout's plain icon and colours back.
                viewHolder.logisticIcon.setImageDrawable(null);
                viewHolder.logisticInfoTv.setTextColor(logisticContext.getResources().getColor(R.color.font_color));
                viewHolder.logisticTimeTv.setTextColor(logisticContext.getResources().getColor(R.color.gray));
            }
        }
        // When the list holds exactly one entry, the divider found by the latest initItemView call
        // is hidden; no branch here makes it visible again.
        if(getCount() ==1) {
            logistisDividerTv.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Looks up the four child views by id in the given row; a layout without one of these ids
     * leaves that field null.
     */
    public void initItemView(View convertView) {
        logisticInfoTv = (TextView)convertView.findViewById(R.id.logistic_info);
        logisticTimeTv = (TextView)convertView.findViewById(R.id.logistic_time);
        logisticIcon = (ImageView) convertView.findViewById(R.id.logistic_icon);
        logistisDividerTv = (TextView)convertView.findViewById(R.id.logistics_divider);
    }


    /**
     * Kept in each row's tag so a recycled row reuses the views it looked up when first inflated.
     */
    class ViewHolder {
        TextView logisticInfoTv;
        TextView logisticTimeTv;
        ImageView logisticIcon;
        TextView logistisDividerTv;
    }



}
