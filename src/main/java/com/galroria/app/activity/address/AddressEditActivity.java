/*
 * Reuses the add form for an existing address. initData fills the fields from the parcelable
 * "address" extra and sets the province, city and county names, which the parent's region loads
 * then preselect. The three hooks send the address's id, call "updateAddress" and return the saved
 * address together with its list position.
 */
package com.galroria.app.activity.address;

import android.content.Intent;

import com.galroria.app.entity.Address;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑地址: the add form filled with the "address" extra; returns "editAddress" and "position".
 */
public class AddressEditActivity extends AddressAddActivity {
	private Address address;
	private int position;

	@Override
	public void initData() {
		// The caller must pass this extra, since every line below and putAddressId read from it.
		address = getIntent().getParcelableExtra("address");
		// The position defaults to 0 when the caller omits it.
		position = getIntent().getIntExtra("position", 0);
		titleTv.setText("编辑地址");
		nameEt.setText(address.getReceiverName());
		phoneEt.setText(address.getReceiverPhone());
		streetEt.setText(address.getReceiverStreet());
		addressEt.setText(address.getReceiverAddress());
		defaultCb.setChecked(address.getIsDefault() == 1);
		province = address.getReceiverProvince();
		city = address.getReceiverCity();
		county = address.getReceiverCounty();
	}

	@Override
	protected void putAddressId(JSONObject addressJson) throws JSONException {
		addressJson.put("AddressId", address.getId());
	}

	@Override
	protected String saveKey() {
		return "updateAddress";
	}

	@Override
	protected Intent resultIntent(Address address) {
		return new Intent().putExtra("editAddress", address).putExtra("position", position);
	}
}
