/*
 * Lists bonus-point earning records, each row showing the record's remark, the date part of its
 * creation time and the points earned. Rows are inflated once, and their widgets are cached in a
 * ViewHolder kept in the view tag. The clickable container is rewired on every bind, so a row
 * responds to taps only when its record has a non-empty remark id.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.entity.BonusPointGetRecord;

import java.util.List;

public class BonusPointGetRecordAdapter extends ArrayAdapter<BonusPointGetRecord> {
	private int resourceId;
	/**
	 * getCount and getItem read this reference directly; it is the same list given to super.
	 */
	private List<BonusPointGetRecord> bonusPointGetRecordDatas;
	private ListView bonusPointGetRecordListView;
	private Context recordContext;
    
    //ListView Item 响应事件处理器
    private OnClickListener callbackEvent;
    
    public BonusPointGetRecordAdapter(Context context, int resource, List< BonusPointGetRecord > objects, ListView bonusPointGetRecordListView) {
		super(context, resource, objects);
		resourceId = resource;
		bonusPointGetRecordDatas = objects;
		recordContext = context;
		this.bonusPointGetRecordListView = bonusPointGetRecordListView;
	}
    
    @Override
 	public int getCount() {
 		return bonusPointGetRecordDatas.size();
 	}
    
 	public BonusPointGetRecord getItem( int position ) {
 		// Yields null at or past the end instead of throwing.
 		return position < getCount() ? bonusPointGetRecordDatas.get(position) : null;
 	}

 	public long getItemId( int position ) {
 		return position;
 	}
 	
    @Override
 	public View getView( int position, View cacheView, ViewGroup parent ) {
 		ViewHolder holder = null;
 		if ( cacheView == null ) {                
 			holder = new ViewHolder();
 			// Inflated with no parent, so the XML root's layout params are dropped.
 			cacheView = LayoutInflater.from(recordContext).inflate(resourceId, null);
 			// initView fills adapter fields for this row only, and they are copied into the holder
 			// before any other row is inflated.
 			initView(cacheView);
 			holder.bonusPointRecordLl = bonusPointRecordLl;
 			holder.bonusPointGetDescTv = bonusPointGetDescTv;
 			holder.bonusPointGetTimeTv = bonusPointGetTimeTv;
 			holder.bonusPointGetNumTv = bonusPointGetNumTv;
 			cacheView.setTag( holder );
 		} else {
 			holder = ( ViewHolder ) cacheView.getTag();
 		}
 		BonusPointGetRecord ac = getItem(position);
 		if (ac != null) {
 			holder.bonusPointGetDescTv.setText(ac.getRemark());
 			// Keeps the text before the first T of the creation time; a value with no T is shown
 			// whole, and a null creation time throws here.
 			holder.bonusPointGetTimeTv.setText((ac.getCreateTime().split("T"))[0]);
 			// The score is followed by the points unit, so 20 shows as 20积分.
 			holder.bonusPointGetNumTv.setText(ac.getScore() + "积分");
 			
 			//记录带有关联id时才响应点击
 			if (ac.getRemarkId() != null && !ac.getRemarkId().equals("")) {
 				// Tag and listener are set only for a non-empty remark id, and a reused row loses
 				// its listener otherwise. callbackEvent is read on every bind, so a listener set
 				// later reaches rows bound afterwards.
 				holder.bonusPointRecordLl.setTag(position);
 				holder.bonusPointRecordLl.setOnClickListener(callbackEvent);
 			} else {
 				// Only the listener is removed; any position tag from an earlier record stays on
 				// the view.
 				holder.bonusPointRecordLl.setOnClickListener(null);
 			}
 		}
 		
 		return cacheView;
 	}
 	
 	//设置listView的item响应事件
    public void setCallbackEvent(OnClickListener  callbackEvent) {
    	this.callbackEvent = callbackEvent;
    }
    
    private LinearLayout bonusPointRecordLl;
    private TextView bonusPointGetDescTv;
    private TextView bonusPointGetTimeTv;
    private TextView bonusPointGetNumTv;
   
    /**
     * Looks up the four row widgets by id in the given row view.
     */
    public void initView(View convertView) {
    	bonusPointRecordLl = (LinearLayout) convertView.findViewById(R.id.bonus_point_record);
    	bonusPointGetDescTv = (TextView) convertView.findViewById(R.id.bonus_point_get_desc);
    	bonusPointGetTimeTv = (TextView) convertView.findViewById(R.id.bonus_point_get_time);
    	bonusPointGetNumTv = (TextView) convertView.findViewById(R.id.bonus_point_get_num);
    }
    
    public void initEvent() {
    	
    }
    
 	/**
 	 * Holds one row's widgets for reuse across binds.
 	 */
 	class ViewHolder {
 		private TextView bonusPointGetDescTv;
 		private TextView bonusPointGetNumTv;
 		private TextView bonusPointGetTimeTv;
 		private LinearLayout bonusPointRecordLl;
 	}
}
