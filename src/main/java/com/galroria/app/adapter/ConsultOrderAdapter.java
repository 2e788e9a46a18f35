/*
 * Renders orders as list rows with time, status text, item count, total, a call-service button and
 * a nested ListView of the order's products. initOrderUiByOrder fills the texts and builds the
 * nested adapter into the shared field orderProductAdapter, which getView attaches right after, so
 * those two steps must stay in that order. Orders with more than one product first show only the
 * first product plus a show-all bar. Tapping the bar swaps in an adapter over the full detail
 * list. Tapping any nested product opens OrderDetailActivity with the order id and pay status.
 */
package com.galroria.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.activity.order.OrderDetailActivity;
import com.galroria.app.entity.Order;
import com.galroria.app.entity.OrderProduct;
import com.galroria.app.util.ListViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class ConsultOrderAdapter extends ArrayAdapter<Order>
{
  private List<Order> orderList;
  private final Context orderContext;
  private ListView orderListView;
  private int orderStatus;
  private OrderProductAdapter orderProductAdapter;
  private List<OrderProduct> orderProductList = new ArrayList<OrderProduct>();
  private Order order;

  private TextView orderTimeTv;
  private TextView orderStatusTv;
  private ListView orderProductListView;
  private RelativeLayout showAllProductRl;
  private TextView orderProductAmountTv;
  private TextView orderTotalMoneyTv;
  private Button callServiceBtn;

  private boolean isShowAll = false;// 是否显示全部商品

  private DisplayImageOptions options = new DisplayImageOptions.Builder()
      .showStubImage(R.drawable.common_icon_default_pic)
      .showImageForEmptyUri(R.drawable.common_icon_default_pic)
      .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
      .cacheInMemory(true).cacheOnDisc(true).build();

  private View.OnClickListener callbackEvent;
  private int resourceId;

  static class ViewHolder
  {
    private TextView orderTimeTv;
    private TextView orderStatusTv;
    private ListView orderProductListView;
    private RelativeLayout showAllProductRl;
    private TextView orderProductAmountTv;
    private TextView orderTotalMoneyTv;
    private Button callServiceBtn;
  }

  public ConsultOrderAdapter(Context context, int textViewResourceId,
      List<Order> orderList, ListView orderListView, int orderStatus)
  {
    super(context, textViewResourceId, orderList);
    resourceId = textViewResourceId;
    this.orderList = orderList;
    this.orderContext = context;
    this.orderListView = orderListView;
    this.orderStatus = orderStatus;
  }

  @Override
  public int getCount()
  {
    return orderList.size();
  }

  @Override
  public Order getItem(int position)
  {
    return position < getCount() ? orderList.get(position) : null;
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
      convertView = LayoutInflater.from(orderContext).inflate(resourceId, null);
      initView(convertView);

      viewHolder.orderTimeTv = orderTimeTv;
      viewHolder.orderStatusTv = orderStatusTv;
      viewHolder.orderProductListView = orderProductListView;
      viewHolder.showAllProductRl = showAllProductRl;
      viewHolder.orderProductAmountTv = orderProductAmountTv;
      viewHolder.orderTotalMoneyTv = orderTotalMoneyTv;
      viewHolder.orderProductListView = orderProductListView;
      viewHolder.callServiceBtn = callServiceBtn;
      convertView.setTag(viewHolder);

    } else
    {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    // The row position is stored as a tag on the clickable views so shared listeners can find the
    // order for a recycled row.
    viewHolder.showAllProductRl.setTag(Integer.valueOf(position));
    viewHolder.orderProductListView.setTag(Integer.valueOf(position));
    viewHolder.callServiceBtn.setTag(Integer.valueOf(position));
    // initEvent runs on every bind, not only on inflation, so the show-all listener always holds
    // this row's holder.
    initEvent(viewHolder);

    // currentOrder is a local final copy for the click listener; the field order is overwritten by
    // each bind.
    final Order currentOrder = getItem(position);
    order = getItem(position);
    if (order != null)
    {
      initOrderUiByOrder(order, viewHolder);

      // orderProductAdapter was just rebuilt by initOrderUiByOrder for this order.
      viewHolder.orderProductListView.setAdapter(orderProductAdapter);
      // The height helper is called after setAdapter so it sees the adapter just set.
      ListViewUtil.setListViewHeight(viewHolder.orderProductListView);
      viewHolder.orderProductListView
          .setOnItemClickListener(new AdapterView.OnItemClickListener()
          {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                int position, long id)
            {
              Intent intent = new Intent(orderContext,
                  OrderDetailActivity.class);
              intent.putExtra("orderId", currentOrder.getOrderId());
              // Status 0 is sent as "noPay"; any other status is sent as "isPay".
              intent.putExtra("payStatus", currentOrder.getStatus() == 0 ? "noPay"
                  : "isPay");
              orderContext.startActivity(intent);
            }
          });
    }
    return convertView;
  }

  public void initView(View view)
  {
    orderTimeTv = (TextView) view.findViewById(R.id.order_time);
    orderStatusTv = (TextView) view.findViewById(R.id.order_status);
    orderProductListView = (ListView) view.findViewById(R.id.order_product_list);
    showAllProductRl = (RelativeLayout) view.findViewById(R.id.show_all_product);
    orderProductAmountTv = (TextView) view.findViewById(R.id.order_product_num);
    orderTotalMoneyTv = (TextView) view.findViewById(R.id.order_total_money);
    callServiceBtn = (Button) view.findViewById(R.id.order_call_service);
  }

  /**
   * 初始化view对应的点击事件
   * 
   * @param viewHolder
   */
  public void initEvent(ViewHolder viewHolder)
  {
    // callbackEvent is read at each bind, so setCallbackEvent takes effect on rows bound after it.
    viewHolder.callServiceBtn.setOnClickListener(callbackEvent);
    final RelativeLayout showAllProductLayout = viewHolder.showAllProductRl;
    // 显示所有商品
    showAllProductLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Object tag = v.getTag();
        if (tag != null && tag instanceof Integer)
        {
          // The tag set in getView picks the order. The bar is hidden even when the detail list is
          // null, and in that case the nested list keeps its single product.
          int position = (Integer) tag;
          Order order = orderList.get(position);
          isShowAll = true;
          showAllProductLayout.setVisibility(View.GONE);
          orderProductList = order.getOrderDetailList();
          if (orderProductList != null)
          {
            // A fresh adapter over the full detail list replaces the one-item adapter, and the
            // height is recomputed for the longer list.
            OrderProductAdapter mOrderProductAdapter = new OrderProductAdapter(
                orderContext, R.layout.buy_order_product_item,
                orderProductList, viewHolder.orderProductListView);
            viewHolder.orderProductListView.setAdapter(mOrderProductAdapter);
            ListViewUtil.setListViewHeight(viewHolder.orderProductListView);
          }
        }
      }
    });
  }

  /**
   * 初始化订单相关ui，包括订单时间、订单状态、订单的商品列表（1个或多个）
   */
  public void initOrderUiByOrder(Order order, ViewHolder viewHolder)
  {
    // 订单的所有商品
    orderProductList = order.getOrderDetailList();
    // The order's detail list must be non-null here, since its size is read below.
    viewHolder.orderTimeTv.setText(order.getOrderTime() + "");
    String orderStatusDesc = "";
    int status = order.getStatus();
    // Statuses 0 to 4 map to fixed labels; any other value leaves the status text empty.
    if (status == 0)
    {
      orderStatusDesc = "未付款";
    } else if (status == 1)
    {
      orderStatusDesc = "已支付，未发货";
    } else if (status == 2)
    {
      orderStatusDesc = "已发货";
    } else if (status == 3)
    {
      orderStatusDesc = "交易成功";
    } else if (status == 4)
    {
      orderStatusDesc = "已取消";
    }
    viewHolder.orderStatusTv.setText(orderStatusDesc);
    viewHolder.orderProductAmountTv.setText("共" + order.getAmount() + "件");
    viewHolder.orderTotalMoneyTv.setText("￥" + order.getTotalMoney());
    viewHolder.orderProductAmountTv.setText("共" + order.getAmount() + "件");
    // With 3 products, the bar shows and subList(0, 1) gives a one-item view of the first product.
    // With 0 or 1 products, the bar hides and the whole list is used.
    if (orderProductList.size() > 1)//订单的的商品数量大于1个
    {
      viewHolder.showAllProductRl.setVisibility(View.VISIBLE);
      orderProductList = orderProductList.subList(0, 1);
      orderProductAdapter = new OrderProductAdapter(orderContext,
          R.layout.buy_order_product_item, orderProductList,
          viewHolder.orderProductListView);
    } else
    {
      viewHolder.showAllProductRl.setVisibility(View.GONE);
      orderProductAdapter = new OrderProductAdapter(orderContext,
          R.layout.buy_order_product_item, orderProductList,
          viewHolder.orderProductListView);
    }
  }

  public void setCallbackEvent(View.OnClickListener callbackEvent)
  {
    this.callbackEvent = callbackEvent;
  }

}
