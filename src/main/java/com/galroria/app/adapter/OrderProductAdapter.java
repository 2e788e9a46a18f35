/*
 * Lists the products of an order, with each row showing name, discount price, spec type and value,
 * amount, and a preview picture. getView recycles rows through a ViewHolder stored in the row tag,
 * and this holder is filled after initView finds the child views into the adapter's fields.
 * Pictures load through the shared Universal Image Loader instance only while the idle flag is
 * true; callers change the flag with setmIsViewIdle. The picture view's tag holds the last URL
 * given to it, so a recycled row that switches to a different product shows the default picture
 * first.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.entity.OrderProduct;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class OrderProductAdapter extends BaseAdapter {

    private Context buyOrderContext;
    private ListView orderListView;//当前的列表视图
    private List<OrderProduct> buyOrderProducts;
    private RelativeLayout productRl;
    private ImageView productPicIv;
    private TextView productNameTv;
    private TextView productPriceTv;
    private int resourceId;
    private View.OnClickListener callbackEvent;
    private TextView productNumTv;
    /**
     * Starts as true, so pictures load until a caller clears the flag.
     */
    private boolean mIsViewIdle = true;
    private ImageLoader baseImageLoader = ImageLoader.getInstance();
    /**
     * Built once per adapter, with the default picture as both the in-progress and the empty-URI
     * image, exact scaling, RGB_565 bitmaps and memory and disk caching.
     */
    private DisplayImageOptions options;
    private TextView specsTypeTv;
    private TextView specsValueTv;

    public OrderProductAdapter(Context context, int textViewResourceId, List<OrderProduct> datas, ListView listView) {
        resourceId = textViewResourceId;
        buyOrderProducts = datas;
        buyOrderContext = context;
        options = new DisplayImageOptions.Builder()
                // 设置图片下载期间显示的图片
                .showStubImage(R.drawable.common_icon_default_pic)
                        // 设置图片Uri为空的时候显示的图片
                .showImageForEmptyUri(R.drawable.common_icon_default_pic)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisc(true).build();
        orderListView = listView;
    }


    public void setCallbackEvent(View.OnClickListener callbackEvent) {
        this.callbackEvent = callbackEvent;
    }

    public boolean ismIsViewIdle() {
        return mIsViewIdle;
    }

    public void setmIsViewIdle(boolean mIsViewIdle) {
        this.mIsViewIdle = mIsViewIdle;
    }

    @Override
    public int getCount() {
        return buyOrderProducts.size();
    }

    @Override
    public OrderProduct getItem(int position) {
        if (position < getCount()) {
            return buyOrderProducts.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(buyOrderContext).inflate(resourceId, null);
            initView(convertView);
            viewHolder.productRl = productRl;
            viewHolder.productNameTv = productNameTv;
            viewHolder.productPriceTv = productPriceTv;
            viewHolder.productPicIv = productPicIv;
            viewHolder.productNumTv = productNumTv;
            viewHolder.specsTypeTv = specsTypeTv;
            viewHolder.specsValueTv = specsValueTv;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The container is tagged with the current position on every bind, including recycled
        // rows, so code reading this tag gets the row it now shows.
        viewHolder.productRl.setTag(position);

        OrderProduct orderProduct = getItem(position);
        if (orderProduct != null) {
            viewHolder.productNameTv.setText(orderProduct.getProductName());
            // Appending an empty string makes setText receive text whatever the price's numeric
            // type; an int passed alone would be read as a string resource id.
            viewHolder.productPriceTv.setText((orderProduct.getDiscountPrice()) + "");
            viewHolder.specsTypeTv.setText(orderProduct.getSpecsType());
            viewHolder.specsValueTv.setText(orderProduct.getSpecsValue());

            ImageView picImageView = viewHolder.productPicIv;

            // The old URL is read before the tag is overwritten, so the check below can tell
            // whether this view last showed another picture. For example, a view tagged "a.jpg"
            // that is bound to "b.jpg" is reset to the default picture at once.
            String tagPic = (String) picImageView.getTag();
            picImageView.setTag(orderProduct.getPreviewPicUrl());
            String picUrl = orderProduct.getPreviewPicUrl();

            // A null URL skips this reset; the idle branch below covers null and empty URLs by
            // showing the default picture.
            if (picUrl != null && !picUrl.equals(tagPic)) {
                picImageView.setImageDrawable(buyOrderContext.getResources().getDrawable(R.drawable.common_icon_default_pic));
            }

            // While the flag is false no load starts, so the view keeps either its earlier picture
            // (same URL) or the default set just above.
            if (ismIsViewIdle()) {
                viewHolder.productPicIv.setTag(picUrl);
                if(orderProduct.getPreviewPicUrl() != null && !"".equals(orderProduct.getPreviewPicUrl())){
                    // The stored path is relative, so a fixed host prefix and a fixed query suffix
                    // are added around it before it is handed to the loader.
                    baseImageLoader.displayImage("http://cdn.shop.example/" + orderProduct.getPreviewPicUrl() + "?imageMogr2/thumbnail/!30p", viewHolder.productPicIv);
                }else{
                    picImageView.setImageDrawable(buyOrderContext.getResources().getDrawable(R.drawable.common_icon_default_pic));
                }
            }


            // Turned into text the same way as the price.
            viewHolder.productNumTv.setText(orderProduct.getProductAmount() + "");
        }
        return convertView;
    }

    /**
     * Fills the seven scratch fields from the given row; getView copies them into the holder right
     * after this call.
     */
    public void initView(View convertView) {
        productRl = (RelativeLayout) convertView.findViewById(R.id.product_rl);
        productPicIv = (ImageView) convertView.findViewById(R.id.buy_order_product_pic);
        productNameTv = (TextView) convertView.findViewById(R.id.buy_order_product_name);
        productPriceTv = (TextView) convertView.findViewById(R.id.buy_order_product_price);
        productNumTv = (TextView) convertView.findViewById(R.id.buy_order_product_num);
        specsTypeTv = (TextView) convertView.findViewById(R.id.product_specs_type);
        specsValueTv = (TextView) convertView.findViewById(R.id.product_specs_value);
    }

    class ViewHolder {
        private RelativeLayout productRl;
        private ImageView productPicIv;
        private TextView productNameTv;
        private TextView productPriceTv;
        private TextView productNumTv;
        private TextView specsTypeTv;
        private TextView specsValueTv;
    }

    /**
     * Downloads one bitmap on a background thread from the URL given as the first execute
     * argument, then sets it on the given view on the UI thread.
     */
    class DownImage extends AsyncTask<String, Void, Bitmap> {
        private ImageView imageView;

        public DownImage(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String url = params[0];
            Bitmap bitmap = null;

            try {
                // Any failure, whether a bad URL, a network error or a decode error, is caught and
                // printed, and the result stays null; decodeStream also returns null for data it
                // cannot decode.
                InputStream in = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result clears the view, because setImageBitmap(null) removes its drawable.
            imageView.setImageBitmap(result);
        }
    }
}
