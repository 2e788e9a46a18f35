/*
 * Binds a list of Product objects to ListView rows, filling each row's name, short name, discount
 * price, preview image, sold-out overlay and price tag, and wiring the picture area and
 * add-to-cart icon to one click listener supplied by the caller. getView inflates a row only when
 * no recycled view is offered; then initView writes the found subviews into adapter fields, and
 * getView copies them into a ViewHolder kept as the row's tag, so those fields describe only the
 * most recently inflated row. The picture layout and cart icon of each row carry its position as a
 * tag, which is what links a click to a product. setCallbackEvent has to be called before rows are
 * first inflated, because initEvent attaches the listener only to new rows. addCart builds a 500
 * ms fly-to-cart animation of a product image inside categoryLayout.
 */
package com.galroria.app.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.db.ShopcartDao;
import com.galroria.app.entity.Product;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 商品列表适配器
 */
public class CategoryBetaProductAdapter extends ArrayAdapter<Product> {
	
	public static final int SUCCESS = 1;

	/**
	 * Layout resource inflated as a whole row for every new view, whatever the constructor
	 * parameter name suggests.
	 */
	private int resourceId;

	private ImageLoader baseImageLoader;

	private DisplayImageOptions options;

	private View.OnClickListener callbackEvent;

	/**
	 * Backing list read by getCount and getItem; the superclass is built without it, so these
	 * overrides are the only way items reach the ListView.
	 */
	private List<Product> productList;

	private int itemHeight, itemWidth;

	// views

	private View firstConvertView;
	/**
	 * Scratch fields written by initView for the row being inflated; getView copies them into that
	 * row's ViewHolder at once, and the next inflation overwrites them.
	 */
	private LinearLayout productItemLayout;

	private RelativeLayout productPicLayout;

	private ImageView productPicIv;
	private TextView productNameTv;
	
	private TextView productShortNameTv;
	private TextView productPriceTv;
	private TextView productCommonPriceTv; //普通价

	private ImageView addShopcartIv;
	private ImageView saleOutIv;

	private ListView productListView;
	private TextView productTagTv;
	private TextView productActTagTv;

	ShopcartDao shopcartDao;
	private boolean flag = false;
	private int mCount = 0;

	private RelativeLayout categoryLayout;
	private TextView shopcartProductNumTv;

	private Context productContext;

	private boolean mIsViewIdle = true;

	/**
	 * initEvent copies this listener onto new rows only, so recycled rows keep whatever listener
	 * was current when they were created.
	 */
	public void setCallbackEvent(View.OnClickListener clickListener) {
		this.callbackEvent = clickListener;
	}

	/**
	 * Only stores the flag; callers read it back through getIsViewIdle.
	 */
	public void setIsViewIdle(boolean isViewIdle) {
		this.mIsViewIdle = isViewIdle;
	}

	public boolean getIsViewIdle() {
		return this.mIsViewIdle;
	}

