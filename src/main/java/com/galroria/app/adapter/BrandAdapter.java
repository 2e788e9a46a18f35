/*
 * Fills a grid with brand pictures, each loaded from a fixed CDN base plus the brand's picture
 * path. The loader uses display options that scale the image to the view exactly and decode it as
 * RGB_565. The constructor also works out a per-item width from the screen width. Each cell holds
 * a single ImageView, which is cached in a ViewHolder set as the view tag when the cell is first
 * inflated.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.custom.CustomGridView;
import com.galroria.app.entity.Brand;
import com.galroria.app.entity.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class BrandAdapter extends ArrayAdapter<Brand> {
	private Context brandContext;
	private List<Brand> brandList;
	private CustomGridView gridView;
	private int resourceId;
	private int itemWidth;
	
	public BrandAdapter(Context context, int resource, List<Brand> brandList,
			CustomGridView gridView) {
		super(context, resource, brandList);
		brandContext = context;
		this.brandList = brandList;
		this.gridView = gridView;
		this.resourceId = resource;
		
		//gridView中条目宽度的计算
		DisplayMetrics metrics = MyUtils.getScreenMetrics(context);
		int screenWidth = metrics.widthPixels;//屏幕总宽度
		int horizontalSpace = (int)MyUtils.dp2px(context, 50.0F);//总水平间距
		// Screen width minus 50dp of total spacing, split over four columns with integer division:
		// on a 1080px screen where 50dp comes to 150px, (1080 - 150) / 4 = 232.
		itemWidth = (screenWidth - horizontalSpace) / 4;
	}
	
    /**
     * Field initializers run right after super and before the rest of the constructor, so the
     * loader and the options exist before any getView call.
     */
    private ImageLoader baseImageLoader = ImageLoader.getInstance();   //图片加载第三方框架,采用单例模式
    
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
    	.showStubImage(R.drawable.common_icon_default_pic) //设置图片下载期间显示的图片
    	.showImageForEmptyUri(R.drawable.common_icon_default_pic)//设置图片Uri为空或是错误的时候显示的图片
    	.imageScaleType(ImageScaleType.EXACTLY)//设置图片剪切方式
    	.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
    	.cacheInMemory(true)//设置下载的图片是否缓存在内存中
    	.cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
    	.build();
	
	@Override
	public int getCount() {
		return brandList.size();
	}

	@Override
	public Brand getItem(int position) {
		// Returns null past the end instead of throwing.
		return position < getCount() ? brandList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Uses getContext(), the context passed to super, and inflates with no parent, so root
			// layout params are not applied.
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
			// initView stores the picture view in an adapter field, which is copied into the
			// holder on the next line before another cell can overwrite it.
			initView(convertView);
			holder.brandPicIv = brandPicIv;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Brand brand = getItem(position);
		if (brand != null) {
			//使用ImageLoader加载图片
			String touxiangUri = "http://cdn.example/" + brand.getBrandPic();
			// The options above are passed here, so their placeholder, scaling and decoding apply
			// to every brand picture.
			baseImageLoader.displayImage(touxiangUri, holder.brandPicIv, options);
		}
		
		return convertView;
	}
	
	/*
	 * ListView Item 中的控件
	 */
	private ImageView brandPicIv;
	
	/**
	 * 初始化控件
	 */
	public void initView(View convertView) {
		brandPicIv = (ImageView) convertView.findViewById(R.id.brand_pic);
	}

	/**
	 * Keeps the cell's single picture view so recycled cells skip findViewById.
	 */
	class ViewHolder {
		ImageView brandPicIv;
	}
	
	private boolean flag;

}
