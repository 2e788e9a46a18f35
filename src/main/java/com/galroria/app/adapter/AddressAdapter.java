/*
 * Renders a list of Address entries, one row each, for an AdapterView. getView inflates a row only
 * when no recycled view is passed in. It then runs initView to look up the row's child views,
 * copies them into a ViewHolder stored as the row's tag, and binds name, phone, the joined address
 * and the default marker. The delete, edit and set-default views get the click listener held at
 * inflation time and carry their row index as a tag, so setCallbackEvent has to be called before
 * the first rows are built.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.entity.Address;

import java.util.List;

/**
 * getCount and getItem are overridden to read the list passed to the constructor directly.
 */
public class AddressAdapter extends ArrayAdapter<Address> {

    private Context addressContext;
    private int resourceId;
    private List<Address> addressDatas;
    private ListView addressListView;
    private View.OnClickListener callbackEvent;
    /**
     * These view fields are scratch space. initView fills them for the row being inflated, and
     * getView copies them into that row's ViewHolder straight away, so between calls they point
     * only at the most recently inflated row.
     */
    private TextView addressDel;
    private TextView addressEdit;
    private ImageView setDefaultIv;
    private TextView addressNameTv;
    private TextView addressPhoneTv;
    private TextView addressTv;
    private TextView isDefaultAddress;

    public AddressAdapter(Context context, int resource, List<Address> objects, ListView addressListView) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.addressDatas = objects;
        this.addressContext = context;
        this.addressListView = addressListView;
    }

    @Override
    public int getCount() {
        return addressDatas.size();
    }

    @Override
    public Address getItem(int position) {
        // Positions at or past the end give null instead of throwing; with 3 addresses, getItem(3)
        // is null.
        return position < getCount() ? addressDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(addressContext).inflate(resourceId, null);

            initView(convertView);

            viewHolder.addressNameTv = addressNameTv;
            viewHolder.addressPhoneTv = addressPhoneTv;
            viewHolder.addressTv = addressTv;
            viewHolder.addressDel = addressDel;
            viewHolder.addressEdit = addressEdit;
            viewHolder.setDefaultIv = setDefaultIv;
            viewHolder.isDefaultAddress = isDefaultAddress;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The index tag lets the shared click listener work out which row's button was pressed. It
        // is reset on every bind because a recycled row can come back at a new position.
        viewHolder.addressDel.setTag(position);
        viewHolder.addressEdit.setTag(position);
        viewHolder.setDefaultIv.setTag(position);

        Address address = addressDatas.get(position);
        if(address != null) {
            viewHolder.addressNameTv.setText(address.getReceiverName());
            viewHolder.addressPhoneTv.setText(address.getReceiverPhone());
            // Province, city, county and street are joined with no separator: "A", "B", "C" and
            // "D" give "ABCD".
            String addressInfo = new StringBuilder(String.valueOf(address.getReceiverProvince())).append(address.getReceiverCity())
                    .append(address.getReceiverCounty()).append(address.getReceiverAddress()).toString();
            viewHolder.addressTv.setText(addressInfo);
            // Only the value 1 counts as default. It shows the default label and the checked icon;
            // any other value hides the label and shows the unchecked icon, so a recycled row
            // never keeps the previous row's state.
            if(address.getIsDefault() == 1) {
                viewHolder.isDefaultAddress.setVisibility(View.VISIBLE);
                viewHolder.setDefaultIv.setImageResource(R.drawable.common_icon_check);
            } else {
                viewHolder.isDefaultAddress.setVisibility(View.GONE);
                viewHolder.setDefaultIv.setImageResource(R.drawable.common_icon_no_check);
            }
        }

        return convertView;
    }

    public void setCallbackEvent(View.OnClickListener onClickListener) {
        callbackEvent = onClickListener;
    }

    public void initView(View view) {
        addressDel = (TextView) view.findViewById(R.id.address_delete);
        addressEdit = (TextView) view.findViewById(R.id.address_edit);
        setDefaultIv = (ImageView) view.findViewById(R.id.address_set_default);
        addressNameTv = (TextView) view.findViewById(R.id.address_item_name);
        addressPhoneTv = (TextView) view.findViewById(R.id.address_item_phone);
        addressTv = (TextView) view.findViewById(R.id.address_info);
        isDefaultAddress = (TextView) view.findViewById(R.id.address_is_default);
        // Listeners are attached here, once per inflated row, using whatever listener
        // setCallbackEvent last stored. A later setCallbackEvent does not reach rows that were
        // already built.
        initEvent();
    }

    public void initEvent() {
        addressDel.setOnClickListener(callbackEvent);
        addressEdit.setOnClickListener(callbackEvent);
        setDefaultIv.setOnClickListener(callbackEvent);
    }

    class ViewHolder {
        TextView addressDel;
        TextView addressEdit;
        ImageView setDefaultIv;
        TextView addressNameTv;
        TextView addressPhoneTv;
        TextView addressTv;
        TextView isDefaultAddress;
    }
}
