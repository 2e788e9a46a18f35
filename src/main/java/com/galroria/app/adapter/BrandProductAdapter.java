/*
 * Binds a list of Product items to grid cells that show a picture, names, the discount price and
 * badges for sold-out, sale or new items, and lets each cell's cart icon add its product to the
 * shopping cart. getView inflates or recycles a cell, keeps its child views in a ViewHolder stored
 * as the cell's tag, and fills it from getItem. A cart tap POSTs a JSON body through
 * addShopCartByJson when VipInfoCache reports a login, and otherwise writes a ShoppCart row
 * through shopcartDao. Both paths post SUCCESS to the handler, which shows a toast. Image
 * downloads start only while the mIsViewIdle flag, set from outside through setIsViewIdle, is
 * true.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.db.ShopcartDao;
import com.galroria.app.entity.MyUtils;
import com.galroria.app.entity.Product;
import com.galroria.app.entity.ShoppCart;
import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.net.URLData;
import com.galroria.app.util.HttpCallbackListener;
import com.galroria.app.util.HttpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ArrayAdapter but never fills the superclass item store, so counts and items come only
 * from productList, and a caller changing that list changes what the grid shows on its next
 * refresh.
 */
public class BrandProductAdapter extends ArrayAdapter<Product> {

    private Context productContext;
    private int resourceId;
    private List<Product> productList;
    /**
     * Scratch fields that initView points at the cell just inflated; getView copies them into a
     * ViewHolder straight away, so they only ever refer to the most recently inflated cell.
     */
    private ImageView productPicIv;
    private TextView productNameTv;
    private TextView shortNameTv;
    private TextView productPriceTv;
    private ImageView addShopartIv;
    private ImageView saleOutIv;
    private TextView productCommonPriceTv;
    private ImageView newProductIv;
    private View firstConvertView;
    private int itemWidth;
    private int itemHeight;
    private boolean flag = false;
    private int mCount = 0;
    public static final int SUCCESS = 1;
    /**
     * When false, getView still fills text and badges but starts no image download.
     */
    private boolean mIsViewIdle = true;
    private GridView gridView;
    /**
     * Local cart store, used only when no user is logged in.
     */
    ShopcartDao shopcartDao = ShopcartDao.getShopcartDao(TalvalioApplication.getContext());


    /**
     * Created without a looper argument, so it runs on the looper of the thread that constructs
     * the adapter; both cart paths post SUCCESS here, so the toast appears on that thread whatever
     * thread the add finished on.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    Toast.makeText(TalvalioApplication.getContext(), "添加购物车成功", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }

    };


    //图片加载相关代码
    private ImageLoader baseImageLoader = ImageLoader.getInstance();

    /**
     * Shared by every cell: the default picture stands in while loading and for an empty URI, and
     * decoded bitmaps use RGB_565 and are cached in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.common_icon_default_pic)
            .showImageForEmptyUri(R.drawable.common_icon_default_pic)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();


    /**
     * A cell bound while this is false keeps the placeholder until it is bound again with the flag
     * true.
     */
    public void setIsViewIdle(boolean isViewIdle) {
        mIsViewIdle = isViewIdle;
    }

    public boolean getIsViewIdle() {
        return mIsViewIdle;
    }

    public int getCount() {
        return productList.size();
    }

    /**
     * Returns null instead of throwing for a position at or past the end, e.g. position 5 of a
     * 5-item list; getView then returns the recycled cell with its old content.
     */
    public Product getItem(int position) {
        return position < getCount() ? productList.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }


