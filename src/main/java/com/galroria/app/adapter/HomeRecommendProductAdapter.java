/*
 * Feeds a grid of recommended products for one recommendation section. Every position but the last
 * shows a product card, and the last shows a "see more" card with the section title and a
 * remaining count. getView inflates a cell only when none is recycled and copies its widgets into
 * a ViewHolder through the adapter's fields. It then rebinds the click listeners for the current
 * position and fills either the see-more card or the product card. Product clicks open the detail
 * screen with that product's id, and see-more clicks open the section's product list with its
 * title and ids. Images load through the hosting BaseActivity's loader, so the context must be a
 * BaseActivity.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.activity.BaseActivity;
import com.galroria.app.activity.product.ProductDetailActivity;
import com.galroria.app.activity.product.RecommendProductActivity;
import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.custom.CustomGridView;
import com.galroria.app.entity.Product;
import com.galroria.app.entity.RecommendProductSection;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class HomeRecommendProductAdapter extends ArrayAdapter<Product> {

    //商品图片
    private ImageView productPicIv;
    private ImageView saleOutIv;
    //商品名称
    private TextView productNameTv;
    //商品价格
    private TextView productPriceTv;
    //商品原价
    private TextView productCommonPriceTv;
    private RelativeLayout seeMoreLayout;
    private LinearLayout productLayout;
    //查看更多美妆好物布局
    private TextView recommendNumTv;
    private TextView recommendTitleTv;
    //采用网格布局显示商品
    private CustomGridView productGridView;
    private RecommendProductSection recommendProductSection;
    private int resourceId;
    private List<Product> productList;
    private Context productContext;

    public HomeRecommendProductAdapter(Context context, int textViewResourceId, 
    		List<Product> objects,RecommendProductSection section,CustomGridView gridview) {
        // The parent ArrayAdapter receives no items; counts and items come only from productList.
        super(context, textViewResourceId);
        productContext = context;
        resourceId = textViewResourceId;
        productList = objects;
        this.recommendProductSection = section;
    }

    @Override
    public int getCount() {
        // The count includes the slot used by the see-more card. With 6 products, positions 0 to 4
        // are product cards and position 5 is see-more.
        return productList.size();
    }

    @Override
    public Product getItem(int position) {
        // Positions at or past the size give null rather than throwing.
        return position < getCount() ? productList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent) {
        final ViewHolder viewHolder;
        if(convertView == null) {
        	viewHolder = new ViewHolder();
        	// getContext returns the context passed to the constructor, the same object as
        	// productContext.
        	convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
        	initView(convertView);
        	//商品图片
        	viewHolder.productLayout = productLayout;
        	viewHolder.seeMoreLayout = seeMoreLayout;
        	viewHolder.productPicIv = productPicIv;
        	viewHolder.saleOutIv = saleOutIv;
        	//商品名称
        	viewHolder.productNameTv = productNameTv;
        	//商品价格
        	viewHolder.productPriceTv = productPriceTv;
        	//商品原价
        	viewHolder.productCommonPriceTv = productCommonPriceTv;
        	//查看更多美妆好物
        	viewHolder.recommendNumTv = recommendNumTv;
        	viewHolder.recommendTitleTv = recommendTitleTv;
        	
        	convertView.setTag(viewHolder);  
        }else{
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        // A reused cell takes the listeners of the position it is bound to now.
        initEvent(viewHolder, position);
        
        // The last position never shows its product. Instead it widens seeMoreLayout to match the
        // parent, aligns it left, and fills its texts.
        if(position == getCount()-1){
        	//最后一项显示查看更多布局，宽度占满
        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.seeMoreLayout.getLayoutParams();
        	params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        	viewHolder.seeMoreLayout.setLayoutParams(params);
        	
        	setSeeMoreUi(viewHolder);
        }else{
        	//显示商品推荐内容信息
        	Product product = getItem(position);
        	
        	if(product != null) {
        		// Each preview path is appended to this host string to form the image address.
        		String host = "http://cdn.shop.example/";
        		
        		((BaseActivity)productContext).baseImageLoader.displayImage(host + product.getPreviewPicUrl() , viewHolder.productPicIv);
        		
        		// The preview path plus the position is stored as the image tag; a path "a.jpg" at
        		// position 3 gives "a.jpg3".
        		String  picTag = product.getPreviewPicUrl();
        		viewHolder.productPicIv.setTag(picTag+position);
        		
        			//商品短名称
        			viewHolder.productNameTv.setText(product.getShortName());
        			//商品特价,当商品类型为特价时，显示的是特价
                    viewHolder.productPriceTv.setText("￥" + product.getDiscountPrice());
                    // Price types 2 and 3 show the original price, struck through, beside the
                    // discount price. Any other type hides it, so a recycled cell does not keep an
                    // old one.
                    if(product.getPriceType() == 2 ||  product.getPriceType() == 3 ){
                        viewHolder.productCommonPriceTv.setVisibility(View.VISIBLE);
                        //商品原价
                        viewHolder.productCommonPriceTv.setText("￥" + product.getPrice());
                        //商品商品加删除线
                		viewHolder.productCommonPriceTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG |Paint.STRIKE_THRU_TEXT_FLAG);
                    }else{
                        viewHolder.productCommonPriceTv.setVisibility(View.GONE);
                    }
        	}
       }
        
        return convertView;
    }
    
    
    /**
     * Looks up the widgets of a newly inflated cell into the adapter's fields for getView to copy
     * into the holder.
     */
    public void initView(View view){
    	//商品图片
    	productLayout = (LinearLayout) view.findViewById(R.id.recommend_product_layout);
    	seeMoreLayout = (RelativeLayout) view.findViewById(R.id.recommend_see_more_layout);
    	productPicIv = (ImageView) view.findViewById(R.id.category_product_pic);
    	saleOutIv = (ImageView) view.findViewById(R.id.product_sale_out);
    	//商品名称
    	productNameTv = (TextView) view.findViewById(R.id.category_product_name);
    	//商品价格
    	productPriceTv = (TextView) view.findViewById(R.id.category_product_price);
    	//商品原价
    	productCommonPriceTv = (TextView) view.findViewById(R.id.category_common_price);
    	//查看更多美妆好物
    	recommendNumTv = (TextView) view.findViewById(R.id.recommend_product_num);
    	recommendTitleTv = (TextView) view.findViewById(R.id.recommend_title);
    	
    }
    
    /**
     * The position is captured when the listeners are attached, on every bind. The product click
     * opens ProductDetailActivity with that item's productId.
     */
    public void initEvent(ViewHolder viewHolder, final int position){
    	// A new listener is created on every bind, replacing the one set for the cell's previous
    	// position. The product id is read from productList only when the cell is clicked.
    	viewHolder.productLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(productContext,ProductDetailActivity.class);
				intent.putExtra("productId", productList.get(position).getProductId());
				productContext.startActivity(intent);
			}
		}); 
    	
    	viewHolder.seeMoreLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(productContext,RecommendProductActivity.class);
				// The section's title and product ids are read at click time, not at bind time.
				intent.putExtra("recommendTitle", recommendProductSection.getTopicTitle());
				intent.putExtra("recommendProductIds", recommendProductSection.getTopicProductIds());
				productContext.startActivity(intent);
			}
		});
    	
    }
    
    public void setSeeMoreUi(ViewHolder viewHolder){
        // Subtracts 5 from the section's remaining count; a remaining count of 12 displays
        // 还有7件美妆好物.
        int recommendNum =  recommendProductSection.getTopicProductRemain()-5;
        viewHolder.recommendNumTv.setText("还有" + recommendNum + "件美妆好物");
        viewHolder.recommendTitleTv.setText(recommendProductSection.getTopicTitle());
    }
    
    
    
    
    /**
     * Widget cache for one grid cell, holding both the product card and the see-more card, kept as
     * the cell's tag.
     */
    class ViewHolder{
    	//商品图片
    	private ImageView productPicIv;
    	private ImageView saleOutIv;
    	//商品名称
    	private TextView productNameTv;
    	//商品价格
    	private TextView productPriceTv;
    	//商品原价
    	private TextView productCommonPriceTv;
    	//查看更多美妆好物
    	private TextView recommendNumTv;
    	private TextView recommendTitleTv;
        private RelativeLayout seeMoreLayout;
        private LinearLayout productLayout;
    	
    }

    //采用布局基于样式，图片缓存
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.common_icon_default_pic)
            .showImageForEmptyUri(R.drawable.common_icon_default_pic)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
            .cacheOnDisc(true).build();
    /**
     * Message code that the handler below turns into a toast.
     */
    public static final int SUCCESS = 1;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only SUCCESS is handled; any other what value does nothing.
            switch (msg.what) {
                case SUCCESS:
                    // Uses the application context, so the toast does not depend on the hosting
                    // screen.
                    Toast.makeText(TalvalioApplication.getContext(), "添加购物车成功", Toast.LENGTH_SHORT).show();
                    break;
            
            }
        };
    };

}
