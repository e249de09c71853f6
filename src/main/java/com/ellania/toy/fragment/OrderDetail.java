/*
 * Shows the details of one rental order fetched from the server: status, contact and address, rent
 * period, money breakdown, deposit and refund rows, the toy list, and a pair of bottom buttons
 * that depends on the status. initView inflates and wires the layout, then initData reads the
 * order id from the arguments. When the network is up, initOrder requests the order and fills
 * every view from the parsed Order in its success callback. The loaded order stays in a field that
 * click handlers, dialogs, the bottom buttons and the nested suite adapter all read later, so they
 * rely on a load having completed. Cancelling an order, confirming a deposit and returning from
 * another screen all reload through initOrder, and onDestroyView cancels outstanding requests.
 */
package com.ellania.toy.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.activity.MainActivity;
import com.ellania.toy.adapter.OrderDeliverDateAdapter;
import com.ellania.toy.adapter.OrderToyListAdapter;
import com.ellania.toy.customview.FullyLinearLayoutManager;
import com.ellania.toy.customview.OrderDesDialog;
import com.ellania.toy.enumHome.OrderStatus;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.helper.OpenChatHelper;
import com.ellania.toy.helper.TimeHelper;
import com.ellania.toy.helper.ToyListHelp;
import com.ellania.toy.holder.OrderToyListHolder;
import com.ellania.toy.model.DialogDataBean;
import com.ellania.toy.model.Order;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.TimeInfo;
import com.ellania.toy.model.Toy;
import com.ellania.toy.netapi.OrderApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DataHandleUtil;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 订单详情页
 */