    public BrandProductAdapter(Context context, int textViewResourceId, List<Product> objects, GridView gridView) {
        super(context, textViewResourceId);
        productContext = context;
        resourceId = textViewResourceId;
        productList = objects;
        // Cell size is half the screen width after a 10dp total gap, plus 100dp below the square
        // picture; with a 1080px screen and dp2px(10) returning 30, width is (1080 - 30) / 2 = 525
        // and height is 525 plus dp2px(100).
        int screenWidth = MyUtils.getScreenMetrics(context).widthPixels;
        itemWidth = (screenWidth - (int) MyUtils.dp2px(context, 10)) / 2;
        itemHeight = itemWidth + (int) MyUtils.dp2px(context, 100);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
            // initView must run before the copies below, because it is what points the scratch
            // fields at this new cell's views.
            initView(convertView);
            viewHolder.productPicIv = productPicIv;
            viewHolder.shortNameTv = shortNameTv;
            viewHolder.productNameTv = productNameTv;
            viewHolder.productPriceTv = productPriceTv;
            viewHolder.addShopCartIv = addShopartIv;
            viewHolder.saleOutIv = saleOutIv;
            viewHolder.productCommonPriceTv = productCommonPriceTv;
            viewHolder.newProductIv = newProductIv;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Product product = getItem(position);
        if (null != product) {

            viewHolder.shortNameTv.setText(product.getShortName());
            viewHolder.productNameTv.setText(product.getProductName());
            viewHolder.productPriceTv.setText("￥ " + product.getDiscountPrice());

            // the tag holds the url last shown in this recycled view
            ImageView imgView = viewHolder.productPicIv;
            String Urltag = (String) imgView.getTag();

            String url = product.getPreviewPicUrl();
            // The placeholder is reset only when the recycled view last showed a different URL, so
            // rebinding the same item does not flicker.
            if (!TextUtils.equals(url, Urltag)) {

                imgView.setImageDrawable(productContext.getResources().getDrawable(R.drawable.common_icon_default_pic));
            }

            if (mIsViewIdle) {            //加载图片
                // The URL tag is stored only when a load starts, so a cell bound while loading was
                // paused keeps its old tag and gets the placeholder reset on its next bind before
                // loading.
                imgView.setTag(url);
                baseImageLoader.displayImage("http://images.shop.example/" + url, imgView, options);//异步网络加载图片
            }

            // Zero and negative stock both count as sold out; every branch sets visibility
            // explicitly so a recycled cell never keeps a badge from its previous product.
            if (product.getStockAmount() <= 0) {
                viewHolder.saleOutIv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.saleOutIv.setVisibility(View.GONE);
            }
            // Price types 2 and 3 both get the sale badge and the regular price struck through
            // beside the discount price; setFlags replaces the paint flags outright, so
            // anti-aliasing is set again along with the strike-through.
            if (product.getPriceType() == 2 || product.getPriceType() == 3) {
                viewHolder.newProductIv.setVisibility(View.VISIBLE);
                viewHolder.newProductIv.setImageResource(R.drawable.common_icon_specs_sale);
                viewHolder.productCommonPriceTv.setVisibility(View.VISIBLE);
                viewHolder.productCommonPriceTv.setText("￥" + product.getPrice());
                viewHolder.productCommonPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                // Without a sale price type, the new-product badge appears only for new items and
                // the regular price is always hidden.
                if (product.isNewProduct()) {
                    viewHolder.newProductIv.setVisibility(View.VISIBLE);
                    viewHolder.newProductIv.setImageResource(R.drawable.common_icon_new_product);
                    viewHolder.productCommonPriceTv.setVisibility(View.GONE);
                } else {
                    viewHolder.newProductIv.setVisibility(View.GONE);
                    viewHolder.productCommonPriceTv.setVisibility(View.GONE);
                }
            }
            // A new listener is attached on every bind, so a recycled cell's icon always adds the
            // product it currently shows, captured through the final local.
            viewHolder.addShopCartIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A logged-in user adds one unit on the server with a body holding the
                    // product's ProductId and an Amount of 1; if building the JSON fails, the
                    // error is only printed and nothing is sent.
                    if (VipInfoCache.isLogin()) {
                        try {
                            JSONObject addShopcartJson = new JSONObject();
                            addShopcartJson.put("ProductId", product.getProductId());
                            addShopcartJson.put("Amount", 1);
                            addShopCartByJson(addShopcartJson.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A guest gets a local cart row copied from the product with an amount of
                        // 1; the toast appears only when the DAO returns exactly 1.
                        ShoppCart shopcart = new ShoppCart();
                        shopcart.setProductName(product.getProductName());
                        shopcart.setProductId(product.getProductId());
                        shopcart.setPreviewPicUrl(product.getPreviewPicUrl());
                        shopcart.setStockAmount(product.getStockAmount());
                        shopcart.setAmount(1);
                        shopcart.setDiscountPrice(product.getDiscountPrice());

                        int result = shopcartDao.add(shopcart);

                        if (result == 1) {
                            Message message = new Message();
                            message.what = SUCCESS;
                            handler.sendMessage(message);
                        }
                    }
                }
            });

        }

