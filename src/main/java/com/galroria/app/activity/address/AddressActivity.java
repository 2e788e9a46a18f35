/*
 * Shows the user's saved addresses in a list and lets them add, edit or delete an address, or mark
 * one as the default. The list is fetched once from the "getAddressList" remote call when the
 * activity is created. After that, addressList is changed in place by the delete and set-default
 * responses and by the results that come back from the add and edit screens. Every change ends
 * with the adapter being notified. REFRESH_COMPLETE messages to mHandler also switch between the
 * list and the no-data layout, depending on whether addressList is empty.
 */
package com.galroria.app.activity.address;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.talvalio.mrmzapp.R;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.BaseActivity;
import com.galroria.app.adapter.AddressAdapter;
import com.galroria.app.entity.Address;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;
import com.galroria.app.util.ProgressDialogUtils;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 【功能】 此类功能(地址列表):用户添加,编辑,删除
 * 
 */
public class AddressActivity extends BaseActivity implements OnClickListener,
		OnScrollListener {
	private ListView addressListView;
	private TextView addAddressBtn;
	private RequestCallback requestCallback;
	/**
	 * Read from the "from" intent extra in initDatas; nothing else in this class reads it.
	 */
	private String fromBuyOrder = null;// 是从哪个activity跳转过来的

	private AddressAdapter addressAdapter;
	/**
	 * The same list instance is passed to AddressAdapter, and every edit in this class goes
	 * through it, followed by notifyDataSetChanged.
	 */
	private List<Address> addressList = new ArrayList<Address>();
	private TextView addressEdit, addressDel;
	/**
	 * Index of the last visible row, kept current by onScroll.
	 */
	private int lastIndex = 0;
	private int itemCount = 0;
	private int offestNum = 1;

	private ProgressDialogUtils dialog = new ProgressDialogUtils();

	private RelativeLayout addressNoDataRl;
	private ImageView backBtn;

	/**
	 * REFRESH_COMPLETE is the message code mHandler acts on, while ADD_ADDRESS and EDIT_ADDRESS
	 * are request codes that onActivityResult uses to tell the add and edit results apart.
	 */
	private static final int REFRESH_COMPLETE = 1;
	private static final int ADD_ADDRESS = 2;
	private static final int EDIT_ADDRESS = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, because Android rejects window features once content
		// has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.address_list);

		// initView must run first, because setAdapter and initEvent use the views it looks up;
		// initDatas starts the network load, and its success path notifies the adapter made by
		// setAdapter.
		initView();
		initDatas();
		setAdapter();
		initEvent();
	}

	/**
	 * Nothing is reloaded here, unlike the selection screen; the list is kept current by the
	 * result and callback paths instead.
	 */
	@Override
	protected void onRestart() {

		super.onRestart();
	}

	public void initView() {
		addressListView = (ListView) findViewById(R.id.address_List);
		addAddressBtn = (TextView) findViewById(R.id.address_add);
		backBtn = (ImageView) findViewById(R.id.address_back_btn);
		addressNoDataRl = (RelativeLayout) findViewById(R.id.address_no_data);
	}

	public void initEvent() {
		addAddressBtn.setOnClickListener(this);
		// The back button gets its own listener rather than this activity's onClick, and it only
		// closes the screen.
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressActivity.this.finish();
			}
		});
	}

	public void initDatas() {
		fromBuyOrder = getIntent().getStringExtra("from");
		loadDataFromServer();

	}

	public void setAdapter() {
		addressAdapter = new AddressAdapter(AddressActivity.this,
				R.layout.address_item, addressList, addressListView);
		addressListView.setAdapter(addressAdapter);
		addressAdapter.setCallbackEvent(this);
		addressListView.setOnScrollListener(this);
	}

	/*
	 * 从服务器请求接口数据
	 */
	public void loadDataFromServer() {
		// Parsed entries are added to addressList inside onSuccess. The refresh is then posted
		// through runOnUiThread to mHandler, which toggles the empty view and notifies the
		// adapter. A failure is only logged, so the screen stays as it was.
		requestCallback = new RequestCallback() {
			@Override
			public void onSuccess(String content) {
				parseGetAddressListRespone(content);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = REFRESH_COMPLETE;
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
		// Starts as true and turns false only for an empty response or a nonzero status. A
		// JSONException is printed and leaves it true, and any entries parsed before the failure
		// stay in the list.
		boolean result = true;
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				// Status 0 marks success; each element of "data" is turned back into a string and
				// mapped onto Address by fastjson.
				if (jsonObject.getInt("status") == 0) {
					JSONArray addressArrayJson = jsonObject
							.getJSONArray("data");
					for (int i = 0; i < addressArrayJson.length(); i++) {
						JSONObject addressJson = addressArrayJson
								.getJSONObject(i);
						Address address = JSON.parseObject(
								addressJson.toString(), Address.class);
						// Entries are appended after the existing ones rather than replacing them;
						// this list is loaded only from initDatas.
						addressList.add(address);
					}
				} else {
					result = false;

				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
		} else {
			result = false;

		}
		return result;
	}

	/*
	 * 设置默认地址
	 */
	public void setDefaultAddress(final String setDefaultJson,
			final int position) {
		// On a success status, resetAddress clears every flag before the chosen row is set to 1,
		// so at most one entry is marked default locally. position must still point at the same
		// row when the response arrives, because the list is edited by index.
		requestCallback = new RequestCallback() {
			@Override
			public void onSuccess(String response) {

				boolean result = parseSetDefaultAddressRespone(response);
				if (result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							resetAddress();
							addressList.get(position).setIsDefault(1);
							addressAdapter.notifyDataSetChanged();
						}
					});
				}
			}

			@Override
			public void onFail(String errorMessage) {
				LogUtils.v("fail", "fail.........");
			}
		};
		// The JSON built in onClick is sent as the single parameter "postJson".
		ArrayList<RequestParameter> paramters = new ArrayList<RequestParameter>();
		RequestParameter rp1 = new RequestParameter("postJson", setDefaultJson);
		paramters.add(rp1);

		RemoteService.getInstance().invoke(this, "setDefaultAddress",
				paramters, true, requestCallback);
	}

	/**
	 * Returns true only when the response is non-empty, parses, and has status 0; every other
	 * case, a JSONException included, gives false.
	 */
	public boolean parseSetDefaultAddressRespone(String response) {
		boolean result = false;
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 0) {
					result = true;

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/*
	 * 删除地址
	 */
	public void removeAddress(final String removeAddressJson,
			final int position) {
		// On success, the row at position is removed and REFRESH_COMPLETE is sent, so deleting the
		// last address shows the no-data layout. A failure or a nonzero status leaves the list
		// unchanged and shows the user nothing.
		requestCallback = new RequestCallback() {
			@Override
			public void onSuccess(String response) {
				boolean result = parseRemoveAddressRespone(response);
				if (result == true) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							addressList.remove(position);
							Message msg = new Message();
							msg.what = REFRESH_COMPLETE;
							mHandler.sendMessage(msg);
							Toast.makeText(AddressActivity.this, "删除成功",
									Toast.LENGTH_SHORT).show();
						}
					});

				}
			}

			@Override
			public void onFail(String errorMessage) {
				LogUtils.v("fail", "remove fail.........");
			}
		};

		ArrayList<RequestParameter> paramters = new ArrayList<RequestParameter>();
		RequestParameter rp1 = new RequestParameter("postJson", removeAddressJson);
		paramters.add(rp1);
		RemoteService.getInstance().invoke(this, "removeAddress", paramters,
				true, requestCallback);
	}

	/**
	 * Same rule as parseSetDefaultAddressRespone: true only for a parsed response with status 0.
	 */
	public boolean parseRemoveAddressRespone(String response) {
		boolean result = false;
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 0) {
					result = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Built with the activity on the main thread, so handleMessage runs there. For
	 * REFRESH_COMPLETE it shows addressNoDataRl and hides the list when addressList is empty, does
	 * the reverse otherwise, and then notifies the adapter. For example, after the only address is
	 * deleted, the size is 0 and the no-data layout appears.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_COMPLETE:
				if (addressList.size() < 1) {
					addressNoDataRl.setVisibility(View.VISIBLE);
					addressListView.setVisibility(View.GONE);

				} else {
					addressNoDataRl.setVisibility(View.GONE);
					addressListView.setVisibility(View.VISIBLE);
				}
				addressAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Row views carry their index as an Integer tag; the type check keeps a missing or
		// non-Integer tag away from addressList.get.
		Object tag = v.getTag();
		Intent intent = null;
		switch (v.getId()) {
		case R.id.address_back_btn:
			finish();
			break;
		case R.id.address_add:
			intent = new Intent(AddressActivity.this,
					AddressAddActivity.class);
			intent.putExtra("from", "addressList");
			intent.putExtra("addressCount", addressList.size());
			startActivityForResult(intent, ADD_ADDRESS);
			ZhugeSDK.getInstance().track(getApplicationContext(),"新增地址");
			break;
		case R.id.address_edit:
			if (tag != null) {
				if (tag instanceof Integer) {
					int position = (Integer) tag;
					intent = new Intent(AddressActivity.this,
							AddressEditActivity.class);
					// Sends the Address together with its index, which onActivityResult reads back
					// from the returned "position" extra to replace the same row.
					intent.putExtra("address", addressList.get(position));
					intent.putExtra("position", position);
					startActivityForResult(intent, EDIT_ADDRESS);
					ZhugeSDK.getInstance().track(getApplicationContext(),"编辑地址");
				}
			}
			break;
		case R.id.address_delete:
			if (tag != null) {
				if (tag instanceof Integer) {
					final int position = (Integer) tag;
					// Captured as final so that the confirm button's listener can still read the
					// id and the position after the dialog closes.
					final Address address = addressList.get(position);// 获取当前行的address

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					LinearLayout layout = new LinearLayout(this);
					TextView textView = new TextView(this);
					// 70 dp converted to pixels: with a density of 2.0 the text view is 140 px
					// tall, and the cast drops any fraction.
					textView.setHeight((int) (70 * getMetricsDensity()));
					textView.setText("您确定删除此地址吗");
					textView.setTextSize(18);
					ColorStateList csl = getResources().getColorStateList(
							R.color.red);
					if (csl != null) {
						textView.setTextColor(csl);
					}

					textView.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					layout.addView(textView, layoutParams);
					builder.setView(layout);
					layout.setGravity(Gravity.CENTER);
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									// The request body is {"AddressId": id}. Removal is sent only
									// after the user confirms, and a JSONException from put skips
									// the request.
									JSONObject addressJson = new JSONObject();
									try {
										addressJson.put("AddressId",
												address.getId());
										removeAddress(addressJson.toString(),
												position);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
					builder.create().show();
				}
			}
			break;
		case R.id.address_set_default:
			if (tag != null) {
				if (tag instanceof Integer) {
					final int position = (Integer) tag;
					Address address = addressList.get(position);// 获取当前行的address
					// If put throws, the exception is printed and an empty JSON object is still
					// sent.
					JSONObject setDefaultJson = new JSONObject();
					try {
						setDefaultJson.put("AddressId", address.getId());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					setDefaultAddress(setDefaultJson.toString(), position);
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A new address is put at the top, index 0. The refresh message also updates the
		// empty-state views, since the list may have been empty before.
		case ADD_ADDRESS:
			if (data != null) {
				if (data.getParcelableExtra("addAddress") != null) {
					addressList.add(0,
							(Address) data.getParcelableExtra("addAddress"));
					mHandler.sendEmptyMessage(REFRESH_COMPLETE);
				}
			}
			break;
		// The edited address replaces the entry at the returned "position", which is 0 when the
		// extra is missing.
		case EDIT_ADDRESS:
			if (data != null) {
				if (data.getParcelableExtra("editAddress") != null) {
					int position = data.getIntExtra("position", 0);// 最开始传进去的参数为position，现在取出来，然后加入到列表中去
					addressList.remove(position);
					addressList.add(position,
							(Address) data.getParcelableExtra("editAddress"));
					// Only the adapter is notified here, because replacing one entry cannot change
					// whether the list is empty.
					addressAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 清空Address的isDefault标志位
	 */
	public void resetAddress() {
		// Sets isDefault to 0 on every entry, just before one entry is marked; on an empty list it
		// does nothing.
		for (int i = 0; i < addressList.size(); i++) {
			addressList.get(i).setIsDefault(0);
		}
	}

	/*
	 * 设置adapter的滚动事件
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With firstVisibleItem 3 and 5 visible rows, lastIndex is 3 + 5 - 1 = 7.
		this.itemCount = visibleItemCount;
		lastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastIndex == addressAdapter.getCount() - 1) {
		}
	}

	@SuppressWarnings("deprecation")
	private float getMetricsDensity() {
		// Density is the display's pixels-per-dp factor, used to size the text view in the delete
		// dialog.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ZhugeSDK is initialised on every resume and flushed in onDestroy, around the track calls
		// made from onClick.
		ZhugeSDK.getInstance().init(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZhugeSDK.getInstance().flush(getApplicationContext());
	}
}