public class OrderDetail extends BaseFragment implements ReusingActivity.onBackPressedCallback,
        View.OnClickListener {

    /**
     * Order id read from the fragment arguments under "orderId"; every detail request made by
     * initOrder uses it.
     */
    private String mOrderId;
    private ToyListHelp help;
    /**
     * Parsed order from the latest successful detail request. It stays null until then, and each
     * reload replaces it. Click handlers, dialogs and adapters read it directly, so they rely on a
     * load having completed.
     */
    private Order order;
    /**
     * Vertical scroll offset captured in onPause and restored in onResume, together with mScrollX.
     */
    private int mScrollY;
    private int mHeight;
    private int mScrollX;
    private View parent;
    /**
     * Caller code read from the "from" argument. onBackPressed maps 1912, 1919 and 1920 to the
     * origin labels order_list, push and message_center sent with the return event; other values
     * send no event.
     */
    private int from;
    private ScrollView mScrollView;
    private LinearLayout contentView;
    private View loadingView;
    /**
     * True when otherMoney is positive. The expand and collapse animations show or hide the detail
     * layout only in that case, and initOrder hides both the row and its detail layout when it is
     * false.
     */
    private boolean hasOtherMoney;
    private View otherMoneyJiantou;
    private LinearLayout otherMoneyDetailLayout;
    private boolean isClose = true;
    /**
     * Number of visible sub-rows inside the other-money detail layout. It starts at 4 and drops by
     * one for each of the four sub-amounts that is not positive; initOrder multiplies it by one
     * row's height to get otherLayoutHeight.
     */
    private int count;
    /**
     * Full expanded height of the other-money detail layout in pixels. It is computed at the end
     * of a successful load and used as the height target of both animations.
     */
    private int otherLayoutHeight;
    private LinearLayout totalReturnAddressLayout;
    private TextView totalReturnAddress;
    /**
     * Set while an expand or collapse animation runs and cleared in that animation's end listener,
     * so the toggle in onClick ignores taps until the current animation finishes.
     */
    private boolean isBusy;
    private boolean hasMeasured;
    /**
     * Timestamp of the pickup date chosen in the date list, stored alongside its label recycleDate
     * by the list's item click.
     */
    private long recycleDateMillis;
    /**
     * Label of the chosen pickup date. It stays null until a date is tapped, and the confirm
     * handler refuses to send while it is empty.
     */
    private String recycleDate;
    private View chooseTimeLayout;
    /**
     * Created lazily on the first load and reused by every later request, so onDestroyView can
     * cancel all of them through one object.
     */
    private OrderApi orderApi;
    /**
     * Enum form of order.status, set on each successful load. showBottomButton switches on it, and
     * a null lookup closes the page.
     */
    private OrderStatus orderStatus;
    /**
     * Enum form of order.rentPeriodType; it chooses the rent-period string, and a null lookup also
     * closes the page.
     */
    private RentUnitType rentUnitType;
    private View withoutWifiLayout;
    private ImageView toy_list_image_1;
    private ImageView toy_list_image_2;
    private ImageView toy_list_image_3;
    private LinearLayout go_showList;
    private TextView warehouse;
    private TextView showListNum;
    /**
     * True while the pickup-time chooser is visible. onBackPressed then hides the chooser instead
     * of leaving the page, and a successful time booking clears it.
     */
    private boolean isRecycleTimeShowing;

    /**
     * Main-thread handler whose only message, what 1000, hides the loading view. initData posts
     * that message with a 5000 ms delay in its offline branch. If the view field is still null,
     * the view is looked up again from parent first.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                if (loadingView == null) {
                    loadingView = parent.findViewById(R.id.loading_view);
                }
                loadingView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Inflates the layout, caches the views that later steps write to, and starts in a loading
     * state with the content hidden until the order arrives. initData must run after these
     * lookups, because both its offline branch and the request callbacks use withoutWifiLayout and
     * loadingView. Tapping the no-network layout calls initData again, so that layout also acts as
     * a retry button.
     */
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.order_detail, container, false);
        contentView = (LinearLayout) parent.findViewById(R.id.content_view);
        withoutWifiLayout = parent.findViewById(R.id.without_wifi_layout);
        toy_list_image_1 = (ImageView) parent.findViewById(R.id.toy_list_image_1);
        toy_list_image_2 = (ImageView) parent.findViewById(R.id.toy_list_image_2);
        toy_list_image_3 = (ImageView) parent.findViewById(R.id.toy_list_image_3);
        go_showList = (LinearLayout) parent.findViewById(R.id.go_showList);
        warehouse = (TextView) parent.findViewById(R.id.warehouse);
        showListNum = (TextView) parent.findViewById(R.id.showListNum);
        loadingView = parent.findViewById(R.id.loading_view);
        withoutWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        help = new ToyListHelp(getActivity());
        otherMoneyDetailLayout = (LinearLayout) parent.findViewById(R.id.other_money_detail_layout);
        otherMoneyJiantou = parent.findViewById(R.id.other_money_jiantou);
        totalReturnAddressLayout = (LinearLayout) parent.findViewById(R.id.total_return_address_layout);
        totalReturnAddress = (TextView) parent.findViewById(R.id.total_return_address);
        initData();
        // Routes taps on these child views to onClick below. The other-money toggle also needs the
        // is_close tag, which is first written when the collapse started in initOrder ends.
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.other_money_layout,
                R.id.total_refund_layout, R.id.other_money_des, R.id.rent_reuse_name, R.id.go_showList,
                R.id.deposit_reuse_name, R.id.withdraw}, this);
        return parent;
    }

    /**
     * Reads the order id and caller code from the arguments and then chooses between the offline
     * state and a network request. Without arguments there is no order to show, so the page
     * closes. Offline, it shows a toast and the retry layout, hides the spinner and posts message
     * 1000 to the handler after 5000 ms. Online, it hides the retry layout and starts initOrder.
     */
    private void initData() {
        if (getArguments() != null) {
            mOrderId = getArguments().getString("orderId");
            from = getArguments().getInt("from");
            if (!SystemUtil.isNetworkAvailable()) {
                ToastUtil.toast(mContext, R.string.no_network);
                withoutWifiLayout.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(1000, 5000);
                loadingView.setVisibility(View.GONE);
            } else {
                withoutWifiLayout.setVisibility(View.GONE);
                initOrder();
            }
        } else {
            finish();
        }
    }

    /**
     * Handles taps on the amount-explanation labels, the other-money toggle, the withdraw entry
     * and the toy-list share row. isFastDoubleClick filters out repeated taps before anything
     * runs. Every case except a toggle tap during a running animation ends by passing the view on
     * to the superclass onClick.
     */
    @Override
    public void onClick(View v) {
        if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.left:
                    onBackPressed();
                    break;
                case R.id.other_money_des:
                    // Builds the other-money explanation dialog with one entry for each component
                    // that has a non-empty message; components without a message are left out. For
                    // an order with only a service-fee message, the dialog lists a single entry
                    // titled with the formatted serviceFee.
                    final DialogDataBean.DialogData dialogData = new DialogDataBean().new DialogData();
                    DialogDataBean dialogDataBean = new DialogDataBean();
                    dialogDataBean.setTitle("其他金额说明");
                    ArrayList<DialogDataBean.DialogData> dialogDatas = new ArrayList<>();
                    if (!TextUtils.isEmpty(order.rentMakeupMsg)) {
                        dialogDatas.add(dialogData.setDataTitle("已补租金:" + ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(order.rentMakeup))).setDateDes(order.rentMakeupMsg));
                    }
                    if (!TextUtils.isEmpty(order.couponMoneyMsg)) {
                        dialogDatas.add((new DialogDataBean()).new DialogData().setDataTitle("已补优惠:" + ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(order.rentDisMakeup))).setDateDes(order.couponMoneyMsg));
                    }
                    if (!TextUtils.isEmpty(order.deliveryMakeupMsg)) {
                        dialogDatas.add((new DialogDataBean()).new DialogData().setDataTitle("已补运费:" + ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(order.deliveryDisMakeup))).setDateDes(order.deliveryMakeupMsg));
                    }
                    if (!TextUtils.isEmpty(order.serviceFeeMsg)) {
                        dialogDatas.add((new DialogDataBean()).new DialogData().setDataTitle("服务费:" + ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(order.serviceFee))).setDateDes(order.serviceFeeMsg));
                    }

                    dialogDataBean.setDataList(dialogDatas);
                    DialogDataBean finalDialogDataBean3 = dialogDataBean;

                    // The positive-button listener has an empty body, so pressing it does no extra
                    // work in this class.
                    new OrderDesDialog.Builder(mContext)
                            .setDialogDataBean(finalDialogDataBean3).setPositiveButton(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().showDialog();
                    break;
                case R.id.rent_reuse_name:
                    // Same dialog pattern with at most one entry: the refundable rent carried over
                    // from the original order, added only when rentReuseMsg is non-empty.
                    // Otherwise the dialog gets an empty list.
                    final DialogDataBean.DialogData dialogData1 = new DialogDataBean().new DialogData();
                    DialogDataBean dialogDataBean1 = new DialogDataBean();
                    dialogDataBean1.setTitle("原订单应退租金说明");
                    ArrayList<DialogDataBean.DialogData> dialogDatas1 = new ArrayList<>();
                    if (!TextUtils.isEmpty(order.rentReuseMsg)) {
                        dialogDatas1.add(dialogData1.setDataTitle("原订单应退租金:" + ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(order.rentReuse))).setDateDes(order.rentReuseMsg));
                    }

                    dialogDataBean1.setDataList(dialogDatas1);
                    DialogDataBean finalDialogDataBean2 = dialogDataBean1;

                    new OrderDesDialog.Builder(mContext)
                            .setDialogDataBean(finalDialogDataBean2).setPositiveButton(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().showDialog();
                    break;
                case R.id.deposit_reuse_name:
                    // Same pattern for the deposit transferred from the original order, keyed on
                    // depositReuseMsg and showing the formatted depositReuse.
                    final DialogDataBean.DialogData dialogData22 = new DialogDataBean().new DialogData();
                    DialogDataBean dialogDataBean22 = new DialogDataBean();
                    dialogDataBean22.setTitle("原订单转移押金说明");
                    ArrayList<DialogDataBean.DialogData> dialogDatas22 = new ArrayList<>();
                    if (!TextUtils.isEmpty(order.depositReuseMsg)) {
                        dialogDatas22.add(dialogData22.setDataTitle("原订单转移押金:" + ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(order.depositReuse))).setDateDes(order.depositReuseMsg));
                    }

                    dialogDataBean22.setDataList(dialogDatas22);
                    DialogDataBean finalDialogDataBean23 = dialogDataBean22;

                    new OrderDesDialog.Builder(mContext)
                            .setDialogDataBean(finalDialogDataBean23).setPositiveButton(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().showDialog();
                    break;
                case R.id.other_money_layout:
                    // While isBusy is set, the tap returns at once and also skips super.onClick.
                    // Otherwise the is_close tag, written at the end of each animation, picks the
                    // direction: true expands the layout to otherLayoutHeight, false collapses it.
                    if (!isBusy) {
                        if ((Boolean) otherMoneyDetailLayout.getTag(R.id.is_close)) {
                            L.i("showother");
                            showOtherMoneyDetailLayout(otherMoneyDetailLayout, otherMoneyJiantou, otherLayoutHeight);
                        } else {
                            L.i("hidden other");
                            hideOtherMoneyDetailLayout(otherMoneyDetailLayout, otherMoneyJiantou, otherLayoutHeight);
                        }
                    } else {
                        return;
                    }
                    break;
                case R.id.withdraw:

                    // Opens the Deposit screen with no arguments and then records the withdraw tap
                    // event.
                    startActivity(ReusingActivityHelper.builder(this)
                            .setFragment(Deposit.class, null).build());
                    Analytics.onEvent(mContext, "order_dtl_click_wirhdraw");

                    break;
                case R.id.go_showList:
                    // Passes the tapped view and the loaded order to the list helper's share flow.
                    help.invite3Share(v, order);
                    break;
            }
            super.onClick(v);
        }
    }

    /**
     * Requests the order detail and, on success, fills every section of the page from the parsed
     * Order. It then sets up the bottom buttons and the pickup-date chooser and reveals the
     * content. It is the single refresh path: initData, the cancel and deposit confirmations and
     * onActivityResult all call it again, so the same views are written again on each load. Errors
     * and failed responses keep the content visible behind the retry layout.
     */
    private void initOrder() {
        if (orderApi == null) {
            orderApi = new OrderApi();
        }
        orderApi.detail(mOrderId, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                // Parses the JSON payload into the order field, replacing any earlier load. The
                // two enum lookups below depend on its rentPeriodType and status.
                order = GsonHelper.fromJson(data.data, Order.class);
                rentUnitType = RentUnitType.getRentUnitType(order.rentPeriodType);
                orderStatus = OrderStatus.getOrderStatus(order.status);

                // A rent unit or status outside the known enums cannot be shown, so the page shows
                // an error toast and closes instead of filling any views.
                if (rentUnitType == null || orderStatus == null) {// 订单类型异常
                    ToastUtil.toast(OrderDetail.this, ResUtil.getString(R.string.order_error));
                    finish();
                } else {
                    // Hides the spinner and the retry layout before filling the views, so a reload
                    // after an error returns to the normal state.
                    loadingView.setVisibility(View.GONE);
                    withoutWifiLayout.setVisibility(View.GONE);

                    ViewUtil.setTextView(parent, R.id.order_status,
                            OrderStatus.getType(order.status));
                    ViewUtil.setTextView(parent, R.id.order_id, String.valueOf(order.orderId));
                    ViewUtil.setTextView(parent, R.id.create_time, TimeHelper.formatTime(order.createTime, "yyyy-MM-dd HH:mm"));

                    ViewUtil.setTextView(parent, R.id.name, order.userName);
                    ViewUtil.setTextView(parent, R.id.phone, order.phone);
                    ViewUtil.setTextView(parent, R.id.address, order.address);
                    ViewUtil.setTextView(parent, R.id.deliver_time, R.string.deliver_timed);
                    // Picks the period string that matches the unit and fills it with rentPeriod.
                    // For example, a MONTH order with rentPeriod 3 uses rent_period_month
                    // formatted with 3.
                    switch (rentUnitType) {
                        case WEEK:
                            ViewUtil.setTextView(parent, R.id.rent_time, ResUtil.getString(R.string.rent_period_week, order.rentPeriod));
                            break;
                        case MONTH:
                            ViewUtil.setTextView(parent, R.id.rent_time, ResUtil.getString(R.string.rent_period_month, order.rentPeriod));
                            break;
                        case YEAR:
                            ViewUtil.setTextView(parent, R.id.rent_time, ResUtil.getString(R.string.rent_period_year, order.rentPeriod));
                            break;
                        case DAY:
                            ViewUtil.setTextView(parent, R.id.rent_time, ResUtil.getString(R.string.rent_period_day, order.rentPeriod));
                            break;
                    }
                    ViewUtil.showView(parent.findViewById(R.id.rent_pick_time), false);
                    // Formats returnTime with the weekday and a pickup suffix. After a successful
                    // time booking, the confirm handler in initRecycleTime replaces this text with
                    // the chosen date label.
                    ViewUtil.setTextView(parent, R.id.rent_pick_time, (TimeHelper.formatTime(order.returnTime, "yyyy/MM/dd(E)取货")));
                    // Only one coupon row is shown. A non-zero depositDiscount wins over
                    // rentDiscount, and when both are zero the row is hidden.
                    if (order.depositDiscount != 0) {
                        ViewUtil.showView(parent.findViewById(R.id.coupon_layout), false);
                        ViewUtil.setTextView(parent, R.id.coupon_name, ResUtil.getString(R.string.deposit_coupon));
                        ViewUtil.setTextView(parent, R.id.coupon, ResUtil.getString(R.string.discount_price_input, NumberConvertUtils.formatDouble(order.depositDiscount)));
                    } else if (order.rentDiscount != 0) {
                        ViewUtil.showView(parent.findViewById(R.id.coupon_layout), false);
                        ViewUtil.setTextView(parent, R.id.coupon_name, ResUtil.getString(R.string.rentMoney_coupon));
                        Log.e("coupon", order.rentDiscount + "");
                        ViewUtil.setTextView(parent, R.id.coupon, ResUtil.getString(R.string.discount_price_input, NumberConvertUtils.formatDouble(order.rentDiscount)));
                    } else {
                        ViewUtil.goneView(parent.findViewById(R.id.coupon_layout));
                    }
                    ViewUtil.setTextView(parent, R.id.total_rent_price, ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(order.totalRent)));
                    // A zero or negative delivery charge is shown in the grey hint color; a
                    // positive one uses the dark font color.
                    if (order.deliveryMoney <= 0) {
                        ViewUtil.setTextViewTextColor(parent, R.id.deliveryMoney, ResUtil.getColor(R.color.hint_gray_2));
                    } else {
                        ViewUtil.setTextViewTextColor(parent, R.id.deliveryMoney, ResUtil.getColor(R.color.font_dark));
                    }

                    // For courier returns, the return-address block appears only while the status
                    // is APPROACH_DDL, and canChange then chooses which of the two return hint
                    // views is visible. Other statuses hide the block, and other delivery methods
                    // leave it untouched.
                    if (order.deliveryMethod == 2) {// 快递退
                        switch (OrderStatus.getOrderStatus(order.status)) {
                            case APPROACH_DDL:
                                ViewUtil.showView(totalReturnAddressLayout, false);
                                totalReturnAddress.setText(order.sendBackInfo.consignee_address);
                                if (order.canChange) {
                                    ViewUtil.showView(parent.findViewById(R.id.address_return_top));
                                    ViewUtil.goneView(parent.findViewById(R.id.address_return_dow));
                                } else {
                                    ViewUtil.goneView(parent.findViewById(R.id.address_return_top));
                                    ViewUtil.showView(parent.findViewById(R.id.address_return_dow));
                                }
                                break;
                            default:
                                ViewUtil.goneView(totalReturnAddressLayout, false);
                                break;
                        }
                    }
                    // Shows the delivery charge after its discount, floored at zero. deliveryMoney
                    // 10 with deliveryDiscount 4 shows 6, while 10 with 15 gives -5 and shows 0.
                    long deliveryDiscount = order.deliveryMoney - order.deliveryDiscount;
                    ViewUtil.setTextView(parent, R.id.deliveryMoney, ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(deliveryDiscount < 0 ? 0 : order.deliveryMoney - order.deliveryDiscount)));

                    SimpleDateFormat sdf = new SimpleDateFormat("（预计MM月dd日前可返还）", Locale.CHINA);
                    // The money rows from here on are filled only for a positive amount; otherwise
                    // their layout is hidden.
                    if (order.rentReuse > 0) {
                        ViewUtil.setTextView(parent, R.id.rent_reuse_money, ResUtil.getString(R.string.discount_price_input, NumberConvertUtils.formatDouble(order.rentReuse)));
                    } else {
                        ViewUtil.goneView(parent.findViewById(R.id.rent_reuse_layout));
                    }
                    if (order.otherMoney > 0) {
                        ViewUtil.setTextView(parent, R.id.other_money, ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(order.otherMoney)));
                        hasOtherMoney = true;
                    } else {
                        hasOtherMoney = false;
                        ViewUtil.goneView(parent.findViewById(R.id.other_money_layout));
                        ViewUtil.goneView(otherMoneyDetailLayout);
                    }
                    // count starts at the four possible sub-rows of the other-money detail and
                    // loses one for each sub-row hidden below. For example, when only rentMakeup
                    // and serviceFee are positive, count ends at 2.
                    count = 4;
                    if (order.rentMakeup > 0) {
                        ViewUtil.setTextView(parent, R.id.rent_makeup_money, ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(order.rentMakeup)));
                    } else {
                        count--;
                        ViewUtil.goneView(parent.findViewById(R.id.rent_makeup_layout));
                    }
                    if (order.deliveryDisMakeup > 0) {
                        ViewUtil.setTextView(parent, R.id.delivery_dis_makeup_money, ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(order.deliveryDisMakeup)));
                    } else {
                        count--;
                        ViewUtil.goneView(parent.findViewById(R.id.delivery_dis_makeup_layout));
                    }
                    if (order.rentDisMakeup > 0) {
                        ViewUtil.setTextView(parent, R.id.rent_dis_makeup_money, ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(order.rentDisMakeup)));
                    } else {
                        count--;
                        ViewUtil.goneView(parent.findViewById(R.id.rent_dis_makeup_layout));
                    }
                    if (order.serviceFee > 0) {
                        ViewUtil.setTextView(parent, R.id.service_money, ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(order.serviceFee)));
                    } else {
                        count--;
                        ViewUtil.goneView(parent.findViewById(R.id.service_layout));
                    }

                    ViewUtil.setTextView(parent, R.id.realPayMoney, ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(order.payOrder)));
                    ViewUtil.setTextView(parent, R.id.payment, order.channelPayMsg);
                    ViewUtil.setTextView(parent, R.id.deposit, ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(order.deposit)));
                    // The withdraw entry stays visible only when the order allows withdrawal.
                    if (!order.canWithdraw) {
                        ViewUtil.goneView(parent.findViewById(R.id.withdraw));
                    }
                    // With a reused deposit, the transferred-deposit row is shown only when
                    // transferDeposit is positive and the status is refunding, refunded or closed.
                    // Without one, any positive transferDeposit is shown and the reused-deposit
                    // row is hidden.
                    if (order.depositReuse > 0) {//原押金信息
                        if (order.transferDeposit > 0) {
                            switch (orderStatus) {
                                case DEPOSIT_REFUNDING:
                                case DEPOSIT_ALREADY_REFUND:
                                case ORDER_CLOSED:
                                    ViewUtil.setTextView(parent, R.id.transfer_deposit_money, ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(order.transferDeposit)));
                                    break;
                                default:
                                    ViewUtil.goneView(parent.findViewById(R.id.transfer_deposit_layout));
                                    break;
                            }

                        } else {
                            ViewUtil.goneView(parent.findViewById(R.id.transfer_deposit_layout));
                        }
                        ViewUtil.setTextView(parent, R.id.deposit_reuse_money, ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(order.depositReuse)));
                    } else {//原押金未抵用
                        if (order.transferDeposit > 0) {
                            ViewUtil.setTextView(parent, R.id.transfer_deposit_money, ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(order.transferDeposit)));
                        } else {
                            ViewUtil.goneView(parent.findViewById(R.id.transfer_deposit_layout));
                        }
                        ViewUtil.goneView(parent.findViewById(R.id.deposit_reuse_layout));
                    }
                    // The refund row, with its amount and message, is shown only for a positive
                    // rentRefund.
                    if (order.rentRefund > 0) {
                        ViewUtil.setTextView(parent, R.id.total_refund_money, ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(order.rentRefund)));
                        ViewUtil.setTextView(parent, R.id.total_refund_time, order.rentRefundMsg);
                    } else {
                        ViewUtil.goneView(parent.findViewById(R.id.total_refund_layout));
                    }
                    // The divider follows the same condition as the refund row, so both disappear
                    // together when rentRefund is zero or negative.
                    if (order.rentRefund <= 0) {
                        ViewUtil.goneView(parent.findViewById(R.id.divide));
                    }
                    mScrollView = (ScrollView) parent.findViewById(R.id.scroll_view);

                    // Fills up to three preview images from the first toys. One toy fills image 1,
                    // two toys fill images 1 and 2, and three or more fill all three; further toys
                    // get no preview here.
                    if (!order.toys.isEmpty()) {
                        L.e("order",order.toys.get(0).image);

                        if(order.toys.size()<2){
                            ImageHelper.requestImage(toy_list_image_1,order.toys.get(0).image);
                        }else if(order.toys.size()<3){
                            ImageHelper.requestImage(toy_list_image_1,order.toys.get(0).image);
                            ImageHelper.requestImage(toy_list_image_2,order.toys.get(1).image);
                        }else{
                            ImageHelper.requestImage(toy_list_image_1,order.toys.get(0).image);
                            ImageHelper.requestImage(toy_list_image_2,order.toys.get(1).image);
                            ImageHelper.requestImage(toy_list_image_3,order.toys.get(2).image);
                        }
                    }
                    // The count label uses order.totalCount from the server, not the size of the
                    // toys list.
                    showListNum.setText("共"+order.totalCount+"件");
                    warehouse.setText(order.depotName);

                    RecyclerView toyListView = (RecyclerView) parent.findViewById(R.id.toy_list);
                    LinearLayoutManager mManager = new FullyLinearLayoutManager(mContext);
                    toyListView.setLayoutManager(mManager);
                    toyListView.setItemAnimator(new DefaultItemAnimator());
                    // An empty toy list replaces the RecyclerView with the empty-state layout.
                    if (order.toys.isEmpty()) {
                        parent.findViewById(R.id.empty_toy_layout).setVisibility(View.VISIBLE);
                        toyListView.setVisibility(View.GONE);
                    } else {
                        parent.findViewById(R.id.empty_toy_layout).setVisibility(View.GONE);
                        toyListView.setVisibility(View.VISIBLE);

                        // orderType 1 uses OrderToyListAdapter with per-toy detail and
                        // early-refund handlers, and orderType 0 uses the suite adapter defined
                        // below. Any other value sets no adapter here. Both adapters receive
                        // whether the status is TOY_RETURNED; the suite adapter uses it to show
                        // its early-refund button.
                        if (order.orderType == 1) {
                            final OrderToyListAdapter adapter = new OrderToyListAdapter(mContext, null, order.toys, OrderStatus.TOY_RETURNED == OrderStatus.getOrderStatus(order.status));
                            toyListView.setAdapter(adapter);
                            adapter.setItemClickListener(new OrderToyListAdapter.OnItemClick() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // Opens the toy detail for the tapped row, passing its name,
                                    // price and id.
                                    final Toy singleToy = order.toys.get(position);
                                    Analytics.onEvent(mContext, "order_dtl_click_toy", new StrPair("toy_name", singleToy.toyName));
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", singleToy.toyName);
                                    bundle.putDouble("rentprice", singleToy.price);
                                    bundle.putLong("id", singleToy.toyId);
                                    startActivity(ReusingActivityHelper.builder(OrderDetail.this).setFragment(ToyDetail.class, bundle).build());
                                }
                            });
                            adapter.setOnEarlyRefundClick(new OrderToyListAdapter.OnEarlyRefundClick() {
                                @Override
                                public void onItemClick(long toyId) {
                                    // Opens ExchangeToy with the parent order id, the chosen toy
                                    // id as earlyRefund and the order's full toy list.
                                    Bundle args = new Bundle();
                                    Analytics.onEvent(mContext, "order_dtl_change_ahead", new StrPair("order_type", "toy"), new StrPair("toy_name", toyId));
                                    args.putString("porderId", order.orderId);
                                    args.putLong("earlyRefund", toyId);
                                    args.putParcelableArrayList("toys", order.toys);
                                    startActivity(ReusingActivityHelper.builder(OrderDetail.this)
                                            .setFragment(ExchangeToy.class, args).build());
                                }
                            });
                        } else if (order.orderType == 0) {
                            toyListView.setAdapter(new OrderToyListSuiteAdapter(mContext, order.toys, OrderStatus.TOY_RETURNED == OrderStatus.getOrderStatus(order.status)));
                        }
                    }
                    // Scrolls back to the top after the content is rebuilt.
                    mScrollView.smoothScrollTo(0, 0);

                    // Measures one sub-row at unspecified size to get a single row height, and
                    // tries the next sub-row while the result is zero. The total is count times
                    // this one value, so the four rows are treated as equal in height; a 48-pixel
                    // row with count 2 gives otherLayoutHeight 96.
                    parent.findViewById(R.id.rent_makeup_layout).measure(0, 0);
                    int itemHeight = parent.findViewById(R.id.rent_makeup_layout).getMeasuredHeight();
                    if (itemHeight == 0) {
                        parent.findViewById(R.id.delivery_dis_makeup_layout).measure(0, 0);
                        itemHeight = parent.findViewById(R.id.delivery_dis_makeup_layout).getMeasuredHeight();
                    }
                    if (itemHeight == 0) {
                        parent.findViewById(R.id.rent_dis_makeup_layout).measure(0, 0);
                        itemHeight = parent.findViewById(R.id.rent_dis_makeup_layout).getMeasuredHeight();
                    }
                    if (itemHeight == 0) {
                        parent.findViewById(R.id.service_layout).measure(0, 0);
                        itemHeight = parent.findViewById(R.id.service_layout).getMeasuredHeight();
                    }
                    otherLayoutHeight = count * itemHeight;
                    L.e("otherLayoutHeight:" + otherLayoutHeight);
                    // Collapses the detail section from the computed height. The animation's end
                    // listener sets the is_close tag to true, which the first toggle tap depends
                    // on.
                    hideOtherMoneyDetailLayout(otherMoneyDetailLayout, otherMoneyJiantou, otherLayoutHeight);

                    // The buttons and the date chooser are set up last because both read order and
                    // orderStatus, which were filled above.
                    showBottomButton(order);
                    initRecycleTime();
                    contentView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                // A transport error shows the retry layout over the content and stops the spinner.
                // The order field keeps any value from an earlier load.
                super.onError(request, error);
                withoutWifiLayout.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                // A failed server response is handled the same way, and response code 108 also
                // closes the page.
                super.onRequestFailed(request, data);
                contentView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                withoutWifiLayout.setVisibility(View.VISIBLE);
                if (data.code == 108) {
                    finish();
                }
            }
        });
    }

    /**
     * Configures the two bottom buttons for the order status: their text, their click action, and
     * whether the right button exists at all. Both buttons share the one LayoutParams object taken
     * from the left button, so the width chosen for the status (100 or 130 dp) and the 10 dp end
     * margin apply to both. Removing the right view from its parent drops it from the layout; most
     * actions are guarded by isFastDoubleClick.
     */
    private void showBottomButton(final Order order) {
        LinearLayout bottomButton = (LinearLayout) parent.findViewById(R.id.bottom_button_layout);
        final TextView left = (TextView) parent.findViewById(R.id.btn_left);
        final TextView right = (TextView) parent.findViewById(R.id.btn_right);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) left.getLayoutParams();
        params.setMargins(0, 0, ViewUtil.dip2px(mContext, 10), 0);
        switch (orderStatus) {
            // Cancelled order: the left button goes home, and the right button retries the order
            // only when canSa is set.
            case ORDER_CANCELED:
                params.width = ViewUtil.dip2px(mContext, 100);
                left.setText(ResUtil.getString(R.string.return_home));
                left.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        returnHome(order);
                    }
                });
                if (order.canSa) {
                    right.setText(ResUtil.getString(R.string.retry));
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ViewUtil.isFastDoubleClick()) {
                                Analytics.onEvent(mContext, "order_dtl_reorder_mem_card");
                                reOrder(order);
                            }
                        }
                    });
                } else {
                    bottomButton.removeView(right);
                }
                break;
            // Toy returned: the left button contacts support, and the right button opens the
            // exchange flow only when canChange is set.
            case TOY_RETURNED:
                params.width = ViewUtil.dip2px(mContext, 100);
                left.setText(ResUtil.getString(R.string.contact_us));
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ViewUtil.isFastDoubleClick()) {
                            OpenChatHelper.contactUs(OrderDetail.this);
                        }
                    }
                });
                if (order.canChange) {
                    right.setText(ResUtil.getString(R.string.exchange_toy_2));
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ViewUtil.isFastDoubleClick()) {
                                exchangeToy();
                            }
                        }
                    });
                } else {
                    bottomButton.removeView(right);
                }
                break;
            // Deposit refunded: wider buttons, contact on the left, and DepositWithdraw on the
            // right only when canWithdraw is set.
            case DEPOSIT_ALREADY_REFUND:
                params.width = ViewUtil.dip2px(mContext, 130);
                left.setText(ResUtil.getString(R.string.contact_us));
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ViewUtil.isFastDoubleClick()) {
                            OpenChatHelper.contactUs(OrderDetail.this);
                        }
                    }
                });
                if (order.canWithdraw) {
                    right.setText(ResUtil.getString(R.string.deposit_withdraw));
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ViewUtil.isFastDoubleClick()) {
                                startActivity(ReusingActivityHelper.builder(OrderDetail.this)
                                        .setFragment(DepositWithdraw.class, null).build());
                                Analytics.onEvent(mContext, "order_dtl_click_wirhdraw");
                            }
                        }
                    });
                } else {
                    bottomButton.removeView(right);
                }
                break;
            // Approaching the deadline: the left button opens the pickup-time chooser, and the
            // right button offers an exchange when canChange is set.
            case APPROACH_DDL:
                params.width = ViewUtil.dip2px(mContext, 130);
                left.setText(ResUtil.getString(R.string.appointment_time));
                left.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!ViewUtil.isFastDoubleClick()) {
                            appointmentTime(order);
                        }
                    }
                });
                if (order.canChange) {
                    right.setText(ResUtil.getString(R.string.exchange_toy));
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ViewUtil.isFastDoubleClick()) {
                                exchangeToy();
                            }
                        }
                    });
                } else {
                    bottomButton.removeView(right);
                }
                break;
            // Awaiting payment: both buttons are always present, one to cancel and one to pay.
            case PAY_WAITING:
                params.width = ViewUtil.dip2px(mContext, 100);
                left.setText(ResUtil.getString(R.string.cancel_order));
                left.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!ViewUtil.isFastDoubleClick()) {
                            cancelOrder(order);
                        }
                    }
                });
                right.setText(ResUtil.getString(R.string.pay_now));
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ViewUtil.isFastDoubleClick()) {
                            pay();
                        }
                    }
                });
                break;
            // Closed: contact on the left, and on the right a share button that opens the
            // Invitation screen.
            case ORDER_CLOSED:
                params.width = ViewUtil.dip2px(mContext, 100);
                left.setText(ResUtil.getString(R.string.contact_us));
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ViewUtil.isFastDoubleClick()) {
                            OpenChatHelper.contactUs(OrderDetail.this);
                        }
                    }
                });
                right.setText(ResUtil.getString(R.string.share));
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.onEvent(getActivity(), "order_dtl_share");
                        startActivity(ReusingActivityHelper.builder(OrderDetail.this)
                                .setFragment(Invitation.class, null).build());
                    }
                });
                break;
            // Any other status keeps only the contact button.
            default:
                params.width = ViewUtil.dip2px(mContext, 100);
                bottomButton.removeView(right);
                left.setText(ResUtil.getString(R.string.contact_us));
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ViewUtil.isFastDoubleClick()) {
                            OpenChatHelper.contactUs(OrderDetail.this);
                        }
                    }
                });
                break;
        }
        left.setLayoutParams(params);
        if (right != null) {
            right.setLayoutParams(params);
        }
    }

    /**
     * Fills the pickup-date list from order.returnDay and wires the confirm button. Labels and
     * timestamps are copied into two parallel arrays, so a tapped position yields both. The
     * selection is kept in recycleDate and recycleDateMillis and highlighted through the adapter.
     * If returnDay is null, the method returns before either the list or the confirm handler is
     * set up.
     */
    private void initRecycleTime() {
        final List<TimeInfo> returnDay = order.returnDay;
        if (returnDay == null) {
            return;
        }
        final String[] dateStrings = new String[returnDay.size()];
        final long[] dateMillis = new long[returnDay.size()];
        for (int i = 0; i < returnDay.size(); i++) {
            dateStrings[i] = returnDay.get(i).string;
            dateMillis[i] = returnDay.get(i).timestamp;
        }
        ListView listViewDate = (ListView) parent.findViewById(R.id.list_view_date);
        final OrderDeliverDateAdapter orderDeliverDateAdapter = new OrderDeliverDateAdapter(dateStrings);
        listViewDate.setAdapter(orderDeliverDateAdapter);
        listViewDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                recycleDateMillis = dateMillis[position];
                recycleDate = dateStrings[position];
                orderDeliverDateAdapter.setSelected(position);
            }
        });

        // Confirm refuses to send until a date is chosen. It then passes the order id and the
        // chosen timestamp to orderApi. On success it shows the chosen label with a pickup suffix,
        // hides the chooser and clears isRecycleTimeShowing, so back navigation leaves the page
        // normally again.
        ViewUtil.setChildOnClickListener(parent, R.id.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(recycleDate)) {
                    ToastUtil.toast(getActivity(), "请选择收回时间");
                    return;
                }
                Analytics.onEvent(getActivity(), "order_dtl_time_confirm", new StrPair("time", recycleDate));
                orderApi.rt(order.orderId, recycleDateMillis, new ToyNetResponseListener() {
                    @Override
                    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                        super.onRequestSucceed(request, data);
                        ViewUtil.setTextView(parent, R.id.rent_pick_time, recycleDate + "取货");
                        ToastUtil.toast(getActivity(), "收回时间预约成功");
                        ViewUtil.goneView(parent.findViewById(R.id.choose_time_layout), false);
                        isRecycleTimeShowing = false;
                    }
                });
            }
        });
    }

    /**
     * Records the exchange event with a label based on orderRole: role 0 sends normal or mem_card
     * depending on orderCategory, roles 1 and 2 send exchange_parents and exchange_child, and
     * other roles send no event. It then opens ExchangeToy with the order id and toys. allChoose
     * is false only for APPROACH_DDL; every other status passes true.
     */
    private void exchangeToy() {
        switch (order.orderRole) {
            case 0:
                Analytics.onEvent(getActivity(), "order_dtl_relet", new StrPair("order_state", OrderStatus.getType(order.status)), new StrPair("order_type", order.orderCategory == 0 ? "normal" : "mem_card"));
                break;
            case 1:
                Analytics.onEvent(getActivity(), "order_dtl_relet", new StrPair("order_state", OrderStatus.getType(order.status)), new StrPair("order_type", "exchange_parents"));
                break;
            case 2:
                Analytics.onEvent(getActivity(), "order_dtl_relet", new StrPair("order_state", OrderStatus.getType(order.status)), new StrPair("order_type", "exchange_child"));
                break;
        }

        Bundle args = new Bundle();
        args.putString("porderId", order.orderId);
        args.putParcelableArrayList("toys", order.toys);
        if (OrderStatus.APPROACH_DDL == OrderStatus.getOrderStatus(order.status)) {
            args.putBoolean("allChoose", false);
        } else {
            args.putBoolean("allChoose", true);
        }
        startActivity(ReusingActivityHelper.builder(this).setFragment(ExchangeToy.class, args).build());
    }

    /**
     * Opens OrderPay for this order with request code 1933. onActivityResult closes this page when
     * that screen returns RESULT_OK and reloads the order otherwise.
     */
    private void pay() {
        Bundle bundle = new Bundle();
        bundle.putString("orderId", order.orderId);
        bundle.putInt("from", 1911);
        startActivityForResult(ReusingActivityHelper.builder(this).setFragment(OrderPay.class, bundle).build(), 1933);
        Analytics.onEvent(getActivity(), "order_dtl_cancel", new StrPair("order_type", OrderStatus.getType(order.orderType)));
    }

    /**
     * Shows the pickup-time chooser over the page and sets isRecycleTimeShowing so that back
     * closes it. The touch listener returns true for every event, so touches on the overlay are
     * consumed and never reach the views beneath it.
     */
    private void appointmentTime(final Order order) {
        isRecycleTimeShowing = true;
        Analytics.onEvent(getActivity(), "order_dtl_set_get_time", new StrPair("order_state", OrderStatus.getType(order.status)));
        chooseTimeLayout = parent.findViewById(R.id.choose_time_layout);
        ViewUtil.showView(chooseTimeLayout, false);
        chooseTimeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Asks for confirmation, then sends the deposit confirmation for this order and reloads the
     * page on success. Cancelling the dialog sends nothing.
     */
    private void confirmDeposit(final Order order) {
        Analytics.onEvent(getActivity(), "order_dtl_recieve_deposit", new StrPair("order_state", OrderStatus.getType(order.status)));
        DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
            @Override
            public void onPositive(DialogInterface dialog) {
                super.onPositive(dialog);
                orderApi.confirmDeposit(order.orderId, new ToyNetResponseListener() {
                    @Override
                    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                        super.onRequestSucceed(request, data);
                        initOrder();
                    }
                });
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                super.onNegative(dialog);
            }
        };
        DialogUtils.showDIYConfirm(getActivity(), ResUtil.getString(R.string.confirm), ResUtil.getString(R.string.confirm_deposit_sure), callback, ResUtil.getString(R.string.cancel), ResUtil.getString(R.string.ok));
    }

    /**
     * Asks for confirmation before cancelling. On success the page reloads through initOrder and a
     * toast confirms the cancellation; on a failed response the server's message is shown.
     */
    private void cancelOrder(final Order order) {
        Analytics.onEvent(getActivity(), "order_dtl_cancel", new StrPair("order_type", OrderStatus.getType(order.orderType)));
        DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
            @Override
            public void onPositive(DialogInterface dialog) {
                super.onPositive(dialog);
                orderApi.cancel(order.orderId, new ToyNetResponseListener() {
                    @Override
                    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                        super.onRequestSucceed(request, data);
                        initOrder();
                        ToastUtil.toast("取消成功");
                    }

                    @Override
                    public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                        super.onRequestFailed(request, data);
                        ToastUtil.toast(data.msg);
                    }
                });
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                super.onNegative(dialog);
            }
        };
        DialogUtils.showDIYConfirm(getActivity(), ResUtil.getString(R.string.confirm), ResUtil.getString(R.string.order_cancel_sure), callback, ResUtil.getString(R.string.cancel), ResUtil.getString(R.string.ok));
    }

    /**
     * Brings MainActivity to the front with the extra code 1914. CLEAR_TOP together with
     * SINGLE_TOP reuses an existing MainActivity instance and finishes the activities above it
     * instead of stacking a new one.
     */
    private void returnHome(Order order) {
        Analytics.onEvent(getActivity(), "order_dtl_home", new StrPair("order_state", OrderStatus.getType(order.status)));
        Intent start = new Intent(getActivity(), MainActivity.class);
        start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start.putExtra("code", 1914);
        getActivity().startActivity(start);
    }

    /**
     * Offline, only a toast is shown. orderType 1 resubmits the order and opens the shopping cart
     * once that request succeeds. Any other type opens the suite detail with the order's suiteId
     * and reTry set to true.
     */
    private void reOrder(final Order order) {
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toast(getContext(), R.string.no_network);
        } else {
            Analytics.onEvent(getActivity(), "order_dtl_reorder", new StrPair("order_type", OrderStatus.getType(order.orderType)));
            if (order.orderType == 1) {
                orderApi.submitAgain(order.orderId, new ToyNetResponseListener() {
                    @Override
                    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                        super.onRequestSucceed(request, data);
                        startActivity(ReusingActivityHelper.builder(OrderDetail.this)
                                .setFragment(ShoppingCart.class, null).build());
                    }
                });
            } else {
                Bundle bundle = new Bundle();
                bundle.putLong("id", order.suiteId);
                bundle.putBoolean("reTry", true);
                startActivity(ReusingActivityHelper.builder(this).setFragment(SuiteDetail.class, bundle).build());
            }
        }
    }

    /**
     * Only request code 2 is forwarded to OpenChatHelper; results for other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2:
                OpenChatHelper.handleRequestPermissionsResult(this, permissions, grantResults);
                break;
        }
    }

    /**
     * Code 1933 is the payment screen started by pay: success closes this page, and anything else
     * reloads the order. Every other result is passed to the superclass first and then also
     * triggers a reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1933:
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                } else {
                    initOrder();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                initOrder();
                break;
        }
    }

    /**
     * Sets the toolbar title and back icon once the activity exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(ResUtil.getString(R.string.order_detail), R.drawable.back, 0, 0, 0);
    }

    /**
     * Returns true on every path. With the chooser open, it only hides the chooser. Otherwise,
     * when an order is loaded and from is 1912, 1919 or 1920, it sends a return event labelled
     * with the origin page and with the same role-based order type as exchangeToy, and then
     * finishes the page.
     */
    @Override
    public boolean onBackPressed() {
        if (isRecycleTimeShowing) {
            ViewUtil.goneView(parent.findViewById(R.id.choose_time_layout), false);
            isRecycleTimeShowing = false;
        } else {
            if (order != null) {
                switch (from) {
                    case 1912:
                        switch (order.orderRole) {
                            case 0:
                                Analytics.onEvent(getActivity(), "order_dtl_return", new StrPair("riginal_page", "order_list"), new StrPair("order_type", order.orderCategory == 0 ? "normal" : "mem_card"));
                                break;
                            case 1:
                                Analytics.onEvent(getActivity(), "order_dtl_return", new StrPair("riginal_page", "order_list"), new StrPair("order_type", "exchange_parents"));
                                break;
                            case 2:
                                Analytics.onEvent(getActivity(), "order_dtl_return", new StrPair("riginal_page", "order_list"), new StrPair("order_type", "exchange_child"));
                                break;
                        }
                        break;
                    case 1919:
                        switch (order.orderRole) {
                            case 0:
                                Analytics.onEvent(getActivity(), "order_dtl_return", new StrPair("riginal_page", "push"), new StrPair("order_type", order.orderCategory == 0 ? "normal" : "mem_card"));
                                break;
                            case 1:
                                Analytics.onEvent(getActivity(), "order_dtl_return", new StrPair("riginal_page", "push"), new StrPair("order_type", "exchange_parents"));
                                break;
                            case 2:
                                Analytics.onEvent(getActivity(), "order_dtl_return", new StrPair("riginal_page", "push"), new StrPair("order_type", "exchange_child"));
                                break;
                        }
                        break;
                    case 1920:
                        switch (order.orderRole) {
                            case 0:
                                Analytics.onEvent(getActivity(), "order_dtl_return", new StrPair("riginal_page", "message_center"), new StrPair("order_type", order.orderCategory == 0 ? "normal" : "mem_card"));
                                break;
                            case 1:
                                Analytics.onEvent(getActivity(), "order_dtl_return", new StrPair("riginal_page", "message_center"), new StrPair("order_type", "exchange_parents"));
                                break;
                            case 2:
                                Analytics.onEvent(getActivity(), "order_dtl_return", new StrPair("riginal_page", "message_center"), new StrPair("order_type", "exchange_child"));
                                break;
                        }
                        break;
                }
            }
            finish();
        }
        return true;
    }

    /**
     * Cancels pending requests before the view is torn down, since the request callbacks above
     * write to views of this layout.
     */
    @Override
    public void onDestroyView() {
        if (orderApi != null) {
            orderApi.cancelAll();
        }
        super.onDestroyView();
    }

    /**
     * Saves the scroll position when the page is paused. mScrollView is set only by a successful
     * load, so before that nothing is saved.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mScrollView != null) {
            mScrollY = mScrollView.getScrollY();
            mScrollX = mScrollView.getScrollX();
        }
    }

    /**
     * Scrolls back to the position saved in onPause. Before the first successful load this does
     * nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mScrollView != null) {
            mScrollView.smoothScrollTo(mScrollX, mScrollY);
        }
    }

    /**
     * Expands the detail layout over 300 ms: the height animates from 0 to mHeight, the wrapper's
     * alpha from 0 to 1, and the arrow view rotates from 0 to 180 degrees. The layout is made
     * visible first only when there is other money. isBusy blocks further toggles until the end
     * listener clears it and tags the view as open, with is_close false.
     */
    private void showOtherMoneyDetailLayout(final View hightView, final View shahView, final int mHeight) {
        isBusy = true;
        if (hasOtherMoney) {
            ViewUtil.showView(otherMoneyDetailLayout);
        }
        // The wrapper exposes the layout-params height as an int property named height, which
        // ObjectAnimator drives through setHeight.
        ViewWrapper wrapper = new ViewWrapper(hightView);
        final ObjectAnimator animator = ObjectAnimator.ofInt(wrapper, "height", 0, mHeight);
        animator.setInterpolator(new DecelerateInterpolator());
        final ObjectAnimator animator1 = ObjectAnimator.ofFloat(wrapper, "alpha", 0f, 1f);
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(shahView, "rotation", 0f, 180f);
        animator2.setInterpolator(new DecelerateInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.play(animator).with(animator1).with(animator2);
        set.setDuration(300).start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isBusy = false;
                hightView.setTag(R.id.is_close, false);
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
     * Reverses the expand over 200 ms: height from mHeight to 0, alpha from 1 to 0, and rotation
     * from 180 to 0. When it ends, it clears isBusy, tags the view closed and hides the layout
     * when there is other money. initOrder calls it once after each load, which is what first sets
     * the tag the toggle reads.
     */
    private void hideOtherMoneyDetailLayout(final View heightView, final View shahView, int mHeight) {
        isBusy = true;
        ViewWrapper wrapper = new ViewWrapper(heightView);
        final ObjectAnimator animator = ObjectAnimator.ofInt(wrapper, "height", mHeight, 0);
        animator.setInterpolator(new DecelerateInterpolator());
        final ObjectAnimator animator1 = ObjectAnimator.ofFloat(wrapper, "alpha", 1f, 0f);
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(shahView, "rotation", 180f, 0f);
        animator2.setInterpolator(new DecelerateInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.play(animator).with(animator1).with(animator2);
        set.setDuration(200).start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isBusy = false;
                heightView.setTag(R.id.is_close, true);
                if (hasOtherMoney) {
                    ViewUtil.goneView(otherMoneyDetailLayout);
                }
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
     * Adapts a View for ObjectAnimator. Its height property reads and writes LayoutParams.height
     * rather than the measured height, and each write requests a new layout so the change shows
     * while the animation runs.
     */
    private static class ViewWrapper {
        private View mTarget;

        public ViewWrapper(View target) {
            mTarget = target;
        }

        public int getHeight() {
            return mTarget.getLayoutParams().height;
        }

        public void setHeight(int height) {
            mTarget.getLayoutParams().height = height;
            mTarget.requestLayout();
        }
    }

    /**
     * RecyclerView adapter for suite orders. Row 0 is a header built from the outer order's suite
     * fields, and each later row shows newToys at position - 1. As an inner class it reads the
     * fragment's order field directly and starts screens through the fragment. With 3 toys,
     * getItemCount is 4 and position 2 shows toy index 1.
     */
    public class OrderToyListSuiteAdapter extends RecyclerView.Adapter {
        private Context mContext;

        private boolean showRefundBtn;
        private ArrayList<Toy> newToys;
        private long newToysTotalPrice;

        /**
         * Stores the toys and the refund flag, and adds each toy's specialMoney into
         * newToysTotalPrice.
         */
        public OrderToyListSuiteAdapter(Context context, ArrayList<Toy> toys, boolean showRefundBtn) {
            this.mContext = context;
            this.showRefundBtn = showRefundBtn;
            this.newToys = toys;
            if (toys == null) {
                toys = new ArrayList<>();
            }
            for (Toy toy : toys) {
                newToysTotalPrice += toy.specialMoney;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
            return viewType == 0 ?
                    new OrderToyListHolder(mLayoutInflater.inflate(R.layout.item_order_suite_title, parent, false)) :
                    new OrderToyListHolder(mLayoutInflater.inflate(R.layout.item_order_suite_toy, parent, false));
        }

        /**
         * View type 0 marks the header row and 1 marks toy rows; onCreateViewHolder inflates the
         * matching layout for each.
         */
        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {

            // The header links to SuiteDetail for the suite id and shows the suite name, age
            // range, toy count and unit rent. The total-price views are filled and then hidden.
            if (position == 0) {
                OrderToyListHolder holder = (OrderToyListHolder) h;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Bundle bundle = new Bundle();
                        bundle.putLong("id", order.suiteId);
                        startActivity(ReusingActivityHelper.builder(mContext).setFragment(SuiteDetail.class, bundle).build());
                    }
                });
                holder.title.setText(ResUtil.getString(R.string.order_toy_list));
                holder.toyName.setText(order.suiteName);
                holder.ageRange.setText(ResUtil.getString(R.string.age_range_input, order.ageRange));
                holder.toyNum.setText(ResUtil.getString(R.string.toys_count_unit, order.toyCount));
                holder.price.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(order.unitRent)));
                holder.priceType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(order.rentPeriodType)));
                holder.totalPrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(order.unitRent)));
                holder.totalPriceType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(order.rentPeriodType)));
                ViewUtil.goneView(holder.totalPrice);
                ViewUtil.goneView(holder.totalPriceType);
                ImageHelper.requestImage(holder.toyImage, order.img);
            } else {
                // Toy rows use index position - 1 because row 0 is the header; a null entry skips
                // binding for that row.
                final Toy toy = newToys.get(position - 1);
                if (toy != null) {

                    final OrderToyListHolder holder = (OrderToyListHolder) h;
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click handler looks the toy up again in order.toys at position -
                            // 1, the list the adapter was built from.
                            final Toy singleToy = order.toys.get(position - 1);
                            Analytics.onEvent(mContext, "order_dtl_click_suit", new StrPair("suit_name", order.suiteName));
                            final Bundle bundle = new Bundle();
                            bundle.putString("title", singleToy.toyName);
                            bundle.putDouble("rentprice", singleToy.price);
                            bundle.putLong("id", singleToy.toyId);
                            bundle.putBoolean("fromCreateOrderActionNoCart", true);
                            startActivity(ReusingActivityHelper.builder(mContext).setFragment(ToyDetail.class, bundle).build());
                        }
                    });
                    ImageHelper.requestImage(holder.toyImage, toy.image);
                    holder.toyName.setText(toy.toyName);
                    // Price order of precedence: a positive realRentMoney first, then specialMoney
                    // when isSpecialMoney is set, otherwise rentMoney. All three are shown with
                    // the toy's own rent unit.
                    if (toy.realRentMoney > 0) {
                        holder.price.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.realRentMoney)));
                        holder.priceType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));
                    } else if (toy.isSpecialMoney) {
                        holder.price.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.specialMoney)));
                        holder.priceType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));

                    } else {
                        holder.price.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.rentMoney)));
                        holder.priceType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));
                    }
                    DataHandleUtil.setToyLable(mContext, toy.toySize, holder.toySize, holder.toyIconLayout, toy.isSpecialMoney, toy.isRecommend, toy.isHot, toy.isLatest, toy.rentType);
                    // The early-refund button appears only when the status passed in at
                    // construction was TOY_RETURNED. It opens ExchangeToy with this toy as
                    // earlyRefund and the order's full toy list.
                    if (showRefundBtn) {
                        holder.earlyRefund.setVisibility(View.VISIBLE);
                        holder.earlyRefund.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle args = new Bundle();
                                Analytics.onEvent(mContext, "order_dtl_change_ahead", new StrPair("order_type", "suit"), new StrPair("toy_name", toy.toyId));
                                args.putString("porderId", order.orderId);
                                args.putLong("earlyRefund", toy.toyId);
                                args.putParcelableArrayList("toys", order.toys);
                                startActivity(ReusingActivityHelper.builder(OrderDetail.this)
                                        .setFragment(ExchangeToy.class, args).build());
                            }
                        });
                    } else {
                        holder.earlyRefund.setVisibility(View.GONE);
                    }
                }
            }

        }

        @Override
        public int getItemCount() {

            // Adds one row for the header to the number of toys.
            return newToys.size() + 1;
        }
    }
}
