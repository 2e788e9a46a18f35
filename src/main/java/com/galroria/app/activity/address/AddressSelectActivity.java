/*
 * Lets the user pick one address and hands it back to the screen that started this one. The list
 * comes from the "getAddressList" remote call on create and again on every restart. The
 * "defaultAddressId" extra decides which entry is shown as the default, and parsing also records
 * in isDeleteDefaultAddress whether that id is missing from the list. A tap on a row returns that
 * Address as "selectAddress", while the back button returns the missing-default flag and the list
 * size. The add and manage screens are opened with startActivity, and onRestart reloads the list
 * when the user comes back from them.
 */
package com.galroria.app.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.BaseActivity;
import com.galroria.app.adapter.AddressSelectAdapter;
import com.galroria.app.entity.Address;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 【功能】 此类功能(地址列表):用户从地址选择器中选择地址
 * 
 */
public class AddressSelectActivity extends BaseActivity implements
		OnClickListener, OnScrollListener {

	private ListView addressListView;
	private RequestCallback requestCallback;
	private AddressSelectAdapter addressSelectAdapter;
	private List<Address> addressSelectList = new ArrayList<Address>();
	/**
	 * Compared with each fetched id; parseGetAddressListRespone treats a null id, an empty id and
	 * an unmatched id differently.
	 */
	private String defaultAddressId;// 默认地址id
	private String from;
	private int lastIndex = 0;
	private int itemCount = 0;
	private int offestNum = 1;
	/**
	 * Set to true when the default id is missing from a fetched list or the status is nonzero;
	 * nothing in this class sets it back to false, and the back button returns it.
	 */
	private boolean isDeleteDefaultAddress = false;
	private ImageView backBtn;
	private TextView addressManegeTv;
	private TextView addAddressTv;

	private static final int GET_ADDRESS_LIST = 1;// 获取地址信息
	private static final int ADD_SELECT_ADDRESS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.address_select);

		initView();
		initDatas();
		setAdapter();
		initEvent();
	}

	/**
	 * Clearing here empties the view at once, and the parser clears the list again before filling
	 * it, so rows never double up.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		addressSelectList.clear();
		addressSelectAdapter.notifyDataSetChanged();
		loadAddressDataFromServer();
	}

	public void initView() {
		addressListView = (ListView) findViewById(R.id.address_List);
		backBtn = (ImageView) findViewById(R.id.address_select_back_btn);
		addressManegeTv = (TextView) findViewById(R.id.address_manage);
		addAddressTv = (TextView) findViewById(R.id.address_add);

	}

	/*
	 * 设置adapter的滚动事件
	 */
	public void setAdapter() {
		addressSelectAdapter = new AddressSelectAdapter(
				AddressSelectActivity.this, R.layout.address_select_item,
				addressSelectList, addressListView);
		addressListView.setAdapter(addressSelectAdapter);
		addressSelectAdapter.setCallbackEvent(this);
		addressListView.setOnScrollListener(this);
	}

	public void initEvent() {
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The count goes out under "isEmptyList" as a number, not a boolean; for example,
				// 0 when no address is left.
				intent.putExtra("isDeleteAddress", isDeleteDefaultAddress);
				intent.putExtra("isEmptyList", addressSelectList.size());
				setResult(RESULT_OK, intent);
				AddressSelectActivity.this.finish();
			}
		});

		addAddressTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent goAddressAddIntent = new Intent(
						AddressSelectActivity.this, AddressAddActivity.class);
				goAddressAddIntent.putExtra("from", "addressSelect");
				startActivity(goAddressAddIntent);
			}
		});
		addressManegeTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddressSelectActivity.this,
						AddressActivity.class);
				intent.putExtra("from", "buyOrder_select");
				startActivity(intent);

			}
		});
	}

	public void initDatas() {
		// null when the starting intent lacks the extra, since getStringExtra returns null for a
		// missing key.
		defaultAddressId = getIntent().getStringExtra("defaultAddressId");
		loadAddressDataFromServer();
	}

	/*
	 * 从服务器请求接口数据
	 */
	public void loadAddressDataFromServer() {
		requestCallback = new RequestCallback() {
			@Override
			public void onSuccess(String content) {
				// The parse result is ignored, and the refresh message is posted anyway, so the
				// adapter shows whatever the list holds.
				parseGetAddressListRespone(content);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = GET_ADDRESS_LIST;
						mHandler.sendMessage(msg);
					}
				});
			}

			@Override
			public void onFail(String errorMessage) {
				LogUtils.v("fail", "fail.........");
			}
		};
		RemoteService.getInstance().invoke(this, "getAddressList", null, true,
				requestCallback);
	}

	/*
	 * 对接口返回的数据进行解析
	 */
	public boolean parseGetAddressListRespone(String response) {
		// false for an empty response or a nonzero status; true after a successful parse, and also
		// after a JSONException.
		boolean result = false;
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 0) {
					JSONArray addressArrayJson = jsonObject
							.getJSONArray("data");
					// Cleared only after "data" has been read, so a response without it throws
					// first and keeps the old rows.
					addressSelectList.clear();
					for (int i = 0; i < addressArrayJson.length(); i++) {
						JSONObject addressJson = addressArrayJson
								.getJSONObject(i);
						Address address = JSON.parseObject(
								addressJson.toString(), Address.class);
						// An entry is marked as default only when defaultAddressId is non-empty
						// and equal to its id; a null id gives every entry 0.
						if (!"".equals(defaultAddressId)
								&& (address.getId().equals(defaultAddressId))) {
							address.setIsDefault(1);
						} else {
							address.setIsDefault(0);
						}
						addressSelectList.add(address);
					}
					// m counts the entries before the match. With ids [a, b, c] and default b, the
					// loop stops at m = 1. If no id matches, m reaches the size, 3, and the flag
					// is set. An empty id keeps m at -1, which never equals a size, while a null
					// id matches nothing and sets the flag.
					int m = -1;// 判断列表中是否包含有默认地址
					if (!"".equals(defaultAddressId)) {
						m = 0;
						for (int a = 0; a < addressSelectList.size(); a++) {
							if (addressSelectList.get(a).getId()
									.equals(defaultAddressId)) {
								break;
							}
							m++;
						}
					}
					if (m == addressSelectList.size()) {
						isDeleteDefaultAddress = true;
					}
					result = true;
				} else {
					// A nonzero status leaves the list unchanged and marks the default as deleted.
					isDeleteDefaultAddress = true;
					addressSelectAdapter.notifyDataSetChanged();

				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = true;
			}
		}
		return result;
	}

	/**
	 * Clears every isDefault flag so that the tapped row becomes the only one marked.
	 */
	public void resetAddressList() {
		for (int i = 0; i < addressSelectList.size(); i++) {
			addressSelectList.get(i).setIsDefault(0);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_ADDRESS_LIST:
				addressSelectAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		Intent intent = null;
		switch (v.getId()) {
		case R.id.address_item_name:
		case R.id.address_item_phone:
		case R.id.address_info:
		case R.id.is_default_address:
			// The row index comes from the view tag, and the size check keeps a stale index from
			// reading past the end of the list.
			if (tag != null && tag instanceof Integer) {
				resetAddressList();
				int position = (Integer) tag;
				if (addressSelectList != null
						&& addressSelectList.size() > position) {
					Address address = addressSelectList.get(position);
					// The chosen row is marked and shown before the activity finishes, and the
					// result always reports isDeleteAddress as false.
					address.setIsDefault(1);
					addressSelectList.set(position, address);
					addressSelectAdapter.notifyDataSetChanged();
					intent = new Intent();
					intent.putExtra("selectAddress", address);
					intent.putExtra("isDeleteAddress", false);
					setResult(RESULT_OK, intent);
					this.finish();
				}
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 设置adapter的滚动事件
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with rows 0 to 4 visible, lastIndex is 0 + 5 - 1 = 4.
		this.itemCount = visibleItemCount;
		lastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastIndex == addressSelectAdapter.getCount() - 1) {
		}
	}
}
