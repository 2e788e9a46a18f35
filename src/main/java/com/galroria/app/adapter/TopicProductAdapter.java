/*
 * Fills product grid cells for a topic: picture, short and full name, discounted price, and a
 * sold-out mark when stock is zero or less. A cell shows either a sale badge with the
 * struck-through regular price or a new-product badge. A tap on the picture opens the detail
 * screen with the product id. The add-to-cart icon carries its cell position as a tag and passes
 * taps to the listener set through setCallbackListen. Views are looked up once per inflated cell
 * and kept in a holder for recycled cells.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.activity.product.ProductDetailActivity;
import com.galroria.app.custom.CustomGridView;
import com.galroria.app.entity.Product;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * The base adapter receives no items; count, item and id come from productList through the
 * overrides below.
 */
public class TopicProductAdapter extends ArrayAdapter<Product> {

    private List<Product> productList;
    private Context productContext;
    private int resourceId;
    private ImageView productPicIv, saleOutIv, addShopartIv, newProductIv;
    private TextView shortNameTv, productNameTv, productPriceTv, productCommonPriceTv;
    private static final int SUCCESS = 1;
    private View.OnClickListener callbackListen;
    private CustomGridView productGridView;
    private ImageLoader baseImageLoader = ImageLoader.getInstance();

    /**
     * Uses the default picture while loading and for an empty URI, exact scaling, RGB_565 decoding
     * and memory plus disk caching.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.common_icon_default_pic)
            .showImageForEmptyUri(R.drawable.common_icon_default_pic).imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true).build();

    public TopicProductAdapter(Context context, int resource, List<Product> objects, CustomGridView productGridView) {
        super(context, resource);
        this.productContext = context;
        this.resourceId = resource;
        this.productList = objects;
    }

    /**
     * getView attaches the value stored at bind time, so it should be set before cells are bound.
     */
    public void setCallbackListen(View.OnClickListener callbackListen) {
        this.callbackListen = callbackListen;
    }

    @Override
    public int getCount() {
        return this.productList.size();
    }

    @Override
    public Product getItem(int position) {
        // Returns null past the end; getView binds nothing for a null item.
        return position < getCount() ? this.productList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent through the base adapter's context, which is the one
            // passed to the constructor.
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
            // Fills the adapter fields for this cell, which are copied into the holder at once,
            // since the next inflation overwrites them.
            initView(convertView);
            viewHolder.productPicIv = productPicIv;
            viewHolder.shortNameTv = shortNameTv;
            viewHolder.productNameTv = productNameTv;
            viewHolder.productPriceTv = productPriceTv;
            viewHolder.saleOutIv = saleOutIv;
            viewHolder.addShopCartIv = addShopartIv;
            viewHolder.productCommonPriceTv = productCommonPriceTv;
            viewHolder.newProductIv = newProductIv;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 复用的视图也要绑定当前位置的点击事件
        initEvent(viewHolder, position);
        Product product = getItem(position);
        if (product != null) {
            baseImageLoader.displayImage("http://cdn.shop.example/" + product.getPreviewPicUrl(),
                    viewHolder.productPicIv,options);
            String previewPicUrl = product.getPreviewPicUrl();
            // The tag joins path and position; for example path a.jpg at position 3 gives a.jpg3,
            // so cells with the same picture get different tags.
            viewHolder.productPicIv.setTag(previewPicUrl + position);
            viewHolder.shortNameTv.setText(product.getShortName());
            viewHolder.productNameTv.setText(product.getProductName());
            viewHolder.productPriceTv.setText("￥" + product.getDiscountPrice());
            // The shared add-to-cart listener reads this tag to find the product's position.
            viewHolder.addShopCartIv.setTag(position);
            // 库存为0时，sale out
            if (product.getStockAmount() <= 0) {
                // Example: stock 0 or -1 shows the mark, stock 1 hides it.
                viewHolder.saleOutIv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.saleOutIv.setVisibility(View.GONE);
            }
            // 价格类型为2或3时显示特价标识和划线原价
            if (product.getPriceType() == 2 || product.getPriceType() == 3) {
                // Example: price type 3 shows the sale icon and the regular price as the currency
                // sign plus getPrice, drawn with a line through it.
                viewHolder.newProductIv.setVisibility(View.VISIBLE);
                viewHolder.newProductIv.setImageResource(R.drawable.common_icon_specs_sale);
                viewHolder.productCommonPriceTv.setVisibility(View.VISIBLE);
                viewHolder.productCommonPriceTv.setText("￥" + product.getPrice());
                // setFlags replaces the paint's whole flag set with strike-through and
                // anti-aliasing; the other branch hides this view instead of clearing the flags.
                viewHolder.productCommonPriceTv.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                // The sale badge always takes precedence. Otherwise the badge shows the
                // new-product icon or is hidden, and the original price is hidden.
                viewHolder.productCommonPriceTv.setVisibility(View.GONE);
                if (product.isNewProduct()) {
                    viewHolder.newProductIv.setVisibility(View.VISIBLE);
                    viewHolder.newProductIv.setImageResource(R.drawable.common_icon_new_product);
                } else {
                    viewHolder.newProductIv.setVisibility(View.GONE);
                }
            }
            // Set on each bind, so a recycled cell picks up the listener currently stored; for a
            // null item the cell keeps whatever it had.
            viewHolder.addShopCartIv.setOnClickListener(callbackListen);
        }
        return convertView;
    }

    public void initView(View view) {
        productPicIv = (ImageView) view.findViewById(R.id.category_product_pic);
        saleOutIv = (ImageView) view.findViewById(R.id.product_sale_out);
        shortNameTv = (TextView) view.findViewById(R.id.category_product_short_name);
        productNameTv = (TextView) view.findViewById(R.id.category_product_name);
        productPriceTv = (TextView) view.findViewById(R.id.category_product_price);
        addShopartIv = (ImageView) view.findViewById(R.id.add_shopcart);
        productCommonPriceTv = (TextView) view.findViewById(R.id.category_product_common_price);
        newProductIv = (ImageView) view.findViewById(R.id.new_product);
    }

    /**
     * Runs on every bind, new or recycled, so the listener captures this cell's position; the
     * product is read from productList at tap time, so the id is the one at that position when
     * tapped.
     */
    public void initEvent(ViewHolder viewHolder, final int position) {
        viewHolder.productPicIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent productDetailIntent = new Intent(productContext, ProductDetailActivity.class);
                productDetailIntent.putExtra("productId", productList.get(position).getProductId());
                productContext.startActivity(productDetailIntent);
            }
        });
    }

    /**
     * Filled once per inflated cell from the adapter's lookup fields and stored as the cell's tag.
     */
    class ViewHolder {
        private ImageView productPicIv, saleOutIv, newProductIv;
        private ImageView addShopCartIv;
        private TextView shortNameTv, productNameTv, productPriceTv, productCommonPriceTv;
    }
}
