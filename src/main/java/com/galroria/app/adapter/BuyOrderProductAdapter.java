/*
 * Shows cart entries (ShoppCart) as rows with picture, name, discount price, quantity and specs,
 * and warns when stock is gone or below the ordered quantity. getView inflates a row once, keeps
 * its child views in a ViewHolder held as the row's tag, and rebinds recycled rows from getItem.
 * initView fills scratch fields from a new row, and getView copies them into the holder at once.
 * The list given to the constructor is read directly and is the adapter's only data source.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.entity.ShoppCart;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class BuyOrderProductAdapter extends BaseAdapter {
    private int resourceId;
    /**
     * Read directly by getCount and getItem; the adapter keeps no copy.
     */
    private List<ShoppCart> buyOrderProducts;
    private ImageView productPicIv;
    private TextView productNameTv;
    private TextView productPriceTv;
    private TextView productNumTv;
    private ImageView saleOutIv;
    private TextView noStockDescTv;
    private Context buyOrderContext;
    private ListView orderListView;
    private TextView specsTypeTv;
    private TextView specsValueTv;
    private ImageView specsSellTabIv;

    //图片加载相关代码
    private ImageLoader baseImageLoader = ImageLoader.getInstance();

    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.common_icon_default_pic)
            .showImageForEmptyUri(R.drawable.common_icon_default_pic)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    /**
     * The context is kept for inflating rows.
     */
    public BuyOrderProductAdapter(Context context, int textViewResourceId, List<ShoppCart> objects, ListView listView) {
        resourceId = textViewResourceId;
        buyOrderProducts = objects;
        buyOrderContext = context;
        orderListView = listView;

    }

    public int getCount() {
        return buyOrderProducts.size();
    }

    /**
     * Null for positions at or past the end; getView then returns the recycled row unchanged.
     */
    public ShoppCart getItem(int position) {
        return position < getCount() ? buyOrderProducts.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            // initView has to run right after inflation, since the holder copies the scratch
            // fields it sets.
            convertView = LayoutInflater.from(buyOrderContext).inflate(resourceId, null);
            initView(convertView);
            viewHolder.productNameTv = productNameTv;
            viewHolder.productPriceTv = productPriceTv;
            viewHolder.saleOutIv = saleOutIv;
            viewHolder.productPicIv = productPicIv;
            viewHolder.productNumTv = productNumTv;
            viewHolder.noStockDescTv = noStockDescTv;
            viewHolder.specsTypeTv = specsTypeTv;
            viewHolder.specsValueTv = specsValueTv;
            viewHolder.specsSellTabIv = specsSellTabIv;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ShoppCart buyOrderProduct = getItem(position);
        if (null != buyOrderProduct) {
            viewHolder.productNameTv.setText(buyOrderProduct.getProductName());
            // The discount price is shown as its plain string value, with no currency sign.
            viewHolder.productPriceTv.setText(String.valueOf(buyOrderProduct.getDiscountPrice()));
            // The preview name is appended to a fixed image host and loaded asynchronously into
            // the row's picture view.
            baseImageLoader.displayImage("http://images.shop.example/" + buyOrderProduct.getPreviewPicUrl(), viewHolder.productPicIv);
            viewHolder.specsTypeTv.setText(buyOrderProduct.getSpecsType());
            viewHolder.specsValueTv.setText(buyOrderProduct.getSpecsValue());
            viewHolder.productNumTv.setText(String.valueOf(buyOrderProduct.getAmount()));

            // There are three stock cases: exactly 0 shows the sold-out badge and message; stock
            // above 0 but below the ordered amount shows the count, e.g. stock 3 for amount 5
            // gives a message with 3; any other stock, including negative stock or stock equal to
            // the amount, hides the badge and empties the message text without changing its
            // visibility.
            if (buyOrderProduct.getStockAmount() == 0) {
                viewHolder.saleOutIv.setVisibility(View.VISIBLE);
                viewHolder.noStockDescTv.setVisibility(View.VISIBLE);
                viewHolder.noStockDescTv.setText("该商品被卖光啦！！");
            } else if (buyOrderProduct.getStockAmount() > 0 && buyOrderProduct.getStockAmount() < buyOrderProduct.getAmount()) {
                viewHolder.noStockDescTv.setVisibility(View.VISIBLE);
                viewHolder.saleOutIv.setVisibility(View.GONE);
                viewHolder.noStockDescTv.setText("该商品库存为" + buyOrderProduct.getStockAmount() + ",库存不足！！");
            } else {
                viewHolder.saleOutIv.setVisibility(View.GONE);
                viewHolder.noStockDescTv.setText("");

            }
            // Only price type 3 shows the specs sale tab; INVISIBLE keeps the tab's layout space
            // in other rows.
            if (buyOrderProduct.getPriceType() == 3) {
                viewHolder.specsSellTabIv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.specsSellTabIv.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Every id looked up here must exist in the row layout, since getView calls methods on each of
     * these views without a null check.
     */
    public void initView(View convertView) {
        productPicIv = (ImageView) convertView.findViewById(R.id.buy_order_product_pic);
        productNameTv = (TextView) convertView.findViewById(R.id.buy_order_product_name);
        productPriceTv = (TextView) convertView.findViewById(R.id.buy_order_product_price);
        productNumTv = (TextView) convertView.findViewById(R.id.buy_order_product_num);
        saleOutIv = (ImageView) convertView.findViewById(R.id.buy_order_sale_out);
        noStockDescTv = (TextView) convertView.findViewById(R.id.no_stock_desc);

        specsTypeTv = (TextView) convertView.findViewById(R.id.product_specs_type);
        specsValueTv = (TextView) convertView.findViewById(R.id.product_specs_value);
        specsSellTabIv = (ImageView) convertView.findViewById(R.id.specs_sell_tab);


    }

    /**
     * Holds one row's child views so a recycled row is rebound without repeated id lookups.
     */
    class ViewHolder {
        private ImageView productPicIv;
        private TextView productNameTv;
        private TextView productPriceTv;
        private TextView productNumTv;

        private ImageView saleOutIv;
        private TextView noStockDescTv;
        private TextView specsTypeTv;
        private TextView specsValueTv;
        private ImageView specsSellTabIv;


    }
}