	public CategoryBetaProductAdapter(Context context, int textViewResourceId,
			List<Product> products, ListView productListView,
			TextView shopcartProductNumTv, RelativeLayout categoryLayout) {
		// The superclass gets no data list; counts and items come from productList through the
		// overrides below.
		super(context, textViewResourceId);
		this.baseImageLoader = ImageLoader.getInstance();
		// While an image is pending or its URI is empty, a default placeholder shows; loaded
		// images are cached in memory and on disk, scaled exactly to the view, and decoded as
		// RGB_565, which uses two bytes per pixel instead of four.
		this.options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.common_icon_default_pic)
				.showImageForEmptyUri(R.drawable.common_icon_default_pic)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).build();
		this.productContext = context;
		this.resourceId =  textViewResourceId;
		this.productList = products;

		// The DAO is obtained with the application-wide context rather than the context passed in.
		this.shopcartDao = ShopcartDao.getShopcartDao(TalvalioApplication
				.getContext());
		this.shopcartProductNumTv = shopcartProductNumTv;
		this.categoryLayout = categoryLayout;
	}

	/**
	 * ArrayAdapter的count数一定要手动设置，否则数目一直为0；
	 */
	@Override
	public int getCount() {
		return this.productList.size();
	}

	@Override
	public Product getItem(int position) {
		// A position at or past the end returns null instead of throwing; for example, position 5
		// with 5 products gives null, and getView checks for it.
		return position < this.getCount() ? this.productList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when the ListView has no recycled view; inflating with a null
		// parent means the root's XML layout params are not applied until the list adds the row.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.getContext()).inflate(
					this.resourceId, null);
			// 初始化view组件
			this.initView(convertView);
			viewHolder.productItemLayout = this.productItemLayout;
			viewHolder.productPicLayout = this.productPicLayout;
			viewHolder.productPicIv = this.productPicIv;
			viewHolder.productNameTv = this.productNameTv;
			viewHolder.productShortNameTv = this.productShortNameTv;
			viewHolder.productPriceTv = this.productPriceTv;
			viewHolder.productCommonPriceTv = this.productCommonPriceTv;
			viewHolder.addShopcartIv = this.addShopcartIv;
			viewHolder.saleOutIv = this.saleOutIv;
			viewHolder.productTagTv = this.productTagTv;
			viewHolder.productActTagTv = this.productActTagTv;
			// The holder is stored as the row tag so that binding a recycled row skips every
			// findViewById lookup.
			convertView.setTag(viewHolder);
			// 初始化view事件
			this.initEvent(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 打标签
		viewHolder.productPicLayout.setTag(position);
		// Tags are refreshed on every bind, recycled rows included, because the same views now
		// stand for a different position.
		viewHolder.addShopcartIv.setTag(position);
		
		// When this is null (position past the end), the row is returned with whatever content it
		// had before.
		final Product product = this.getItem(position);

		if (product != null) {
			// With a non-empty short name only the text changes; otherwise the view also gets
			// wrap-content layout params with a 10 px right margin, replacing the params from the
			// layout XML.
			if(product.getShortName() != null && !"".equals(product.getShortName())) {
				viewHolder.productShortNameTv.setText(product.getShortName());
			} else {
				viewHolder.productShortNameTv.setText(product.getShortName());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 10, 0);
				viewHolder.productShortNameTv.setLayoutParams(params);
			}
		
			viewHolder.productNameTv.setText(product.getProductName());
			// The discount price is shown after a currency sign and a space, in the value's plain
			// string form.
			viewHolder.productPriceTv.setText("￥ "
					+ product.getDiscountPrice());
			final ImageView productPicIv = viewHolder.productPicIv;
			
			
			
			// The image view's tag holds this row's preview URL, and the relative path is appended
			// to a fixed host before loading through the shared ImageLoader with the options
			// above.
			productPicIv.setTag(product.getPreviewPicUrl());
			String tagUrl = (String) productPicIv.getTag();
			String picUrl = product.getPreviewPicUrl();
			if (picUrl.equals(tagUrl)) {
				baseImageLoader.displayImage("http://images.shop.example/" + product.getPreviewPicUrl(), viewHolder.productPicIv, options);
			}

			// 判断是否售完
			if (product.getStockAmount() <= 0) {
				// Stock of zero or below, for example 0 or -1, shows the sold-out overlay;
				// otherwise it is hidden, so a recycled row does not keep it.
				viewHolder.saleOutIv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.saleOutIv.setVisibility(View.GONE);
			}

			
			// Price types 2 and 3 show a tag on a yellow background plus the regular price struck
			// through; otherwise a new product gets a tag on a red background and hides the
			// regular price, and any other product hides both. Every branch sets visibility, so
			// recycled rows are reset.
			if (product.getPriceType() == 2 || product.getPriceType() == 3) {
				viewHolder.productTagTv.setVisibility(View.VISIBLE);
				viewHolder.productTagTv.setText("抢购");
				viewHolder.productTagTv.setBackgroundResource(R.drawable.content_radius_yellow);
				viewHolder.productCommonPriceTv.setVisibility(View.VISIBLE);
				viewHolder.productCommonPriceTv.setText("￥" + product.getPrice());
				// 删除横线
				viewHolder.productCommonPriceTv.getPaint().setFlags(
						Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				
				if (product.isNewProduct()) {
					viewHolder.productTagTv.setVisibility(View.VISIBLE);
					viewHolder.productTagTv.setText("新品");
					viewHolder.productTagTv.setBackgroundResource(R.drawable.content_radius_red);
					viewHolder.productCommonPriceTv.setVisibility(View.GONE);
				} else {
					viewHolder.productTagTv.setVisibility(View.GONE);
					viewHolder.productCommonPriceTv.setVisibility(View.GONE);
				}
			}
			
		}
		return convertView;
	}

	/**
	 * 初始化View组件
	 */
	public void initView(View convertView) {
		// Looks up each row subview by id into the shared fields; it must run on a freshly
		// inflated row just before getView copies them into a holder.
		this.productItemLayout = (LinearLayout) convertView
				.findViewById(R.id.product_item_layout);
		this.productPicLayout = (RelativeLayout) convertView
				.findViewById(R.id.product_pic_layout);
		this.productPicIv = (ImageView) convertView
				.findViewById(R.id.category_product_pic);
		this.productNameTv = (TextView) convertView
				.findViewById(R.id.category_product_name);
		this.productShortNameTv = (TextView) convertView
				.findViewById(R.id.category_product_short_name);
		this.productPriceTv = (TextView) convertView
				.findViewById(R.id.category_product_price);
		this.productCommonPriceTv = (TextView) convertView.findViewById(R.id.category_product_common_price);
		this.addShopcartIv = (ImageView) convertView
				.findViewById(R.id.add_shopcart);
		this.saleOutIv = (ImageView) convertView
				.findViewById(R.id.product_sale_out);
		this.productTagTv = (TextView) convertView.findViewById(R.id.category_product_tag);
		this.productActTagTv = (TextView) convertView.findViewById(R.id.category_product_act_tag);
	}

	/**
	 * 初始化View事件监听器
	 */
	public void initEvent(ViewHolder viewHolder) {
		// Both clickable areas get the same listener; the position tag set in getView is what ties
		// a click to a product.
		viewHolder.productPicLayout.setOnClickListener(this.callbackEvent);
		viewHolder.addShopcartIv.setOnClickListener(this.callbackEvent);
	}

	/**
	 * Point buffer reused by PathMeasure.getPosTan on every animation frame, so no array is
	 * allocated per frame; all animations started by this adapter share it.
	 */
	float[] mCurrentPosition = new float[2];

	/**
	 * Adds a 100x100 copy of the given image's drawable to categoryLayout and moves it along a
	 * curve from the image centre to the cart count view.
	 */
	private void addCart(final ImageView iv, final ViewHolder viewHolder) {

		// 动画效果
		final ImageView goods = new ImageView(productContext);
		goods.setImageDrawable(iv.getDrawable());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				100, 100);
		categoryLayout.addView(goods, params);

		// All coordinates are made relative to categoryLayout by subtracting its window location,
		// because the copy's translation is measured inside that layout.
		final int[] parentLocation = new int[2];
		categoryLayout.getLocationInWindow(parentLocation);

		int[] startLoc = new int[2];
		iv.getLocationInWindow(startLoc);
		int[] endLoc = new int[2];
		shopcartProductNumTv.getLocationInWindow(endLoc);

		// The start is the centre of the source image; for example, with the image at window x
		// 300, the parent at x 0 and a width of 200, startX is 300 + 100 = 400.
		float startX = startLoc[0] - parentLocation[0] + iv.getWidth() / 2;
		float startY = startLoc[1] - parentLocation[1] + iv.getHeight() / 2;

		// The target is a fifth of the way across the cart count view, at its top edge.
		float toX = endLoc[0] - parentLocation[0]
				+ shopcartProductNumTv.getWidth() / 5;
		float toY = endLoc[1] - parentLocation[1];

		Path path = new Path();
		path.moveTo(startX, startY);
		// The control point sits midway in x at the start height, so the image leaves horizontally
		// and then bends toward the cart.
		path.quadTo((startX + toX) / 2, startY, toX, toY);
		final PathMeasure mPathMeasure = new PathMeasure(path, false);

		// Animates the distance along the path from 0 to its full length over 500 ms at constant
		// speed; each frame turns that distance into a point.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0,
				mPathMeasure.getLength());
		valueAnimator.setDuration(500);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// 获取小球这个时刻对应的值
				float value = (Float) animation.getAnimatedValue();

				// 获取当前点坐标封装到mCurrentPosition
				// 传入一个距离distance(0<=distance<=getLength())，然后会计算当前距离的坐标点和切线，pos会自动填充上坐标，这个方法很重要。
				// mCurrentPosition此时就是中间两个点的坐标值
				mPathMeasure.getPosTan(value, mCurrentPosition, null);
				// 移动的商品图片（动画图片）的坐标设置为该中间点的坐标
				goods.setTranslationX(mCurrentPosition[0]);
				goods.setTranslationY(mCurrentPosition[1]);
			}
		});

		// The end listener is added after start; it still receives the end event, because the
		// animation advances on later frames.
		valueAnimator.start();
		// 添加一个AnimatorListener
		valueAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Takes the flying copy out of categoryLayout once it reaches the cart.
				categoryLayout.removeView(goods);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

		});
	}
	
	/**
	 * Holds one inflated row's subviews, so binding a recycled row needs no lookups.
	 */
	class ViewHolder {
		private LinearLayout productItemLayout;
		private RelativeLayout productPicLayout;
		private ImageView productPicIv;
		private TextView productNameTv;
		private TextView productShortNameTv;
		private TextView productPriceTv;
		private TextView productCommonPriceTv;
		private ImageView addShopcartIv; // 加入购物车
		private ImageView saleOutIv;
		private TextView productTagTv;
		private TextView productActTagTv;
	}
}
