/*
 * Renders a list of pickup stores (ZqAddress), each row showing the store name, its address and a
 * selection icon. Rows are inflated only when no recycled view is given; their two views are
 * cached in a ViewHolder tag, and each carries the row index. Binding depends on the store's state
 * string: "1" rows show the selection icon and get the stored click listener, "0" rows get an
 * out-of-stock notice and no listener. Because listeners are set during binding, a
 * setCallbackEvent call reaches every row bound after it.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.entity.ZqAddress;

import java.util.List;

/**
 * Backed directly by the list passed to the constructor; BaseAdapter keeps no copy.
 */
public class AddressZqSelectAdapter extends BaseAdapter {

    private Context addressContext;
    private int resourceId;
    private List<ZqAddress> zqAddressList;
    private ListView zqAddressListView;
    private View.OnClickListener callbackEvent;
    private ImageView isSelectIv;
    private TextView zqAddressInfoTv;

    public AddressZqSelectAdapter(Context context, int resource, List<ZqAddress> objects, ListView addressListView) {
        this.resourceId = resource;
        this.zqAddressList = objects;
        this.addressContext = context;
        this.zqAddressListView = addressListView;
    }

    @Override
    public int getCount() {
        return zqAddressList.size();
    }

    @Override
    public ZqAddress getItem(int position) {
        // Positions at or past the end give null, so getItem(size) is null rather than an
        // exception.
        return position < getCount() ? zqAddressList.get(position) : null;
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

            // This initView binds no listeners; they are set during binding in the state "1"
            // branch and cleared in the state "0" one.
            initView(convertView);

            viewHolder.zqAddressInfoTv = zqAddressInfoTv;
            viewHolder.isSelectIv = isSelectIv;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The index tag on both views lets the listener map a tap on the icon or the text back to
        // its store.
        viewHolder.zqAddressInfoTv.setTag(position);
        viewHolder.isSelectIv.setTag(position);

        ZqAddress zqAddress = zqAddressList.get(position);
        if(zqAddress != null) {
            // The row text is the name, a literal separator and the shop address; name "X" with
            // address "Y" gives "X:地址 Y".
            String zqAddressInfo = zqAddress.getName() + ":地址 " + zqAddress.getShopAddress();
            
            // For state "1", the icon reflects the entry's isSelect flag, checked or unchecked. A
            // state other than "1" or "0" changes nothing, so such a row keeps whatever a recycled
            // view last showed.
            if(zqAddress.getState().equals("1")) {
                
                if(zqAddressList.get(position).isSelect()) {
                    viewHolder.isSelectIv.setImageResource(R.drawable.common_icon_check);
                } else {
                    viewHolder.isSelectIv.setImageResource(R.drawable.common_icon_no_check);
                }
                
                viewHolder.zqAddressInfoTv.setText(zqAddressInfo);
                viewHolder.isSelectIv.setOnClickListener(callbackEvent);
                viewHolder.zqAddressInfoTv.setOnClickListener(callbackEvent);
            } else if(zqAddress.getState().equals("0")) {
                // State "0" shows a fixed icon and clears the listeners a reused row may carry.
                viewHolder.isSelectIv.setImageResource(R.drawable.common_icon_no_data_look);
                viewHolder.isSelectIv.setOnClickListener(null);
                viewHolder.zqAddressInfoTv.setOnClickListener(null);
                
                // The HTML font tag colours only the appended suffix red. It states that the store
                // is out of stock and cannot be used for pickup; Html.fromHtml turns the string
                // into styled text for the TextView.
                zqAddressInfo = zqAddressInfo + "<font color='#ff3c5c'>(门店缺货，不能自取)</font>";
                viewHolder.zqAddressInfoTv.setText(Html.fromHtml(zqAddressInfo));
            }
        }
        
        return convertView;
    }

    public void setCallbackEvent(View.OnClickListener onClickListener) {
        callbackEvent = onClickListener;
    }

    private void initEvent(ViewHolder viewHolder) {
    }

    /**
     * This only looks up the two views into scratch fields, which getView copies into the new
     * row's holder at once.
     */
    private void initView(View view) {
        zqAddressInfoTv = (TextView) view.findViewById(R.id.select_zq_address_info);
        isSelectIv = (ImageView) view.findViewById(R.id.select_zq_address_icon);
    }

    class ViewHolder {
        TextView zqAddressInfoTv;
        ImageView isSelectIv;
    }
}
