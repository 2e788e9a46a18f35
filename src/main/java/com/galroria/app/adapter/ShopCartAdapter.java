/*
 * Binds shopping-cart entries to list rows. getView reuses each row's holder, puts the row
 * position on every clickable child, and sends most taps to one listener given through
 * setCallbackEvent. A tap on the picture opens the product detail screen directly. Each row shows
 * name, specs, discounted price and quantity, and loads a thumbnail through the shared image
 * loader. It picks a checked, unchecked or out-of-stock icon and a low-stock hint from the stock
 * count. Entries in edit mode lose their text and show a delete button in place of the price.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.activity.product.ProductDetailActivity;
import com.galroria.app.entity.MyUtils;
import com.galroria.app.entity.ShoppCart;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * getCount, getItem and getItemId are overridden to read the public shopCarts list directly and to
 * use the position as the id, so rows are drawn from that list.
 */
public class ShopCartAdapter extends ArrayAdapter<ShoppCart> {

    /*当前视图是否空闲的状态 */
    private boolean mIsViewIdle = true;
    private float[] mCurrentPosition = new float[2];
    private int currentIndex = -1;
    // 当前购物车的市场数量
    private int currentShopcartAmount;
    /**
     * One loader instance from the library's singleton, the same object any other caller of
     * getInstance receives.
     */
    private ImageLoader baseImageLoader = ImageLoader.getInstance();

    /**
     * Shows the default picture while loading and for an empty URI, scales exactly to the view,
     * decodes as RGB_565 (two bytes per pixel instead of four) and caches both in memory and on
     * disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.common_icon_default_pic)
            .showImageForEmptyUri(R.drawable.common_icon_default_pic).imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true).build();

    /**
     * Layout id inflated for each new row, kept from the constructor.
     */
    private int resourceId;
    // 选中和未选中的购物车商品数据
    public List<ShoppCart> shopCarts;
    private Context shopCartContext;
    // 当前商品购物车界面ListView
    private ListView shopCartListView;
    // 当前编辑按钮的点击回调事件
    private View.OnClickListener callbackEvent;
    // 商品主图
    private ImageView productPicIv, productSelectIv;
    // 加号，减号和数目
    private TextView addNumBtn, redureNumBtn, soonSaleOutTv, productNumEd, saleOutIv;
    // 商品描述，编辑：删除
    private TextView productNameTv, productPriceTv, productSpecsTypeTv, productSpecsValueTv, deleteBtn;
    // 商品详细信息
    private RelativeLayout shoppcartInfoRl;
    // 屏幕大小样式
    private float density;
    private int space;

    public ShopCartAdapter(Context context, int resource, List<ShoppCart> objects, ListView shopCartListView) {
        super(context, resource, objects);
        resourceId = resource;
        shopCarts = objects;
        shopCartContext = context;
        this.shopCartListView = shopCartListView;
        // Stores MyUtils.dp2px for 74dp with this context, truncated to an int.
        space = (int) MyUtils.dp2px(shopCartContext, 74.0F);
    }

    @Override
    public int getCount() {
        return shopCarts.size();
    }

    @Override
    public ShoppCart getItem(int position) {
        // Returns null past the end instead of throwing; the binding block in getView only runs
        // for a non-null item.
        return position < getCount() ? shopCarts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it shifts when entries are removed or reordered.
        return position;
    }

    /**
     * Has to be set before rows are bound, because initEvent attaches the value stored at bind
     * time; the same object is also cast to View.OnLongClickListener there, so it must implement
     * both interfaces.
     */
    public void setCallbackEvent(View.OnClickListener callbackEvent) {
        this.callbackEvent = callbackEvent;
    }

    /**
     * Plain flag with a getter; it starts as true.
     */
    public void setIsViewIdle(boolean isViewIdle) {
        this.mIsViewIdle = isViewIdle;
    }