        return convertView;
    }

    //网络请求，添加购物车
    public void addShopCartByJson(final String addShopcartJson) {
        // No request is made when the VIP id is null or empty, and then no toast appears either.
        String vipId = VipInfoCache.getVipId();
        if (vipId != null && !vipId.isEmpty()) {

            // The VIP id is the last path segment, e.g. id 42 gives the API base followed by
            // v1/api/shop_cart/add/42.
            String apiUrl = URLData.getApiBase() + "v1/api/shop_cart/add/" + vipId;
            HttpUtils.sendPostAuthHttpRequest(apiUrl, addShopcartJson, new HttpCallbackListener() {

                @Override
                public void onFinish(final String response) {
                    Log.v("response", response);
                    // Only a true result from parseAddShopCartResponse posts SUCCESS; a false
                    // result shows nothing.
                    boolean parseResult = parseAddShopCartResponse(response);
                    if (parseResult) {
                        //添加购物车成功
                        Message message = new Message();
                        message.what = SUCCESS;
                        handler.sendMessage(message);
                    }

                }

                @Override
                public void onError(Exception e) {
                }

            });
        }
    }

    /**
     * Returns false for null or empty input and for a response whose integer status field is
     * anything but 0; a status of 0 returns true.
     */
    public boolean parseAddShopCartResponse(String jsonDatas) {
        boolean flay = true;
        if (!TextUtils.isEmpty(jsonDatas)) {
            try {

                JSONObject allobject = new JSONObject(jsonDatas);
                int status = allobject.getInt("status");

                if (status != 0) {
                    flay = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            flay = false;
        }
        return flay;
    }

    /**
     * Looks up each child of the cell layout by id and stores it in the scratch fields; the layout
     * given as the resource id must contain all of these ids for getView to bind.
     */
    public void initView(View convertView) {
        productPicIv = (ImageView) convertView.findViewById(R.id.category_product_pic);
        productNameTv = (TextView) convertView.findViewById(R.id.category_product_name);
        shortNameTv = (TextView) convertView.findViewById(R.id.category_product_short_name);
        productPriceTv = (TextView) convertView.findViewById(R.id.category_product_price);
        addShopartIv = (ImageView) convertView.findViewById(R.id.add_shopcart);
        saleOutIv = (ImageView) convertView.findViewById(R.id.product_sale_out);
        productCommonPriceTv = (TextView) convertView.findViewById(R.id.category_product_common_price);
        newProductIv = (ImageView) convertView.findViewById(R.id.new_product);
    }

    /**
     * Per-cell cache of child views, stored as the cell's tag so a recycled cell skips the id
     * lookups.
     */
    class ViewHolder {
        private ImageView productPicIv;
        private TextView productNameTv;
        private TextView shortNameTv;
        private TextView productPriceTv;
        private ImageView addShopCartIv;
        private ImageView saleOutIv;
        private TextView productCommonPriceTv;
        private ImageView newProductIv;
    }
}
