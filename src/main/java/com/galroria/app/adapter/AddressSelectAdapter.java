/*
 * Renders a list of Address entries for picking one, one row each. getView inflates a row only
 * when no recycled view is given, looks up its views through initView into scratch fields, copies
 * them into a ViewHolder tag, and binds name, phone, the joined address and a default icon. All
 * four of those views get the listener stored at inflation time and carry the row index as a tag,
 * so setCallbackEvent must run before rows are built.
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

import com.galroria.app.entity.Address;

import java.util.List;

/**
 * As a BaseAdapter it keeps no list of its own: count, items and binding all read the list passed
 * to the constructor.
 */
public class AddressSelectAdapter extends BaseAdapter {

    private Context addressContext;
    private int resourceId;
    private List<Address> addressList;
    private ListView addressListView;
    private View.OnClickListener callbackEvent;

    /**
     * Scratch fields written by initView for the row being inflated and copied into that row's
     * ViewHolder right away.
     */
    private TextView addressNameTv;
    private TextView addressPhoneTv;
    private TextView addressTv;
    private ImageView isDefaultAddressIv;

    public AddressSelectAdapter(Context context, int resource, List<Address> objects, ListView addressListView) {
        this.resourceId = resource;
        this.addressList = objects;
        this.addressContext = context;
        this.addressListView = addressListView;
    }

    @Override
    public int getCount() {
        return addressList.size();
    }

    @Override
    public Address getItem(int position) {
        // Out-of-range positions at or past the end return null; with 2 addresses, getItem(2) is
        // null.
        return position < getCount() ? addressList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(null == convertView) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(addressContext).inflate(resourceId, null);

            initView(convertView);

            viewHolder.addressNameTv = addressNameTv;
            viewHolder.addressPhoneTv = addressPhoneTv;
            viewHolder.addressTv = addressTv;
            viewHolder.isDefaultAddress = isDefaultAddressIv;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every tappable part of the row carries the same index, so a tap on the name, phone,
        // address or icon maps to the same list entry.
        viewHolder.addressPhoneTv.setTag(position);
        viewHolder.addressNameTv.setTag(position);
        viewHolder.isDefaultAddress.setTag(position);
        viewHolder.addressTv.setTag(position);

        Address address = addressList.get(position);
        if(address != null) {
            viewHolder.addressNameTv.setText(addressList.get(position).getReceiverName());
            viewHolder.addressPhoneTv.setText(addressList.get(position).getReceiverPhone());
            // The parts are concatenated with no separator between them, for example
            // "A"+"B"+"C"+"D" gives "ABCD".
            String addressInfo = new StringBuilder(String.valueOf(address.getReceiverProvince())).append(address.getReceiverCity())
                    .append(address.getReceiverCounty()).append(address.getReceiverAddress()).toString();
            viewHolder.addressTv.setText(addressInfo);

            // The default icon is shown only when getIsDefault() is 1. Otherwise it is GONE, so it
            // takes no space, and a recycled row loses a marker left over from an earlier address.
            if(addressList.get(position).getIsDefault() == 1) {
                viewHolder.isDefaultAddress.setVisibility(View.VISIBLE);
            } else {
                viewHolder.isDefaultAddress.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public void setCallbackEvent(View.OnClickListener onClickListener) {
        callbackEvent = onClickListener;
    }

    public void initView(View view) {
        addressNameTv = (TextView) view.findViewById(R.id.address_item_name);
        addressPhoneTv = (TextView) view.findViewById(R.id.address_item_phone);
        addressTv = (TextView) view.findViewById(R.id.address_info);
        isDefaultAddressIv = (ImageView) view.findViewById(R.id.is_default_address);
        // Wiring happens here, once per inflated row, with the listener current at that moment;
        // changing it later does not update existing rows.
        initEvent();
    }

    private void initEvent() {
        addressNameTv.setOnClickListener(callbackEvent);
        addressPhoneTv.setOnClickListener(callbackEvent);
        addressTv.setOnClickListener(callbackEvent);
        isDefaultAddressIv.setOnClickListener(callbackEvent);
    }

    class ViewHolder {
        TextView addressNameTv;
        TextView addressPhoneTv;
        TextView addressTv;
        ImageView isDefaultAddress;
    }
}