    public boolean getIsViewIdle() {
        return this.mIsViewIdle;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when the list offers no view to recycle; the holder then keeps
        // the lookups so recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(shopCartContext).inflate(resourceId, parent, false);
            // initView writes into the adapter's own fields, which point at the most recently
            // inflated row only, so they are copied into this row's holder straight away and
            // binding uses the holder alone.
            initView(convertView);
            viewHolder.productSelectIv = productSelectIv;
            viewHolder.productPicIv = productPicIv;
            viewHolder.productNameTv = productNameTv;
            viewHolder.productPriceTv = productPriceTv;
            viewHolder.saleOutIv = saleOutIv;
            viewHolder.productSpecsTypeTv = productSpecsTypeTv;
            viewHolder.productSpecsValueTv = productSpecsValueTv;
            viewHolder.productNumEd = productNumEd;
            viewHolder.redureNumBtn = redureNumBtn;
            viewHolder.addNumBtn = addNumBtn;
            viewHolder.shoppcartInfoRl = shoppcartInfoRl;
            viewHolder.deleteBtn = deleteBtn;
            viewHolder.soonSaleOutTv = soonSaleOutTv;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A recycled row still carries the position of the row it last showed, so these tags are
        // rewritten on every bind; the shared listener reads them to learn which entry was tapped.
        viewHolder.addNumBtn.setTag(position);
        viewHolder.redureNumBtn.setTag(position);
        viewHolder.productSelectIv.setTag(position);
        viewHolder.productNameTv.setTag(position);
        viewHolder.shoppcartInfoRl.setTag(position);
        viewHolder.productNumEd.setTag(position);
        viewHolder.deleteBtn.setTag(position);
        // Rebound on recycled rows too, so the picture listener captures the item now at this
        // position rather than an old one.
        initEvent(getItem(position), viewHolder, position);
        ShoppCart shoppCart = getItem(position);
        if (shoppCart != null) {
            viewHolder.productNameTv.setText(shoppCart.getProductName());
            viewHolder.productSpecsTypeTv.setText(shoppCart.getSpecsType());
            viewHolder.productSpecsValueTv.setText(shoppCart.getSpecsValue());
            viewHolder.productPriceTv.setText("￥" + shoppCart.getDiscountPrice());
            viewHolder.productNumEd.setText(String.valueOf(shoppCart.getAmount()));
            //设置标签
            viewHolder.productPicIv.setTag(shoppCart.getPreviewPicUrl());
            // The tag was set from this item's preview URL just above, so for a non-null URL the
            // comparison matches and the thumbnail is requested.
            String tag = (String) viewHolder.productPicIv.getTag();
            String url = getItem(position).getPreviewPicUrl();
            if (url.equals(tag)) {
                // Builds the thumbnail address from a fixed host prefix, the item's relative path
                // and a fixed query suffix.
                String thumbnailUrl = new StringBuilder().append("http://cdn.shop.example/").append(url)
                        .append("?imageMogr2/thumbnail/!50p").toString();
                baseImageLoader.displayImage(thumbnailUrl, viewHolder.productPicIv, options);
            }
            // 判断商品类型：缺货优先于选中
            if (getItem(position).isSelect() && shoppCart.getStockAmount() > 0) {
                // Example: a selected entry with stock 0 fails the first test, hits the second,
                // and shows the no-stock icon and the sold-out label; a selected entry with stock
                // 3 shows the check icon.
                viewHolder.saleOutIv.setVisibility(View.GONE);
                viewHolder.productSelectIv.setImageResource(R.drawable.common_icon_check);
            } else if (shoppCart.getStockAmount() <= 0) {
                viewHolder.saleOutIv.setVisibility(View.VISIBLE);
                viewHolder.productSelectIv.setImageResource(R.drawable.icon_no_stock);
            } else {
                viewHolder.saleOutIv.setVisibility(View.GONE);
                viewHolder.productSelectIv.setImageResource(R.drawable.common_icon_no_check);
            }
            // 判断是否即将售罄
            if (shoppCart.getStockAmount() > 0 && ((shoppCart.getStockAmount() - 2) > shoppCart.getAmount())) {
                // Example: stock 10 and amount 3 gives 8 > 3, so the hint is hidden; stock 5 and
                // amount 3 gives 3 > 3 false and 5 >= 3, so it shows; stock 5 and amount 6 or
                // stock 0 hides it.
                viewHolder.soonSaleOutTv.setVisibility(View.GONE);
            } else {
                if (shoppCart.getStockAmount() > 0 && (shoppCart.getStockAmount() >= shoppCart.getAmount())) {
                    viewHolder.soonSaleOutTv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.soonSaleOutTv.setVisibility(View.GONE);
                }
            }
            // Edit mode overrides the name and specs written at the top of this block; leaving it
            // restores them, which recycled rows need.
            if (getItem(position).isEdit()) {
                viewHolder.productNameTv.setText("");
                viewHolder.productPriceTv.setVisibility(View.GONE);
                viewHolder.deleteBtn.setVisibility(View.VISIBLE);
                viewHolder.productSpecsTypeTv.setText("");
                viewHolder.productSpecsValueTv.setText("");
            } else {
                viewHolder.productNameTv.setText(getItem(position).getProductName());
                viewHolder.productPriceTv.setVisibility(View.VISIBLE);
                viewHolder.deleteBtn.setVisibility(View.GONE);
                viewHolder.productSpecsTypeTv.setText(shoppCart.getSpecsType());
                viewHolder.productSpecsValueTv.setText(shoppCart.getSpecsValue());
            }
        }
        return convertView;
    }

