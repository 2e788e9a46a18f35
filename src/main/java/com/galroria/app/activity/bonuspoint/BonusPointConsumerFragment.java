/*
 * Lists bonus-point records of record type 0 and switches between a ListView and an empty-state
 * layout. Once the view is inflated, onActivityCreated binds the views, sends one
 * getBonusPointRecord request and attaches an adapter over consumerRecordList. Both the success
 * and failure callbacks post LOAD_RECORD_LIST_COMPLETE to the handler, which picks the list or the
 * empty layout from the list's size.
 */
package com.galroria.app.activity.bonuspoint;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.adapter.BonusPointGetRecordAdapter;
import com.galroria.app.entity.BonusPointGetRecord;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BonusPointConsumerFragment extends Fragment{
	
	private View contextView;
	private ListView bonusPointRecordListView;
	/**
	 * Shared with the adapter built in setAdapter, so the adapter reads this same list, and
	 * updateRecordListUi decides visibility from its size.
	 */
	private List<BonusPointGetRecord> consumerRecordList = new ArrayList<BonusPointGetRecord>();
	private BonusPointGetRecordAdapter consumerRecordAdpater;
	private LinearLayout  recordNoDataLayout;
    
	private RequestCallback requestCallback;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.bonus_point_consumer_record,
				container, false);
		return contextView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Views are bound before the request goes out, so they exist by the time a callback posts
		// its redraw.
		initView();
		initEvent();
		initData();
		setAdapter();
	}
	
	public void initView() {
		bonusPointRecordListView = (ListView)contextView.findViewById(R.id.bonus_point_record_list);
		recordNoDataLayout  =(LinearLayout)contextView.findViewById(R.id.no_record_data);
	}
	
	public void initEvent() {
	
	}
	
	public void setAdapter() {
		consumerRecordAdpater = new BonusPointGetRecordAdapter(getActivity(),
				R.layout.bonus_point_consumer_record_item,
				consumerRecordList,bonusPointRecordListView);
		bonusPointRecordListView.setAdapter(consumerRecordAdpater);
	}
	
    private final static int LOAD_RECORD_LIST_COMPLETE = 0x01;  
    /**
     * Created with no Looper argument, so it delivers on the thread that constructs the fragment.
     * This lets onFail send to it directly, without runOnUiThread.
     */
    private Handler handler = new Handler() {    
        @Override    
        public void handleMessage(Message msg) {    
            switch(msg.what) {      
            case LOAD_RECORD_LIST_COMPLETE: 
            	updateRecordListUi();
                break;      
           }      
            super.handleMessage(msg);    
        }	
    };  
	
	
	public void updateRecordListUi() {
		// A null or empty list shows the no-data layout and hides the list. Any record shows the
		// list instead.
		if(consumerRecordList != null && consumerRecordList.size() > 0){
			recordNoDataLayout.setVisibility(View.GONE);
			bonusPointRecordListView.setVisibility(View.VISIBLE);
		}else {
			recordNoDataLayout.setVisibility(View.VISIBLE);
			bonusPointRecordListView.setVisibility(View.GONE);
		}
	}
	
	private void initData() {
		getRecordListFromServer();
	}
	
	public void getRecordListFromServer() {
		requestCallback = new RequestCallback() {
			@Override
			public void onSuccess(String content) {
			    parseOrderListRespone(content);
			    // The activity is checked before each use because the fragment may be detached
			    // when the response arrives. If it is detached, the success path skips the redraw.
			    if (getActivity() != null) {
			    	Toast.makeText(getActivity(), content, Toast.LENGTH_LONG).show();
			    }
			    if (getActivity() != null) {
			    	getActivity().runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = LOAD_RECORD_LIST_COMPLETE;
							handler.sendMessage(msg);
						}
					});
				}
			}
			
			@Override
			public void onFail(String errorMessage) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
				}
				// Unlike onSuccess, this posts the redraw even when detached. A failure therefore
				// always ends in updateRecordListUi, which shows the empty layout while the list
				// has no records.
				Message msg = new Message();
				msg.what = LOAD_RECORD_LIST_COMPLETE;
				handler.sendMessage(msg);
			}
		};

		List<RequestParameter> paramters = new ArrayList<RequestParameter>();
		// Asks for the first page: record type 0, at most 8 records, starting at offset 0.
		RequestParameter rp = new RequestParameter("recordType",String.valueOf(0));
		RequestParameter rp1 = new RequestParameter("limit", String.valueOf(8));
		RequestParameter rp2 = new RequestParameter("offset", String.valueOf(0));
		paramters.add(rp);
		paramters.add(rp1);
		paramters.add(rp2);
		RemoteService.getInstance().invoke(getActivity(), "getBonusPointRecord", paramters, true, requestCallback);
	}
	
    /**
     * Returns false for an empty body or a non-zero status, and true otherwise, including when a
     * JSONException is caught below. The callback above ignores the returned value.
     */
    public boolean parseOrderListRespone(String response) {
		boolean result=true;
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 0) {
					if (jsonObject.getString("data") != null
							&& !jsonObject.getString("data").equals("")) {
						jsonObject.getJSONArray("data");
					}
				}else{
					result=false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			result=false;
		}
		return result;
	}
}
