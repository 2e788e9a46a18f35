/*
 * Binds a list of products into grid cells that show the name, short name, discounted price, a
 * preview image, sold-out and sale/new badges, and an add-to-cart button. getView inflates a cell,
 * has initView fill scratch view fields, then copies them into a ViewHolder, so initView must run
 * right before that copy. The cart button takes one of two paths. When a member is logged in,
 * addShopCartByJson posts a JSON body to the server and reads the reply with
 * parseAddShopCartResponse. Otherwise a ShoppCart row is written through ShopcartDao. Both success
 * paths post SUCCESS to the handler for a toast, and the server path also broadcasts
 * CHANGE_SHOPCART_AMOUNT.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryProductAdapter extends ArrayAdapter<Product>
{
  private int mCount = 0;
  private boolean mIsViewIdle = true;

  private List<Product> productList;
  private int itemWidth;
  private int itemHeight;

  private int resourceId;
  private Context productContext;
  private GridView gridView;

  private ImageView productPicIv;
  private TextView productNameTv;
  private TextView productShortNameTv;
  private TextView productPriceTv;
  private TextView productCommonPriceTv;
  private ImageView addShopartIv;
  private ImageView saleOutIv;
  private ImageView newProductIv;
  private View firstConvertView;
  private boolean flag = false;
  /**
   * One image loader instance is shared, and these options cache images in memory and on disc; a
   * default picture shows while loading and when the URI is empty.
   */
  private ImageLoader baseImageLoader = ImageLoader.getInstance();
  private DisplayImageOptions options = new DisplayImageOptions.Builder()
      .showStubImage(R.drawable.common_icon_default_pic)
      .showImageForEmptyUri(R.drawable.common_icon_default_pic)
      .cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
      .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).build();
  ShopcartDao shopcartDao = ShopcartDao.getShopcartDao(TalvalioApplication
      .getContext());

  static class ViewHolder
  {
    private ImageView productPicIv;
    private TextView productNameTv;
    private TextView productShortNameTv;
    private TextView productPriceTv;
    private TextView productCommonPriceTv;
    private ImageView addShopCartIv;
    private ImageView saleOutIv;
    private ImageView newProductIv;
  }

  public static final int SUCCESS = 1;

  /**
   * A Handler built with the no-argument constructor binds to the looper of the thread that
   * creates the adapter. The toast therefore shows on that thread, whatever thread HttpUtils runs
   * its callback on.
   */
  private Handler handler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case SUCCESS:
        Toast.makeText(TalvalioApplication.getContext(), "添加购物车成功",
          Toast.LENGTH_SHORT).show();
        break;
      default:
        break;
      }
    }
  };

  public CategoryProductAdapter(Context context, int textViewResourceId,
      List<Product> listProduct, GridView gridview)
  {
    // The list is not handed to ArrayAdapter, so its own storage stays empty. The getCount and
    // getItem overrides make productList the only data source.
    super(context, textViewResourceId);
    productContext = context;
    resourceId = textViewResourceId;
    productList = listProduct;

    DisplayMetrics dm = MyUtils.getScreenMetrics(context);
    // If dp2px returns 30 for 10 on a 1080-pixel-wide screen, the available width is 1050,
    // itemWidth is 525 and itemHeight is 525 plus dp2px(100), that is 825 when that call returns
    // 300.
    int availableWidth = dm.widthPixels - (int) MyUtils.dp2px(context, 10f);
    itemWidth = availableWidth / 2;
    itemHeight = itemWidth + (int) MyUtils.dp2px(context, 100f);

  }

  /**
   * 设置view是否处于空闲状态
   * 
   * @param idle
   */
  public void setIsViewIdle(boolean idle)
  {
    mIsViewIdle = idle;
  }

  public boolean getIsViewIdle()
  {
    return mIsViewIdle;
  }

  @Override
  public int getCount()
  {
    return productList.size();
  }

  @Override
  public Product getItem(int position)
  {
    // A position at or past the end yields null, and getView then returns the cell without
    // rebinding it. A negative position still reaches List.get and throws.
    return position < getCount() ? productList.get(position) : null;
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder viewHolder = null;
    if (convertView == null)
    {
      viewHolder = new ViewHolder();
      // initView writes the scratch fields, and the next lines copy them into the holder before
      // another inflate can overwrite them.
      convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
      initView(convertView);
      viewHolder.productPicIv = productPicIv;
      viewHolder.productNameTv = productNameTv;
      viewHolder.productShortNameTv = productShortNameTv;
      viewHolder.productPriceTv = productPriceTv;
      viewHolder.productCommonPriceTv = productCommonPriceTv;
      viewHolder.addShopCartIv = addShopartIv;
      viewHolder.saleOutIv = saleOutIv;
      viewHolder.newProductIv = newProductIv;
      convertView.setTag(viewHolder);
    }
    else
    {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    final Product product = getItem(position);
    if (product != null)
    {
      viewHolder.productNameTv.setText(product.getProductName());
      viewHolder.productShortNameTv.setText(product.getShortName());
      viewHolder.productPriceTv.setText("￥ " + product.getDiscountPrice());

      ImageView img = viewHolder.productPicIv;
      // The tag is set and then read straight back, so the comparison below always holds, a null
      // preview URL included.
      img.setTag(product.getPreviewPicUrl());

      String imgURL = (String) img.getTag();
      String productUrl = product.getPreviewPicUrl();
      if (TextUtils.equals(productUrl, imgURL))
      {
        baseImageLoader.displayImage("http://cdn.example/"
            + product.getPreviewPicUrl(), viewHolder.productPicIv, options);
      }

      // Each branch sets visibility explicitly because recycled cells would otherwise keep badges
      // from the product shown before.
      if (product.getStockAmount() <= 0)
      {// 商品卖光
        viewHolder.saleOutIv.setVisibility(View.VISIBLE);

      }
      else
      {
        viewHolder.saleOutIv.setVisibility(View.GONE);
      }

      // Price types 2 and 3 show the sale badge and the original price struck through beside the
      // discounted one. Any other type shows the new badge only when isNewProduct is true, and
      // always hides the original price.
      if (product.getPriceType() == 2
          || product.getPriceType() == 3)
      {// 折扣属性
        viewHolder.newProductIv.setVisibility(View.VISIBLE);
        viewHolder.newProductIv.setImageResource(R.drawable.common_icon_specs_sale);
        viewHolder.productCommonPriceTv.setVisibility(View.VISIBLE);
        viewHolder.productCommonPriceTv.setText("￥" + product.getPrice());
        viewHolder.productCommonPriceTv.getPaint().setFlags(
          Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
      }
      else
      {// 常规和新属性
        if (product.isNewProduct() == true)
        {
          viewHolder.newProductIv.setVisibility(View.VISIBLE);
          viewHolder.newProductIv.setImageResource(R.drawable.common_icon_new_product);
          viewHolder.productCommonPriceTv.setVisibility(View.GONE);
        }
        else
        {
          viewHolder.newProductIv.setVisibility(View.GONE);
          viewHolder.productCommonPriceTv.setVisibility(View.GONE);
        }

      }

      // The listener is replaced on every bind so the click captures the product now shown in this
      // recycled cell.
      viewHolder.addShopCartIv.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          if (product.getStockAmount() <= 0)
          {
            Toast.makeText(TalvalioApplication.getContext(), "商品库存不足",
              Toast.LENGTH_SHORT).show();
            return;
          }
          // When logged in, the request body is {"ProductId": id, "Amount": 1}. A JSONException
          // while building it is only printed, and nothing is sent.
          if (VipInfoCache.isLogin() == true)// 已经登陆，写入服务器端
          {
            try
            {
              JSONObject addShopcartJson = new JSONObject();
              addShopcartJson.put("ProductId", product.getProductId());
              addShopcartJson.put("Amount", 1);
              addShopCartByJson(addShopcartJson.toString());
            }
            catch (JSONException e)
            {
              e.printStackTrace();
            }
          }
          else
          {// 未登陆
            ShoppCart shopcart = new ShoppCart();
            shopcart.setProductName(product.getProductName());
            shopcart.setProductId(product.getProductId());
            shopcart.setPreviewPicUrl(product.getPreviewPicUrl());
            shopcart.setStockAmount(product.getStockAmount());
            shopcart.setAmount(1);
            shopcart.setDiscountPrice(product.getDiscountPrice());
            // The row copies the fields the cart needs and an amount of 1. Only a return of 1
            // counts as success; any other value shows no toast.
            int result = shopcartDao.add(shopcart);
            if (result == 1)
            {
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

  /**
   * 将商品写入服务器端
   */
  public void addShopCartByJson(String addShopcartJson)
  {
    // An empty or null member id returns before any request is built, so nothing is sent.
    String vipId = "";
    vipId = VipInfoCache.getVipId();
    if (TextUtils.isEmpty(vipId))
    {
      return;
    }

    String requestUrl = URLData.getApiBase() + "v1/api/shop_cart/add/" + vipId;

    HttpUtils.sendPostAuthHttpRequest(requestUrl, addShopcartJson,
      new HttpCallbackListener()
      {

        @Override
        public void onFinish(String response)
        {
          // 解析加入购物车的结果
          boolean status = parseAddShopCartResponse(response);
          // On success the toast goes through the handler, and the broadcast tells receivers to
          // add 1 to the cart count.
          if (status == true)
          {
            Message message = new Message();
            message.what = SUCCESS;
            handler.sendMessage(message);

            // 发送消息
            Intent broadCastIntent = new Intent(
              "CHANGE_SHOPCART_AMOUNT");
            int amount = 1;// 只添加一件商品
            broadCastIntent.putExtra("amount", amount);
            broadCastIntent.putExtra("type", "add");// 添加商品
            productContext.sendBroadcast(broadCastIntent);
          }
        }

        @Override
        public void onError(Exception e)
        {
        }

      });
  }

  /**
   * 分析加入购物车结果
   * 
   * 返回：true表示加入成功，false表示加入失败
   */
  public boolean parseAddShopCartResponse(String response)
  {
    // The result stays false unless the reply parses and its integer "status" is 0. For example,
    // {"status":0} gives true and {"status":2} gives false. A missing field or non-JSON text
    // throws JSONException, which is caught and also gives false.
    boolean result = false;
    if (!TextUtils.isEmpty(response))
    {
      try
      {
        JSONObject jsonObject = new JSONObject(response);
        String status = jsonObject.getInt("status") + "";
        if (status.equals("0"))
        {
          result = true;
        }

      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    return result;
  }

  public void initView(View view)
  {
    // Each lookup searches only the given cell, and the results stay in the adapter fields until
    // the next call replaces them.
    productPicIv = (ImageView) view.findViewById(R.id.category_product_pic);
    productNameTv = (TextView) view.findViewById(R.id.category_product_name);
    productShortNameTv = (TextView) view
        .findViewById(R.id.category_product_short_name);
    productPriceTv = (TextView) view.findViewById(R.id.category_product_price);
    productCommonPriceTv = (TextView) view
        .findViewById(R.id.category_product_common_price);
    addShopartIv = (ImageView) view.findViewById(R.id.add_shopcart);
    saleOutIv = (ImageView) view.findViewById(R.id.product_sale_out);
    newProductIv = (ImageView) view.findViewById(R.id.new_product);
  }

  /**
   * Fetches a bitmap from a URL on a background thread and sets it on the given ImageView once
   * done. Any exception leaves the result null, which clears the image.
   */
  class DownImage extends AsyncTask<String, Void, Bitmap>
  {
    private ImageView imageView;

    public DownImage(ImageView imageView)
    {
      this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... params)
    {
      String url = params[0];
      Bitmap mBitmap = null;
      try
      {
        URL mUrl = new URL(url);
        InputStream is = mUrl.openStream();
        mBitmap = BitmapFactory.decodeStream(is);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return mBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result)
    {
      imageView.setImageBitmap(result);
    }
  }

}