    /**
     * Looks up every child of a freshly inflated row and stores it in the adapter fields for
     * getView to copy.
     */
    private void initView(View convertView) {
        productNameTv = (TextView) convertView.findViewById(R.id.shopcart_product_name);
        redureNumBtn = (TextView) convertView.findViewById(R.id.shopcart_num_reduce);
        productPriceTv = (TextView) convertView.findViewById(R.id.shopcart_product_price);
        saleOutIv = (TextView) convertView.findViewById(R.id.shop_cart_sale_out);
        addNumBtn = (TextView) convertView.findViewById(R.id.shopcart_num_add);
        productSelectIv = (ImageView) convertView.findViewById(R.id.shopcart_select);
        productNumEd = (TextView) convertView.findViewById(R.id.shopcart_product_num);
        productSpecsTypeTv = (TextView) convertView.findViewById(R.id.shopcart_product_specs_type);
        productSpecsValueTv = (TextView) convertView.findViewById(R.id.shopcart_product_specs_value);
        productPicIv = (ImageView) convertView.findViewById(R.id.shopcart_product_pic);
        soonSaleOutTv = (TextView) convertView.findViewById(R.id.soon_sale_out);
        shoppcartInfoRl = (RelativeLayout) convertView.findViewById(R.id.shoppcart_product_info);
        deleteBtn = (TextView) convertView.findViewById(R.id.shopcart_delete);
    }

    /**
     * Reattaches all listeners on each bind; five children share callbackEvent, and the info area
     * gets it as a long-click listener.
     */
    public void initEvent(final ShoppCart shoppCart,ViewHolder viewHolder,int position) {
        viewHolder.productSelectIv.setOnClickListener(callbackEvent);
        viewHolder.shoppcartInfoRl.setOnLongClickListener((View.OnLongClickListener) callbackEvent);
        viewHolder.deleteBtn.setOnClickListener(callbackEvent);
        viewHolder.redureNumBtn.setOnClickListener(callbackEvent);
        viewHolder.addNumBtn.setOnClickListener(callbackEvent);
        // A new listener per bind, so a tap opens the detail screen with the product id of the
        // item bound most recently to this row.
        viewHolder.productPicIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent productDetailIntent = new Intent(shopCartContext, ProductDetailActivity.class);
                productDetailIntent.putExtra("productId", shoppCart.getProductId());
                shopCartContext.startActivity(productDetailIntent);
            }
        });
        viewHolder.productNumEd.setOnClickListener(callbackEvent);
    }

    /**
     * Filled once per inflated row from the adapter fields and kept as the row's tag.
     */
    private static class ViewHolder {
        private TextView productNameTv, productPriceTv, productSpecsTypeTv, productSpecsValueTv, productNumEd;
        private TextView addNumBtn, redureNumBtn, deleteBtn;
        private ImageView productPicIv, productSelectIv;
        private TextView saleOutIv, soonSaleOutTv;
        private RelativeLayout shoppcartInfoRl;
    }
}
