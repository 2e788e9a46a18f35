/*
 * Binds each Order in a list to a row that shows its time, a status label, its total, an item
 * count, up to three product lines and the action buttons that fit its status. getView inflates or
 * reuses a row; initView fills the shared view fields, which are then copied into a ViewHolder.
 * initOrderUiByOrder then sets the status panel and builds a product adapter, and initEvent wires
 * the buttons. Each button's tag holds the row position, which onClick uses to look up the order
 * and open a dialog, a screen or customer service. Receive and cancel requests go through
 * HttpUtils, and on success a broadcast tells the host the row's order changed.
 */
package com.galroria.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.activity.order.LogisticInfoActivity;
import com.galroria.app.activity.order.OrderDetailActivity;
import com.galroria.app.activity.order.OrderPayActivity;
import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.entity.Order;
import com.galroria.app.entity.OrderProduct;
import com.galroria.app.entity.VipInfoCache;
import com.galroria.app.net.URLData;
import com.galroria.app.util.HttpCallbackListener;
import com.galroria.app.util.HttpUtils;
import com.galroria.app.util.ListViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ProductDetail;
import com.qiyukf.unicorn.api.Unicorn;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表适配器 待收货，待付款，待发货，交易成功，取消交易
 */
public class OrderListAdapter extends ArrayAdapter<Order> implements View.OnClickListener {
    private ListView orderListView;
    private TextView orderStatusTv;
    private TextView orderTimeTv;
    /**
     * Product list of the row being bound; initOrderUiByOrder reassigns it for each row, and the
     * show-all handler reassigns it when a row is expanded.
     */
    private List<OrderProduct> orderProductList = new ArrayList<OrderProduct>();
    private List<OrderProduct> orderDatas;
    private Order order;
    private Button orderDeliverConfirmBtn;
    private Button orderDeliverLogisticBtn;
    private Button orderCallServiceBtn;
    private Button orderCancleBtn;
    private Button orderPayBtn;
    private Button orderPayCallServiceBtn;
    private RelativeLayout orderDeliverRl;//已发货父布局
    private RelativeLayout orderReceiveRl;//交易成功父布局
    private RelativeLayout orderNoPayRl;//未付款父布局
    private RelativeLayout orderIsPayRl;//已付款待发货父布局
    private RelativeLayout orderCancleRl;//取消交易
    private TextView orderTotalMoneyTv;
    private TextView orderProductAmountTv;
    private ListView orderProductListView;
    /**
     * Adapter built by initOrderUiByOrder for the row being bound; getView attaches it right after
     * that call, so the two must stay in that order.
     */
    private OrderProductAdapter orderProductAdapter;
    private RelativeLayout orderProductListRl;
    private RelativeLayout showAllProductRl;
    private Button orderCancleBuyAgainBtn;
    private boolean mIsViewIdle = true;
    private boolean isShowAll = false;
    private ImageLoader baseImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.common_icon_default_pic)
            .showImageForEmptyUri(R.drawable.common_icon_default_pic)
            .cacheInMemory(true).cacheOnDisc(true).build();//图片显示配置
    /**
     * Same list the ArrayAdapter was built with; getCount, getItem and every click handler index
     * into it by row position.
     */
    private List<Order> orderList = null;//订单列表
    private final Context orderContext;
    private int resourceId;
    private boolean flag;
    /**
     * Screen density read from preferences in the constructor, or 0 when none is stored; dialog
     * text heights scale by it.
     */
    private float density;
    /**
     * Status of the list this adapter serves, given by the caller; it is copied into the receive
     * and cancel broadcasts so the host can tell which list sent them.
     */
    private int orderStatus;//订单类型
    private Order currentOrder;
    private AdapterView.OnItemClickListener callbackEvent;

    /**
     * The context must be an Activity, because the customer-service and network callbacks cast it
     * to one to read its intent and to run work on the UI thread.
     */
    public OrderListAdapter(final Context context, int textViewResourceId,
                            List<Order> datas, ListView orderListView, int status) {
        super(context, textViewResourceId, datas);
        this.resourceId = textViewResourceId;
        this.orderList = datas;
        this.orderContext = context;
        this.orderListView = orderListView;
        this.orderStatus = status;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TalvalioApplication.getContext());
        // A density of 0 here means none was stored, and the dialogs then fall back to a fixed
        // height of 100 px.
        density = preferences.getFloat("density", 0.0f);
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Order getItem(int position) {
        // Positions at or past the end give null instead of throwing; getView checks for that null
        // before binding.
        return position < getCount() ? orderList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow the list order and are not tied to a
        // particular order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view; initView writes the found
        // views into the adapter's fields, which are then copied into the holder saved as the
        // row's tag.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(orderContext).inflate(
                    resourceId, null);
            initView(convertView);
            viewHolder.orderTimeTv = orderTimeTv;
            viewHolder.orderStatusTv = orderStatusTv;
            viewHolder.orderProductListView = orderProductListView;
            viewHolder.showAllProductRl = showAllProductRl;
            viewHolder.orderProductAmountTv = orderProductAmountTv;
            viewHolder.orderTotalMoneyTv = orderTotalMoneyTv;
            viewHolder.orderDeliverRl = orderDeliverRl;
            viewHolder.orderReceiveRl = orderReceiveRl;
            viewHolder.orderNoPayRl = orderNoPayRl;
            viewHolder.orderCancleRl = orderCancleRl;
            viewHolder.orderDeliverConfirmBtn = orderDeliverConfirmBtn;
            viewHolder.orderDeliverLogisticBtn = orderDeliverLogisticBtn;
            viewHolder.orderCallServiceBtn = orderCallServiceBtn;
            viewHolder.orderCancleBtn = orderCancleBtn;
            viewHolder.orderPayBtn = orderPayBtn;
            viewHolder.orderIsPayRl = orderIsPayRl;
            viewHolder.orderPayCallServiceBtn = orderPayCallServiceBtn;
            viewHolder.orderCancleBuyAgainBtn = orderCancleBuyAgainBtn;
            viewHolder.orderProductListView = orderProductListView;
            convertView.setTag(viewHolder);
        } else {
            // A recycled row keeps the holder made when it was inflated, so no findViewById runs
            // on later binds.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each bind stores the current position on every clickable view, so a recycled row's
        // buttons point to the order now shown rather than the one shown before.
        viewHolder.orderDeliverConfirmBtn.setTag(position);
        viewHolder.orderDeliverLogisticBtn.setTag(position);
        viewHolder.orderCallServiceBtn.setTag(position);
        viewHolder.orderCancleBtn.setTag(position);
        viewHolder.orderPayBtn.setTag(position);
        viewHolder.orderPayCallServiceBtn.setTag(position);
        viewHolder.orderCancleBuyAgainBtn.setTag(position);
        viewHolder.showAllProductRl.setTag(position);
        viewHolder.orderProductListView.setTag(position);

        // This final local is captured by the product-list item listener below; the order field
        // gets the same value and is overwritten on the next bind.
        final Order currentOrder = getItem(position);
        order = getItem(position);
        if (null != order) {
            // The UI must be set up before the adapter is attached on the next lines, because it
            // assigns the orderProductAdapter field that they attach.
            initOrderUiByOrder(order, viewHolder);
            initEvent(viewHolder);
            viewHolder.orderProductListView.setAdapter(orderProductAdapter);
            // A ListView nested in a list row is given an explicit height by ListViewUtil so that
            // all its items show.
            ListViewUtil.setListViewHeight(viewHolder.orderProductListView);
            // Tapping any product line opens the detail screen for the whole order, not for that
            // product.
            viewHolder.orderProductListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(orderContext, OrderDetailActivity.class);
                    intent.putExtra("orderId", currentOrder.getOrderId());
                    orderContext.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Fills the shared view fields from a newly inflated row; getView copies them into a holder
     * straight away, before another row can overwrite them.
     */
    public void initView(View convertView) {
        orderTimeTv = (TextView) convertView.findViewById(R.id.order_time);
        orderStatusTv = (TextView) convertView.findViewById(R.id.order_status);
        orderProductListView = (ListView) convertView.findViewById(R.id.order_product_list);
        showAllProductRl = (RelativeLayout) convertView.findViewById(R.id.show_all_product);
        orderProductAmountTv = (TextView) convertView.findViewById(R.id.order_product_num);
        orderTotalMoneyTv = (TextView) convertView.findViewById(R.id.order_total_money);
        orderDeliverRl = (RelativeLayout) convertView.findViewById(R.id.order_is_deliver);
        orderReceiveRl = (RelativeLayout) convertView.findViewById(R.id.order_is_recevier);
        orderNoPayRl = (RelativeLayout) convertView.findViewById(R.id.order_is_no_pay);
        orderIsPayRl = (RelativeLayout) convertView.findViewById(R.id.order_is_pay);
        orderCancleRl = (RelativeLayout) convertView.findViewById(R.id.order_is_cancle);
        orderDeliverConfirmBtn = (Button) convertView.findViewById(R.id.order_deliver_confrim);
        orderDeliverLogisticBtn = (Button) convertView.findViewById(R.id.order_deliver_logistic);
        orderCallServiceBtn = (Button) convertView.findViewById(R.id.order_call_service);
        orderCancleBtn = (Button) convertView.findViewById(R.id.order_cancle);
        orderPayBtn = (Button) convertView.findViewById(R.id.order_pay);
        orderPayCallServiceBtn = (Button) convertView.findViewById(R.id.order_pay_call_service);
        orderCancleBuyAgainBtn = (Button) convertView.findViewById(R.id.order_cancle_buy_again);

    }

    /**
     * Every action button uses this adapter as its listener, so a single onClick sorts the buttons
     * by view id.
     */
    public void initEvent(ViewHolder viewHolder) {
        viewHolder.orderDeliverConfirmBtn.setOnClickListener(this);//收货确认按钮
        viewHolder.orderDeliverLogisticBtn.setOnClickListener(this);//物流信息按钮
        viewHolder.orderCallServiceBtn.setOnClickListener(this);//联系客服按钮
        viewHolder.orderCancleBtn.setOnClickListener(this); //取消订单按钮
        viewHolder.orderPayBtn.setOnClickListener(this);//前往付款按钮
        viewHolder.orderPayCallServiceBtn.setOnClickListener(this);//联系客服未付款按钮
        viewHolder.orderCancleBuyAgainBtn.setOnClickListener(this);//再次购买按钮
        viewHolder.showAllProductRl.setOnClickListener(this);//查看全部商品

        final RelativeLayout showAllProductRl = viewHolder.showAllProductRl;
        // This listener replaces the adapter listener set a few lines up, so a tap on show-all
        // runs here. It hides the link and swaps the first three products for the order's whole
        // list; for example, 5 products go from 3 rows to 5.
        showAllProductRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag != null && tag instanceof Integer) {
                    int position = (int) tag;
                    Order order = orderList.get(position);
                    isShowAll = true;
                    showAllProductRl.setVisibility(View.GONE);
                    orderProductList = order.getOrderDetailList();
                    if (orderProductList != null) {

                        // A fresh adapter over the full list is attached to this row alone; the
                        // height is then measured again so the extra lines are not clipped.
                        OrderProductAdapter orderProductAdapter = new OrderProductAdapter(orderContext, R.layout.buy_order_product_item, orderProductList, viewHolder.orderProductListView);
                        viewHolder.orderProductListView.setAdapter(orderProductAdapter);
                        ListViewUtil.setListViewHeight(viewHolder.orderProductListView);
                    }
                }
            }
        });
    }

    public void initOrderUiByOrder(Order order, ViewHolder viewHolder) {
        if (order != null) {
            // Reads the full product list first; it is trimmed further down when it has more than
            // three entries.
            orderProductList = order.getOrderDetailList();
            viewHolder.orderTimeTv.setText(order.getOrderTime() + "");
            String statusDesc = "";
            int status = order.getStatus();
            // All five status panels are hidden first, so a reused row cannot keep the previous
            // order's panel; a status outside 0–8's handled values leaves every panel hidden and
            // the label empty.
            resetStatusUI(viewHolder);
            if (status == 0) {
                statusDesc = "未付款";
                viewHolder.orderNoPayRl.setVisibility(View.VISIBLE);
            } else if (status == 1 || status == 7) {
                statusDesc = "已支付，待发货";
                viewHolder.orderIsPayRl.setVisibility(View.VISIBLE);
            } else if (status == 2 || status == 6 || status == 8) {
                statusDesc = "已发货";
                viewHolder.orderDeliverRl.setVisibility(View.VISIBLE);
            } else if (status == 3) {
                statusDesc = "交易成功";
                viewHolder.orderReceiveRl.setVisibility(View.VISIBLE);
            } else if (status == 4) {
                statusDesc = "已取消";
                viewHolder.orderCancleRl.setVisibility(View.VISIBLE);
            }
            viewHolder.orderStatusTv.setText(statusDesc);
            // Points orders show both parts of the price; for example, total 99 with 200 points
            // reads "￥99+200积分", and with 0 points it reads "￥99".
            if (order.getUseScore() > 0) {
                viewHolder.orderTotalMoneyTv.setText("￥" + order.getTotalMoney() + "+" + order.getUseScore() + "积分");
            } else {
                viewHolder.orderTotalMoneyTv.setText("￥" + order.getTotalMoney());
            }
            viewHolder.orderProductAmountTv.setText("共" + order.getAmount() + "件");

            // More than three products shows the first three and the show-all link; for example, 5
            // products give 3 lines plus the link, while 3 or fewer show them all and hide the
            // link.
            if (orderProductList != null && orderProductList.size() > 3) {
                viewHolder.showAllProductRl.setVisibility(View.VISIBLE);
                // subList gives a view over the first three entries.
                orderProductList = orderProductList.subList(0, 3);
                orderProductAdapter = new OrderProductAdapter(orderContext,
                        R.layout.buy_order_product_item, orderProductList, viewHolder.orderProductListView);
            } else if (orderProductList != null && orderProductList.size() <= 3) {
                viewHolder.showAllProductRl.setVisibility(View.GONE);
                orderProductAdapter = new OrderProductAdapter(orderContext,
                        R.layout.buy_order_product_item, orderProductList, viewHolder.orderProductListView);
            }
        }
    }


    /**
     * Hides every status panel so that exactly one, or none, is made visible by the status check
     * that follows.
     */
    public void resetStatusUI(ViewHolder viewHolder) {
        viewHolder.orderDeliverRl.setVisibility(View.GONE);
        viewHolder.orderReceiveRl.setVisibility(View.GONE);
        viewHolder.orderNoPayRl.setVisibility(View.GONE);
        viewHolder.orderIsPayRl.setVisibility(View.GONE);
        viewHolder.orderCancleRl.setVisibility(View.GONE);
    }


    /**
     * Holds a row's views, found once at inflation and reused on every later bind of that row.
     */
    class ViewHolder {
        private TextView orderTimeTv;
        private TextView orderStatusTv;
        private RelativeLayout showAllProductRl;
        private TextView orderProductAmountTv;
        private TextView orderTotalMoneyTv;
        private RelativeLayout orderDeliverRl;//已发货父布局
        private RelativeLayout orderReceiveRl;//交易成功父布局
        private RelativeLayout orderNoPayRl;//未付款父布局
        private RelativeLayout orderCancleRl;//已取消
        private Button orderDeliverConfirmBtn;
        private Button orderDeliverLogisticBtn;
        private Button orderCallServiceBtn;
        private Button orderCancleBtn;
        private Button orderPayBtn;
        private ListView orderProductListView;
        private RelativeLayout orderIsPayRl;//已付款待发货
        private Button orderPayCallServiceBtn;
        private Button orderCancleBuyAgainBtn;
    }

    /**
     * Stores a listener for the caller.
     */
    public void setCallbackEvent(AdapterView.OnItemClickListener callbackEvent) {
        this.callbackEvent = callbackEvent;
    }

    @Override
    public void onClick(View v) {

        // The tag is the row position set in getView; each case below checks it is an Integer
        // before indexing orderList.
        Object tag = v.getTag();
        LinearLayout.LayoutParams params = null;
        switch (v.getId()) {
            case R.id.order_deliver_confrim:
                if (tag != null && tag instanceof Integer) {
                    final int position = (int) tag;
                    final Order order = orderList.get(position);
                    AlertDialog.Builder builder = new AlertDialog.Builder(orderContext);
                    LinearLayout bgLl = new LinearLayout(orderContext);//按钮弹出后的背景布局
                    TextView textView = new TextView(orderContext);//按钮弹出后的提示信息
                    int height = 0;
                    // Dialog text height scales with density; for example, density 2.0 gives 140
                    // px, and an unknown density of 0 gives 100 px.
                    if (density > 0) {
                        height = (int) (70 * density);
                    } else {
                        height = 100;
                    }
                    textView.setHeight(height);
                    textView.setText("您确定收货吗");
                    textView.setTextSize(18);
                    ColorStateList colorStateList = orderContext.getResources().getColorStateList(R.color.darkGolden);
                    if (colorStateList != null) {
                        textView.setTextColor(colorStateList);
                    }
                    textView.setGravity(Gravity.CENTER);
                    params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    bgLl.addView(textView, params);
                    builder.setView(bgLl);
                    bgLl.setGravity(Gravity.CENTER);
                    // Only the confirm button sends the receive request; the cancel button just
                    // closes the dialog.
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String orderId = order.getOrderId();
                            orderReceiveById(orderId, position);
                        }

                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                break;
            case R.id.order_deliver_logistic:
                if (tag != null && tag instanceof Integer) {
                    int position = (int) tag;
                    Order order = orderList.get(position);
                    int status = order.getStatus();
                    // Passes the order's status, carrier, tracking number and id, and marks the
                    // order list as the origin for the logistics screen.
                    Intent intent = new Intent(orderContext, LogisticInfoActivity.class);
                    intent.putExtra("status", status);
                    intent.putExtra("expressLogistics", order.getExpressLogistics());
                    intent.putExtra("expressNumber", order.getExpressNumber());
                    intent.putExtra("orderId", order.getOrderId());
                    intent.putExtra("from", "orderList");
                    orderContext.startActivity(intent);
                }
                break;
            case R.id.order_call_service:
                if (tag != null && tag instanceof Integer) {
                    //启动客服页面
                    final int position = (int) tag;
                    final Order order = orderList.get(position);
                    String ttString = "每日美妆--客服";
                    String label = "订单咨询";
                    String urlString = "com.galroria.app.fragment.OrderListAdapter.java";
                    String custom = "custom information string";
                    // The consult source carries a product card built from the order's item count,
                    // total and id, which the Unicorn service screen shows with the chat.
                    ConsultSource source = new ConsultSource(urlString, label, custom);
                    ProductDetail qiyuProductDetail = new ProductDetail.Builder().setTitle("订单咨询")
                            .setDesc("商品数量" + order.getAmount())
                            .setNote("金额" + order.getTotalMoney())
                            .setUrl("http://www.store.example:8888/kf/order?orderId=" + order.getOrderId())
                            .setShow(1).create();
                    source.productDetail = qiyuProductDetail;
                    Unicorn.openServiceActivity(TalvalioApplication.getContext(), ttString, source);
                    // If the host activity was started from a Unicorn notification, the service
                    // screen is opened again with the activity context, and then the activity's
                    // intent is replaced with a blank one so the extra cannot trigger this twice.
                    Intent originIntent = ((Activity) orderContext).getIntent();
                    if (originIntent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")) {
                        Unicorn.openServiceActivity(orderContext, ttString, source);
                        ((Activity) orderContext).setIntent(new Intent());
                    }
                }
                break;
            case R.id.order_cancle:
                if (tag != null && tag instanceof Integer) {
                    final int position = (int) tag;
                    final Order order = orderList.get(position);
                    AlertDialog.Builder builder = new AlertDialog.Builder(orderContext);
                    LinearLayout bgLl = new LinearLayout(orderContext);//按钮弹出后的背景布局
                    TextView textView = new TextView(orderContext);//按钮弹出后的提示信息
                    int height = 0;
                    if (density > 0) {
                        height = (int) (70 * density);
                    } else {
                        height = 100;
                    }
                    textView.setHeight(height);
                    textView.setText("您确定取消此订单吗");
                    textView.setTextSize(18);
                    ColorStateList colorStateList = orderContext.getResources().getColorStateList(R.color.red);
                    if (colorStateList != null) {
                        textView.setTextColor(colorStateList);
                    }
                    textView.setGravity(Gravity.CENTER);
                    params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    bgLl.addView(textView, params);
                    builder.setView(bgLl);
                    bgLl.setGravity(Gravity.CENTER);
                    // Only the confirm button sends the cancel request; the negative button closes
                    // the dialog without changes.
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String orderId = order.getOrderId();
                            cancleOrderById(orderId, position);
                        }

                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                break;
            case R.id.order_pay:
                if (tag != null && tag instanceof Integer) {
                    int position = (int) tag;
                    Order order = orderList.get(position);
                    Intent intent = new Intent(orderContext, OrderPayActivity.class);
                    // An order that used points opens the pay screen marked as an exchange, so it
                    // can take that path; other orders send only the id.
                    if (order.getUseScore() > 0) {
                        intent.putExtra("from", "exchangeProduct");
                    }
                    intent.putExtra("orderId", order.getOrderId());
                    orderContext.startActivity(intent);
                }
                break;
            case R.id.order_pay_call_service:
                if (tag != null && tag instanceof Integer) {
                    //启动客服页面
                    final int position = (int) tag;
                    final Order order = orderList.get(position);
                    String ttString = "每日美妆--客服";
                    String label = "订单咨询";
                    String urlString = "com.galroria.app.fragment.OrderListAdapter.java";
                    String custom = "custom information string";
                    ConsultSource source = new ConsultSource(urlString, label, custom);
                    ProductDetail qiyuProductDetail = new ProductDetail.Builder().setTitle("订单咨询")
                            .setDesc("商品数量" + order.getAmount())
                            .setNote("金额" + order.getTotalMoney())
                            .setUrl("http://www.store.example:8888/kf/order?orderId=" + order.getOrderId())
                            .setShow(1).create();
                    source.productDetail = qiyuProductDetail;
                    Unicorn.openServiceActivity(TalvalioApplication.getContext(), ttString, source);
                    Intent originIntent = ((Activity) orderContext).getIntent();
                    if (originIntent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")) {
                        Unicorn.openServiceActivity(orderContext, ttString, source);
                        ((Activity) orderContext).setIntent(new Intent());
                    }
                }
                break;
            case R.id.order_cancle_buy_again:
                if (tag != null && tag instanceof Integer) {
                    int position = (int) tag;
                    Order order = orderList.get(position);
                }
                break;
        }
    }

    /**
     * Sends the receive confirmation for one order; with no cached member id nothing is sent. On
     * success the host learns of it through a broadcast rather than a change made here.
     */
    public void orderReceiveById(String orderId, final int position) {
        String vipId = VipInfoCache.getVipId();
        if (vipId == null || "".equals(vipId)) {

        } else {
            // The member id goes in the path and the order id goes in the JSON body as OrderId.
            String address = URLData.getApiBase() + "v1/api/order/checkin/" + vipId;
            final JSONObject receiveOrderJson = new JSONObject();
            try {
                receiveOrderJson.put("OrderId", orderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtils.sendPostAuthHttpRequest(address, receiveOrderJson.toString(), new HttpCallbackListener() {
                @Override
                public void onFinish(String response) {
                    boolean result = parseReceiveOrderResponse(response);
                    if (result) {
                        ((Activity) orderContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent recevierIntent = new Intent("ORDER_RECEIVER_CONFRIM");
                                recevierIntent.putExtra("position", position);
                                recevierIntent.putExtra("orderStatus", orderStatus);
                                orderContext.sendBroadcast(recevierIntent);
                            }
                        });
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    /**
     * Success means a non-empty body whose status field is 0; an empty or null body, or any other
     * status, gives false.
     */
    public boolean parseReceiveOrderResponse(String response) {
        boolean result = true;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("status");
                if (status != 0) {
                    result = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Same flow as orderReceiveById but aimed at the cancel endpoint; on success it logs an
     * analytics event and then broadcasts ORDER_CNACEL.
     */
    public void cancleOrderById(String orderId, final int position) {
        String vipId = VipInfoCache.getVipId();
        if (vipId == null || "".equals(vipId)) {

        } else {
            String address = URLData.getApiBase() + "v1/api/order/cancel/" + vipId;
            JSONObject cancleOrderJson = new JSONObject();
            try {
                cancleOrderJson.put("OrderId", orderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtils.sendPostAuthHttpRequest(address, cancleOrderJson.toString(), new HttpCallbackListener() {
                @Override
                public void onFinish(String response) {
                    boolean result = parseCancleOrderResponse(response);
                    if (result) {
                        ((Activity) orderContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //统计代码
                                ZhugeSDK.getInstance().track(getContext(), "取消订单", getZhugeDataByPosition(position));

                                Intent recevierIntent = new Intent("ORDER_CNACEL");
                                recevierIntent.putExtra("position", position);
                                recevierIntent.putExtra("orderStatus", orderStatus);
                                orderContext.sendBroadcast(recevierIntent);
                            }
                        });
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    /**
     * Same rule as parseReceiveOrderResponse: true only for a non-empty body with status 0.
     */
    public boolean parseCancleOrderResponse(String response) {
        boolean result = true;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("status");
                if (status != 0) {
                    result = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Builds the analytics properties for the order at position, or returns null when the list is
     * null or the position is past its end.
     */
    private JSONObject getZhugeDataByPosition(int position) {
        try {
            if (orderList != null && orderList.size() > position) {
                Order order = orderList.get(position);
                JSONObject orderJsonObject = new JSONObject();
                // The total is parsed from the order's money value, then sorted into 50-wide bands
                // with the lower bound included; for example, 120.5 falls in "100~150", 200 falls
                // in "200以上", and 49.9 falls in "50以下".
                double orderMoney = Double.valueOf(order.getTotalMoney());
                if (orderMoney < 50) {
                    orderJsonObject.put("订单区间", "50以下");
                } else if (50 <= orderMoney && orderMoney < 100) {
                    orderJsonObject.put("订单区间", "50~100");
                } else if (100 <= orderMoney && orderMoney < 150) {
                    orderJsonObject.put("订单区间", "100~150");
                } else if (150 <= orderMoney && orderMoney < 200) {
                    orderJsonObject.put("订单区间", "150~200");
                } else {
                    orderJsonObject.put("订单区间", "200以上");
                }
                orderJsonObject.put("订单编号", order.getOrderId());
                orderJsonObject.put("订单金额", order.getTotalMoney());
                String isUser = "否";
                // The coupon flag is "是" only when getUseTicket returns exactly 1, and "否" for any
                // other value.
                if (order.getUseTicket() == 1) {
                    isUser = "是";
                }
                orderJsonObject.put("使用优惠券", isUser);
                return orderJsonObject;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
