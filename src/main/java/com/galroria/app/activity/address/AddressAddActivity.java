/*
 * Edits a receiver's address: three spinners are loaded level by level from the "getRegion"
 * service, and a save sends the form to a remote call whose returned Address goes back to the
 * caller as the activity result. onCreate runs initView, initData and initEvent in that order,
 * then loads the provinces. The province selection then loads the cities, and the city selection
 * loads the counties. A subclass changes the behaviour through initData, putAddressId, saveKey and
 * resultIntent, and through the province, city and county fields, which name the entries to
 * preselect as each level arrives.
 */
package com.galroria.app.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cc.talvalio.mrmzapp.R;

import com.alibaba.fastjson.JSON;
import com.galroria.app.activity.BaseActivity;
import com.galroria.app.adapter.RegionSinnperAdapter;
import com.galroria.app.entity.Address;
import com.galroria.app.entity.Region;
import com.galroria.app.net.RequestCallback;
import com.galroria.app.net.RequestParameter;
import com.galroria.app.service.RemoteService;
import com.galroria.app.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增地址: returns the saved address as "addAddress". AddressEditActivity reuses the form.
 */
public class AddressAddActivity extends BaseActivity {
	protected TextView titleTv;
	protected EditText nameEt, phoneEt, streetEt, addressEt;
	protected Spinner provinceSp, citySp, countySp;
	protected CheckBox defaultCb;
	private ImageView backBtn;
	private Button saveBtn;
	// names to select once a region list arrives (the edited address's)
	protected String province, city, county;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.address_add);
		initView();
		initData();
		initEvent();
		// Provinces load last: initData must first set the province name to preselect, and
		// initEvent must first set the listeners that chain the city and county loads.
		loadRegions("", provinceSp, province);
	}

	public void initView() {
		titleTv = (TextView) findViewById(R.id.address_add_title);
		backBtn = (ImageView) findViewById(R.id.address_add_back_btn);
		nameEt = (EditText) findViewById(R.id.address_receiver_name);
		phoneEt = (EditText) findViewById(R.id.address_receiver_phone);
		provinceSp = (Spinner) findViewById(R.id.address_province);
		citySp = (Spinner) findViewById(R.id.address_city);
		countySp = (Spinner) findViewById(R.id.address_county);
		streetEt = (EditText) findViewById(R.id.address_street);
		addressEt = (EditText) findViewById(R.id.address_detail);
		defaultCb = (CheckBox) findViewById(R.id.address_is_default);
		saveBtn = (Button) findViewById(R.id.address_save);
	}

	public void initData() {
		// The first address of an account starts as its default: the order screens come here
		// only when there is none.
		String from = getIntent().getStringExtra("from");
		// The count is -1 when the extra is absent, so only an explicit 0 checks the box. A
		// "buyOrder" caller checks it whatever the count.
		int addressCount = getIntent().getIntExtra("addressCount", -1);
		defaultCb.setChecked("buyOrder".equals(from) || addressCount == 0);
	}

	public void initEvent() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A region chosen in one spinner loads the next level into the spinner below it.
		AdapterView.OnItemSelectedListener nextLevelListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The tag is the List<Region> that loadRegions stored with the adapter, so
				// position indexes the same list the spinner shows.
				String regionId = ((List<Region>) parent.getTag()).get(position).getRegionId();
				if (parent == provinceSp) {
					loadRegions(regionId, citySp, city);
				} else {
					// Only the province and city spinners carry this listener, so this branch is
					// the city spinner filling the counties.
					loadRegions(regionId, countySp, county);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		provinceSp.setOnItemSelectedListener(nextLevelListener);
		citySp.setOnItemSelectedListener(nextLevelListener);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAddress();
			}
		});
	}

	/**
	 * The regions under parentId ("" for the provinces) into the spinner, which keeps them as its
	 * tag. A new adapter makes the spinner report its selection again, which loads the next level.
	 */
	public void loadRegions(String parentId, final Spinner spinner, final String selectName) {
		RequestCallback requestCallback = new RequestCallback() {
			@Override
			public void onSuccess(String content) {
				final List<Region> regions = parseRegionResponse(content);
				// Views are changed only inside runOnUiThread. The list itself is parsed before
				// that.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						spinner.setTag(regions);
						spinner.setAdapter(new RegionSinnperAdapter(AddressAddActivity.this, R.layout.spinner_layout, regions));
						// Every match is selected, so the last region with that name wins. With no
						// match, or a null name as when adding, the spinner keeps its first entry.
						for (int i = 0; i < regions.size(); i++) {
							if (regions.get(i).getName().equals(selectName)) {
								spinner.setSelection(i);
							}
						}
					}
				});
			}

			@Override
			public void onFail(String errorMessage) {
				// On failure the spinner keeps its previous list and tag.
				LogUtils.v("fail", "getRegion fail....");
			}
		};
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		parameters.add(new RequestParameter("parentId", parentId));
		RemoteService.getInstance().invoke(this, "getRegion", parameters, false, requestCallback);
	}

	public List<Region> parseRegionResponse(String response) {
		List<Region> regions = new ArrayList<Region>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			// A status other than 0, or a response that is not JSON, yields an empty list, and the
			// spinner then shows no entries.
			if (jsonObject.getInt("status") == 0) {
				regions = JSON.parseArray(jsonObject.getString("data"), Region.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return regions;
	}

	public void saveAddress() {
		// A spinner with no entries gives a null selected item, which TextUtils.isEmpty treats as
		// empty, so the check below stops the save.
		String[] values = { nameEt.getText().toString().trim(), phoneEt.getText().toString().trim(),
				(String) provinceSp.getSelectedItem(), (String) citySp.getSelectedItem(),
				(String) countySp.getSelectedItem(), streetEt.getText().toString().trim(),
				addressEt.getText().toString().trim() };
		for (String value : values) {
			if (TextUtils.isEmpty(value)) {
				// One toast at the first empty value, and nothing is sent.
				Toast.makeText(this, "请填写完整的收货地址", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		JSONObject addressJson = new JSONObject();
		try {
			addressJson.put("ReceiverName", values[0]);
			addressJson.put("ReceiverPhone", values[1]);
			addressJson.put("ReceiverProvince", values[2]);
			addressJson.put("ReceiverCity", values[3]);
			addressJson.put("ReceiverCounty", values[4]);
			addressJson.put("ReceiverStreet", values[5]);
			addressJson.put("ReceiverAddress", values[6]);
			// The checkbox is sent as 1 or 0.
			addressJson.put("IsDefault", defaultCb.isChecked() ? 1 : 0);
			// A new address sends no id. The edit subclass adds AddressId here so the service
			// updates the existing address.
			putAddressId(addressJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestCallback requestCallback = new RequestCallback() {
			@Override
			public void onSuccess(String content) {
				final Address address = parseSaveResponse(content);
				// A null result means the save failed, so the screen stays open for another try.
				if (address != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_OK, resultIntent(address));
							finish();
						}
					});
				}
			}

			@Override
			public void onFail(String errorMessage) {
				LogUtils.v("fail", "save address fail....");
			}
		};
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		parameters.add(new RequestParameter("addressJson", addressJson.toString()));
		RemoteService.getInstance().invoke(this, saveKey(), parameters, true, requestCallback);
	}

	/**
	 * The saved address (the response's data), or null on a failed save, whose desc is shown.
	 */
	public Address parseSaveResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.getInt("status") == 0) {
				return JSON.parseObject(jsonObject.getString("data"), Address.class);
			}
			Toast.makeText(this, jsonObject.optString("desc"), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Left empty because an address being added has no id yet.
	 */
	protected void putAddressId(JSONObject addressJson) throws JSONException {
	}

	/**
	 * This names the remote method that receives addressJson.
	 */
	protected String saveKey() {
		return "addAddress";
	}

	protected Intent resultIntent(Address address) {
		return new Intent().putExtra("addAddress", address);
	}
}
