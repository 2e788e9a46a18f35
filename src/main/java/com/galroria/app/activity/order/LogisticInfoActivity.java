/*
 * Shows an order's shipping status, carrier, tracking number and a list of timestamped tracking
 * events. The status code, carrier and number come from intent extras. The event list comes either
 * from a parcelable intent extra or, when the "from" extra is "orderList", from the asynchronous
 * "getLogistics" call, whose response is parsed into logisticInfoList and bound on the UI thread.
 * Because the ListView sits inside a ScrollView, setListViewHeight sizes it to the sum of its rows
 * each time an adapter is set. Analytics are initialised in onResume, sent when the remote list is
 * shown and flushed in onDestroy.
 */
package com.galroria.app.activity.order;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.adapter.LogisticAdapter;
import com.galroria.app.entity.LogisticInfo;
import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticInfoActivity extends Activity{
	
	private ScrollView logisticInfoView;
	private TextView logisticStatusTv;
	private TextView logisticExpressTv;
	private TextView logisticExpressNumTv;
	private ListView logisticListView;
	
	private ImageView backBtn;

	private LogisticAdapter logisticAdapter;
	private String from;
	private String orderId;
	
	private int status;
	//物流公司
	private String expressLogistics;
	//物流编号
	private String expressNumber;
	
	private RequestCallback requestCallback;
	
	private List<String> logisticDatas = new ArrayList<String>();
	/**
	 * Holds the tracking rows shown by the adapter; the remote path appends to this instance,
	 * while the intent path replaces it with the extra's list.
	 */
	private List<LogisticInfo> logisticInfoList = new ArrayList<LogisticInfo>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_logistic_info);

		initView();
		initData();
		initUiData();
		initEvent();
		//初始化时让scrollview滑到顶部
		logisticInfoView.post(new Runnable() {
		    @Override
		        public void run() {
		        	logisticInfoView.scrollTo(0, 0);
		        }
		});
	}
	
	/**
	 * 初始化页面控件
	 * */
	public void initView(){
		logisticInfoView = (ScrollView)findViewById(R.id.logistic_info_scroll);
		logisticStatusTv = (TextView)findViewById(R.id.order_logistic_status);
		logisticExpressTv = (TextView)findViewById(R.id.order_logistic_express);
		logisticExpressNumTv = (TextView)findViewById(R.id.order_logistic_express_num);
		logisticListView = (ListView)findViewById(R.id.logistic_info_list);
		backBtn = (ImageView)findViewById(R.id.order_logistic_back_btn);
	}
	
	/**
	 * 初始化页面初始化数据
	 * */
	public void initData(){
		
		// Defaults to 0 when the extra is absent, which initUiData shows as unpaid.
		status = getIntent().getIntExtra("status", 0); 
		expressLogistics = getIntent().getStringExtra("expressLogistics");
		expressNumber = getIntent().getStringExtra("expressNumber");
		orderId = getIntent().getStringExtra("orderId");
		from = getIntent().getStringExtra("from");
		//从订单列表跳转过来，不需要传物流信息，只需要传物流公司和物流编号
		if("orderList".equals(from)){
			// On this path no adapter is set here; it is set only from the request callback after
			// a successful parse.
			loadLogisticsInfoByOrder(orderId);
		}else{
			logisticInfoList = getIntent().getParcelableArrayListExtra("logisticInfo");
			setAdpater();
		}
	}
	
	/**
	 * 通过订单号获取物流信息
	 * **/
	private  void loadLogisticsInfoByOrder(String orderId){
		final String vipId = VipInfoCache.getVipId();
		// Without a cached vip id no request is sent, and the list is never bound.
		if(vipId != null && !"".equals(vipId)){ 
			requestCallback = new RequestCallback() {
				
				@Override
				public void onSuccess(String result) {
					// The adapter is bound only when parsing succeeds; a failed request just logs,
					// and a non-zero status or empty result does nothing.
					boolean flag = parseLogisticInfoListRespone(result);
					if(flag){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setAdpater();
								/**
								 * 数据分析
								 * **/
								ZhugeSDK.getInstance().track(getApplicationContext(), "查看物流信息");
							}
						});
					}					
				}
				
				@Override
				public void onFail(String error) {
					LogUtils.v("getLogistics","get logistics fail...");
				}
			};
			List<RequestParameter> paramters = new ArrayList<RequestParameter>();
			RequestParameter rp = new RequestParameter("orderId",orderId);
			paramters.add(rp);
			RemoteService.getInstance().invoke(this, "getLogistics", paramters,true,requestCallback);
		}
		
	}
	
	/**
	 * 解析物流列表信息 
	 * */
	public boolean parseLogisticInfoListRespone(String result){
		boolean flag = false;
		flag = TextUtils.isEmpty(result);
		try{
			if(!flag){
				JSONObject jsonObject = new JSONObject(result);
				int responseStatus = jsonObject.getInt("status");
				if(responseStatus == 0){
					JSONArray logisticJsonArray = jsonObject.getJSONArray("data");
					for(int i=0;i<logisticJsonArray.length();i++){
						LogisticInfo logisticInfo = new LogisticInfo();
						JSONObject logisticsJsonObject = logisticJsonArray.getJSONObject(i);
						// Each event needs both "Time" and "Status". A missing key throws, the
						// catch makes the method return false, and any rows already added stay in
						// logisticInfoList.
						logisticInfo.setTime(logisticsJsonObject.getString("Time"));
						logisticInfo.setStatus(logisticsJsonObject.getString("Status"));
						logisticInfoList.add(logisticInfo);
					}
					return true;
				}
			}
		}catch(JSONException ex){
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 设置页面显示数据
	 * */
	public void initUiData(){
		String orderStatusDesc = "";
		// Maps order status codes to labels: 0 unpaid, 1 and 7 paid but not shipped, 2, 6 and 8
		// shipped, 3 signed for, and 4 cancelled; any other code leaves the label empty.
		if(status == 0){
			orderStatusDesc = "未付款";
		}else if(status == 1 || status == 7){
			orderStatusDesc = "已支付，未发货";
		}else if(status == 2
				|| status == 6
				|| status == 8){
			orderStatusDesc = "已发货";
		}else if(status == 3){
			orderStatusDesc = "已签收";
		}else if(status == 4){
			orderStatusDesc = "已取消";
		}
		logisticStatusTv.setText(orderStatusDesc);
		logisticExpressTv.setText(expressLogistics);
		logisticExpressNumTv.setText(expressNumber);
	}
	
	/**
	 * 设置适配器并控制listview的高度
	 * */
	public void setAdpater(){
		// Each call builds a new adapter over the current logisticInfoList and then recomputes the
		// list height for it.
		logisticAdapter = new LogisticAdapter(this,R.layout.order_logistic_item,logisticInfoList,logisticListView);
		logisticListView.setAdapter(logisticAdapter);
		setListViewHeight(logisticListView);
	}

	/**
	 * listview嵌套在scrollview中加载不全情况处理
	 * */
    public void setListViewHeight(ListView logisticListView) { 
        // Reads the adapter back from the ListView, so it must be called after setAdapter; with no
        // adapter set, the height is left as it is.
        logisticAdapter = (LogisticAdapter) logisticListView.getAdapter(); 
        if (logisticAdapter == null) { 
            return; 
        } 

        int totalHeight = 0; 
        for (int i = 0; i < logisticAdapter.getCount(); i++) { 
            // listAdapter.getCount()返回数据项的数目 
            View listItem = logisticAdapter.getView(i, null, logisticListView); 
            // 计算子项View 的宽高 
            listItem.measure(0, 0);  
            // 统计所有子项的总高度 
            totalHeight += listItem.getMeasuredHeight();  
        } 
        ViewGroup.LayoutParams params = logisticListView.getLayoutParams(); 
        // Fixing the height to the sum of the rows lets the ScrollView scroll the whole list
        // instead of the ListView clipping it; for example, three 80-pixel rows give 240.
        params.height = totalHeight ; 
        logisticListView.setLayoutParams(params); 
    } 
	
	
	/**
	 * 设置事件监听器
	 * */
	public void initEvent(){
		//设置返回按钮
		backBtn.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				LogisticInfoActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 数据分析
		 * **/
		//初始化诸葛SDK
		ZhugeSDK.getInstance().init(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/**
		 * 数据分析
		 * **/
		//提交未发送的数据
		ZhugeSDK.getInstance().flush(getApplicationContext());
	}
}
