/*
 * Shows a user's rental orders in a RecyclerView and wires each row's buttons to order actions.
 * Every row uses one holder layout. getItemViewType sorts an order into suite, optional or VIP by
 * orderCategory and orderType. onBindViewHolder fills the toy rows and header fields for that
 * kind, then showBottomButton picks the two action buttons from the order status. Button handlers
 * open confirm dialogs and OrderApi calls, other screens built with ReusingActivityHelper, or
 * chat, and they log Analytics events along the way. The isloading flag is shared by all rows, and
 * list-wide changes are announced by posting RefreshOrderListEvent on the default EventBus.
 */
package com.ellania.toy.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.activity.MainActivity;
import com.ellania.toy.customview.ReturnDesDialog;
import com.ellania.toy.enumHome.OrderStatus;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.enumHome.VipOrderStatus;
import com.ellania.toy.eventbus.RefreshOrderListEvent;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.fragment.DepositWithdraw;
import com.ellania.toy.fragment.ExchangeToy;
import com.ellania.toy.fragment.Invitation;
import com.ellania.toy.fragment.OrderDetail;
import com.ellania.toy.fragment.OrderList;
import com.ellania.toy.fragment.OrderPay;
import com.ellania.toy.fragment.ShoppingCart;
import com.ellania.toy.fragment.SuiteDetail;
import com.ellania.toy.fragment.VipExchangeToy;
import com.ellania.toy.fragment.VipOrderDetail;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.helper.OpenChatHelper;
import com.ellania.toy.holder.ItemOrderListHolder;
import com.ellania.toy.model.Order;
import com.ellania.toy.model.ReturnDialogDataBean;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.Toy;
import com.ellania.toy.netapi.OrderApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DataHandleUtil;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Adapter over a mutable list of Order; it keeps no per-row state beyond what is written into the
 * recycled holders.
 */
public class OrderListAdapter extends RecyclerView.Adapter {

    /**
     * Number of distinct view types that getItemViewType can return.
     */
    private static final int TYPE_COUNT = 3;
    /**
     * View-type codes; they only choose how a row is bound, since onCreateViewHolder inflates the
     * same layout for all three.
     */
    private static final int SUITE_ORDER = 0;
    private static final int OPTIONAL_ORDER = 1;
    private static final int VIP_ORDER = 2;

    /**
     * Context used to inflate row and toy views, start screens and show dialogs.
     */
    private Context mContext;

    /**
     * Backing list; the constructor keeps the caller's reference, so addOrders and removeOrder
     * change that same list object.
     */
    private List<Order> orders;
    /**
     * Set while a delete, cancel or deposit confirmation is in progress, from the moment the
     * dialog is shown until the request or the dialog ends. Guarded click handlers do nothing
     * while it is true. It is one flag for the whole adapter, so a pending action in one row
     * blocks guarded buttons in every row.
     */
    private boolean isloading;

    /**
     * Hosting fragment; pay starts OrderPay through it so the result returns to the fragment, and
     * the contact handlers pass it to OpenChatHelper.
     */
    private OrderList OrderList;

    /**
     * Shared client for cancel, confirmDeposit and submitAgain; deleteOrder builds its own
     * instance per call instead.
     */
    private OrderApi orderApi;

    /**
     * Stores the list, context and fragment and creates the OrderApi; a null list becomes an empty
     * ArrayList so getItemCount and addOrders work before data arrives.
     */
    public OrderListAdapter(Context mContext, List<Order> orders, com.ellania.toy.fragment.OrderList OrderList) {

        this.orders = orders == null ? new ArrayList<Order>() : orders;
        this.mContext = mContext;
        this.OrderList = OrderList;
        this.orderApi = new OrderApi();

    }


    /**
     * Every view type gets the same item_order_list holder; all differences between suite,
     * optional and VIP rows are applied in onBindViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemOrderListHolder(View.inflate(mContext, R.layout.item_order_list, null));
    }

    /**
     * Binds one order in four steps: it sets the row click, rebuilds the toy rows inside
     * toyContainer for the row's view type, fills the header fields, and then lets
     * showBottomButton set up the buttons. Because holders are recycled, every field, visibility
     * and listener must be set on each bind. Otherwise a reused row would keep values from an
     * earlier order.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder h, int position) {
        final ItemOrderListHolder holder = (ItemOrderListHolder) h;
        final Order order = orders.get(position);
        // Tapping anywhere on the row logs a click event and opens the order's detail screen; the
        // listener is replaced on each bind, so it always refers to the order bound at this
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event's order_type depends on orderRole: role 0 reports normal or mem_card
                // from orderCategory, and roles 1 and 2 report exchange_parents and
                // exchange_child. Any other role logs nothing but still navigates.
                switch (order.orderRole) {
                    case 0:
                        // order_amount is deposit plus unit rent times rent period; for deposit
                        // 200, unitRent 15 and rentPeriod 4 it logs the formatted value of 260.
                        Analytics.onEvent(mContext, "order_list_click_order",
                                new StrPair("order_id", String.valueOf(order.orderId)),
                                new StrPair("order_state", OrderStatus.getType(order.status)),
                                new StrPair("order_amount", NumberConvertUtils.formatDouble(order.deposit + order.unitRent * order.rentPeriod)),
                                new StrPair("order_type", order.orderCategory == 0? "normal" : "mem_card"));
                        break;
                    case 1:
                        Analytics.onEvent(mContext, "order_list_click_order",
                                new StrPair("order_id", String.valueOf(order.orderId)),
                                new StrPair("order_state", OrderStatus.getType(order.status)),
                                new StrPair("order_amount", NumberConvertUtils.formatDouble(order.deposit + order.unitRent * order.rentPeriod)),
                                new StrPair("order_type", "exchange_parents"));
                        break;
                    case 2:
                        Analytics.onEvent(mContext, "order_list_click_order",
                                new StrPair("order_id", String.valueOf(order.orderId)),
                                new StrPair("order_state", OrderStatus.getType(order.status)),
                                new StrPair("order_amount", NumberConvertUtils.formatDouble(order.deposit + order.unitRent * order.rentPeriod)),
                                new StrPair("order_type", "exchange_child"));
                        break;
                }
                // Category 0 (suite and optional orders) opens OrderDetail with the id and a
                // "from" code; any other category opens VipOrderDetail with only the id.
                if (order.orderCategory == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", order.orderId);
                    bundle.putInt("from", 1912);
                    mContext.startActivity(ReusingActivityHelper.builder(mContext).setFragment(OrderDetail.class,
                            bundle).build());
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", order.orderId);
                    mContext.startActivity(ReusingActivityHelper.builder(mContext).setFragment(VipOrderDetail.class,
                            bundle).build());
                }
            }
        });
        // Each case clears toyContainer first; without removeAllViews a recycled holder would
        // append new toy rows to those of the order it showed before.
        switch (getItemViewType(position)) {
            case SUITE_ORDER:
                holder.toyContainer.removeAllViews();
                // Suite rows show at most one entry. An empty toys list shows the not-received
                // placeholder. Otherwise one row is built from order-level fields (img, suiteName,
                // unitRent, rentPeriodType, ageRange), whatever the number of toys.
                if (order.toys.isEmpty()) {
                    View item = View.inflate(mContext, R.layout.order_list_toy_not_receive, null);

                    holder.toyContainer.addView(item);
                } else {
                    View item = View.inflate(mContext, R.layout.order_list_toy_suite_item, null);

                    ImageView toyImage = (ImageView) item.findViewById(R.id.toyImage);
                    TextView toyName = (TextView) item.findViewById(R.id.toyName);
                    TextView ageRange = (TextView) item.findViewById(R.id.ageRange);
                    TextView price = (TextView) item.findViewById(R.id.price);
                    TextView priceType = (TextView) item.findViewById(R.id.priceType);
                    TextView toyNum = (TextView) item.findViewById(R.id.toyNum);
                    ImageHelper.requestImage(toyImage, order.img);
                    toyName.setText(order.suiteName);
                    // The suite is shown as a single item, so its count text is fixed at 1.
                    toyNum.setText(ResUtil.getString(R.string.toy_count, "1"));
                    price.setText(ResUtil.getString(R.string.price_input,NumberConvertUtils.formatDouble( order.unitRent)));
                    priceType.setText(ResUtil.getString(R.string.unit_input,RentUnitType.getType( order.rentPeriodType)));
                    ageRange.setText(ResUtil.getString(R.string.age_range_input,order.ageRange));

                    holder.toyContainer.addView(item);
                }
                holder.orderId.setText(order.orderId);
                // The header count for suite and optional orders comes from totalCount, not from
                // the size of the toys list.
                holder.toyNum.setText(order.totalCount + "");
                holder.rentTime.setText(order.rentPeriod+"");
                holder.rentType.setText(RentUnitType.getType(order.rentPeriodType));
                holder.orderStatus.setText(OrderStatus.getType(order.status));
                // Suite and optional rows show the normal layout with the total price; the VIP
                // branch swaps these two layouts.
                holder.vipLayout.setVisibility(View.GONE);
                holder.normalLayout.setVisibility(View.VISIBLE);
                holder.totalPrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(order.totalMoney)));

                // false selects the OrderStatus button table in showBottomButton.
                showBottomButton(order, holder, false);

                break;
            case OPTIONAL_ORDER:
                List<Toy> optionaltoyList = order.toys;
                holder.toyContainer.removeAllViews();
                // Optional orders use three layouts by toy count. None shows the placeholder, one
                // or two shows each toy in full, and three or more shows the first two toys plus a
                // "more" row. For example, 5 toys give 2 toy rows followed by the more row.
                if (optionaltoyList.size() == 0) {
                    View item = View.inflate(mContext, R.layout.order_list_toy_not_receive, null);
                    holder.toyContainer.addView(item);
                } else if (optionaltoyList.size() < 3) {

                    // Each toy uses the option item layout with a size label; the last row hides
                    // its bottom divider so the list does not end with a line.
                    for (int i = 0; i < order.toys.size(); i++) {

                        View item = View.inflate(mContext, R.layout.order_list_toy_option_item, null);
                        ImageView toyImage = (ImageView) item.findViewById(R.id.toyImage);
                        TextView toyName = (TextView) item.findViewById(R.id.toyName);
                        ImageView toySize = (ImageView) item.findViewById(R.id.toySize);
                        TextView ageRange = (TextView) item.findViewById(R.id.ageRange);
                        TextView price = (TextView) item.findViewById(R.id.price);
                        TextView priceType = (TextView) item.findViewById(R.id.priceType);
                        TextView toyNum = (TextView) item.findViewById(R.id.toyNum);

                        Toy toy = optionaltoyList.get(i);
                        ImageHelper.requestImage(toyImage, toy.image);
                        // A toyNum of 0 is shown as 1, so a toy with no count set still reads as
                        // one piece.
                        toyNum.setText(ResUtil.getString(R.string.toy_count, toy.toyNum == 0 ? 1 : toy.toyNum));
                        toyName.setText(toy.toyName);
                        // Toys flagged isSpecialMoney show specialMoney as the price and others
                        // show rentMoney; in both cases the unit label comes from the toy's own
                        // rentPeriodType.
                        if (toy.isSpecialMoney) {
                            price.setText(ResUtil.getString(R.string.price_input,NumberConvertUtils.formatDouble(toy.specialMoney)));
                            priceType.setText(ResUtil.getString(R.string.unit_input,RentUnitType.getType(toy.rentPeriodType)));
                        } else {
                            price.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.rentMoney)));
                            priceType.setText(ResUtil.getString(R.string.unit_input,RentUnitType.getType(toy.rentPeriodType)));
                        }
                        ageRange.setText(ResUtil.getString(R.string.age_range_input,toy.ageRange));
                        // DataHandleUtil.setToyLable receives the toy's size value and the size
                        // ImageView to fill.
                        DataHandleUtil.setToyLable(toy.toySize, toySize);

                        holder.toyContainer.addView(item);
                        if(i == order.toys.size() - 1){
                            item.findViewById(R.id.divider_bottom).setVisibility(View.GONE);
                        }

                    }

                } else {
                    // Only indices 0 and 1 are read, and this branch runs only when the list holds
                    // at least three toys, so both exist. These rows use the suite item layout,
                    // and the loop does not touch divider_bottom.
                    for (int i = 0; i < 2; i++) {

                        View item = View.inflate(mContext, R.layout.order_list_toy_suite_item, null);
                        ImageView toyImage = (ImageView) item.findViewById(R.id.toyImage);
                        TextView toyName = (TextView) item.findViewById(R.id.toyName);
                        ImageView toySize = (ImageView) item.findViewById(R.id.toySize);
                        TextView ageRange = (TextView) item.findViewById(R.id.ageRange);
                        TextView price = (TextView) item.findViewById(R.id.price);
                        TextView priceType = (TextView) item.findViewById(R.id.priceType);
                        TextView toyNum = (TextView) item.findViewById(R.id.toyNum);
                        Toy toy = optionaltoyList.get(i);
                        ImageHelper.requestImage(toyImage, toy.image);
                        toyNum.setText(ResUtil.getString(R.string.toy_count, toy.toyNum == 0 ? 1 : toy.toyNum));
                        toyName.setText(toy.toyName);

                        if (toy.isSpecialMoney) {
                            price.setText(ResUtil.getString(R.string.price_input,NumberConvertUtils.formatDouble(toy.specialMoney)));
                            priceType.setText(ResUtil.getString(R.string.unit_input,RentUnitType.getType(toy.rentPeriodType)));
                        } else {
                            price.setText(ResUtil.getString(R.string.price_input,NumberConvertUtils.formatDouble(toy.rentMoney)));
                            priceType.setText(ResUtil.getString(R.string.unit_input,RentUnitType.getType(toy.rentPeriodType)));
                        }
                        ageRange.setText(ResUtil.getString(R.string.age_range_input,toy.ageRange));
                        DataHandleUtil.setToyLable(toy.toySize, toySize);
                        holder.toyContainer.addView(item);

                    }
                    // Appended after the two shown toys to mark that the order holds more; it
                    // carries no data and no listener.
                    View item = View.inflate(mContext, R.layout.order_list_toy_optional_more_item, null);
                    holder.toyContainer.addView(item);

                }
                holder.orderId.setText(order.orderId);
                holder.toyNum.setText(order.totalCount + "");
                holder.rentTime.setText(order.rentPeriod+"");
                holder.rentType.setText(RentUnitType.getType(order.rentPeriodType));

                holder.orderStatus.setText(OrderStatus.getType(order.status));
                holder.vipLayout.setVisibility(View.GONE);
                holder.normalLayout.setVisibility(View.VISIBLE);
                holder.totalPrice.setText(ResUtil.getString(R.string.price_input,NumberConvertUtils.formatDouble(order.totalMoney)));

                showBottomButton(order, holder, false);
                break;
            case VIP_ORDER:
                // VIP orders list every toy in the option item layout, with no cap on the count.
                List<Toy> toyList = order.toys;
                holder.toyContainer.removeAllViews();
                if (toyList.size() == 0) {
                    View item = View.inflate(mContext, R.layout.order_list_toy_not_receive, null);
                    holder.toyContainer.addView(item);
                } else {
                    for (int i = 0; i < toyList.size(); i++) {

                        View item = View.inflate(mContext, R.layout.order_list_toy_option_item, null);

                        ImageView toyImage = (ImageView) item.findViewById(R.id.toyImage);
                        TextView toyName = (TextView) item.findViewById(R.id.toyName);
                        ImageView toySize = (ImageView) item.findViewById(R.id.toySize);
                        TextView ageRange = (TextView) item.findViewById(R.id.ageRange);
                        TextView price = (TextView) item.findViewById(R.id.price);
                        TextView priceType = (TextView) item.findViewById(R.id.priceType);
                        TextView toyNum = (TextView) item.findViewById(R.id.toyNum);

                        Toy toy = toyList.get(i);
                        ImageHelper.requestImage(toyImage, toy.image);
                        toyNum.setText(ResUtil.getString(R.string.toy_count, toy.toyNum == 0 ? 1 : toy.toyNum));
                        toyName.setText(toy.toyName);

                        if (toy.isSpecialMoney) {
                            price.setText(ResUtil.getString(R.string.price_input,NumberConvertUtils.formatDouble(toy.specialMoney)));
                            priceType.setText(ResUtil.getString(R.string.unit_input,RentUnitType.getType(toy.rentPeriodType)));
                        } else {
                            price.setText(ResUtil.getString(R.string.price_input,NumberConvertUtils.formatDouble(toy.rentMoney)));
                            priceType.setText(ResUtil.getString(R.string.unit_input,RentUnitType.getType(toy.rentPeriodType)));
                        }
                        ageRange.setText(ResUtil.getString(R.string.age_range_input,toy.ageRange));
                        // Only the row at index 2, the third toy, hides its bottom divider. With
                        // fewer than three toys no divider is hidden, and with more than three the
                        // later rows keep theirs.
                        if(i == 2){
                            item.findViewById(R.id.divider_bottom).setVisibility(View.GONE);
                        }
                        DataHandleUtil.setToyLable(toy.toySize, toySize);

                        holder.toyContainer.addView(item);
                    }

                }
                holder.orderId.setText(order.orderId);
                // The VIP header count is the number of toy entries, not totalCount; 3 entries
                // with toyNum 2 each still show 3.
                holder.toyNum.setText(order.toys.size() + "");
                holder.rentTime.setText(order.rentPeriod+"");
                holder.rentType.setText(RentUnitType.getType(order.rentPeriodType));
                // VIP status text comes from VipOrderStatus rather than OrderStatus.
                holder.orderStatus.setText(VipOrderStatus.getType(order.status));

                // The VIP layout replaces the normal one, so no total price is written for these
                // rows.
                holder.vipLayout.setVisibility(View.VISIBLE);
                holder.normalLayout.setVisibility(View.GONE);
                showBottomButton(order, holder, true);
                break;
        }
    }

    /**
     * Configures btnLeft and btnRight for one order from its status, using VipOrderStatus when
     * isVip is true and OrderStatus otherwise. Cases set new text and listeners, and several hide
     * one button or change the right button's background. The method therefore first restores both
     * buttons to visible with the yellow background. Without that reset, a recycled row would
     * inherit a hidden button or another background from an earlier order.
     */
    private void showBottomButton(final Order order, ItemOrderListHolder holder, final boolean isVip) {
        LinearLayout bottomButtonLayout = holder.bottomButtonLayout;
        TextView btnLeft = holder.btnLeft;
        TextView btnRight = holder.btnRight;
        btnRight.setVisibility(View.VISIBLE);
        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setBackgroundResource(R.drawable.shape_order_btn_yellow);
        if (isVip) {
//          vip
            switch (VipOrderStatus.getOrderStatus(order.status)) {

                // Closed VIP order: delete on the left, share on the right. Share opens Invitation
                // with no arguments and checks neither isloading nor double clicks.
                case ORDER_CLOSED:
                    btnLeft.setText(ResUtil.getString(R.string.delete_order));
                    btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Guarded handlers ignore the tap when ViewUtil.isFastDoubleClick
                            // reports a quick repeat, or while isloading is set by a pending
                            // action in any row.
                            if (!ViewUtil.isFastDoubleClick() && !isloading) {
                                deleteOrder(order, isVip);
                            }

                        }
                    });
                    btnRight.setText(ResUtil.getString(R.string.share));
                    btnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.onEvent(mContext, "order_list_share");
                            mContext.startActivity(ReusingActivityHelper.builder(mContext).setFragment(Invitation.class,
                                    null).build());
                        }
                    });
                    break;
                // Canceled VIP order: delete on the left, and reorder on the right, which returns
                // to MainActivity instead of resubmitting this order.
                case ORDER_CANCELED:
                    btnLeft.setText(ResUtil.getString(R.string.delete_order));
                    btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ViewUtil.isFastDoubleClick() && !isloading) {
                                deleteOrder(order, isVip);
                            }

                        }
                    });
                    btnRight.setText(ResUtil.getString(R.string.reorder));
                    btnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ViewUtil.isFastDoubleClick() && !isloading) {
                                vipReOrder();
                            }
                        }
                    });
                    break;
                // Returned VIP toys: contact on the left, and an exchange button only when
                // canChange is set, opening VipExchangeToy with no arguments; otherwise the right
                // button is hidden.
                case TOY_RETURNED:
                    btnLeft.setText(ResUtil.getString(R.string.contact_us));
                    btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ViewUtil.isFastDoubleClick() && !isloading) {
                                OpenChatHelper.contactUs(OrderList);
                                // Contact events log the raw status and orderType, while most
                                // other events map the value through OrderStatus.getType first.
                                Analytics.onEvent(mContext, "order_list_contact",
                                        new StrPair("order_state", order.status),
                                        new StrPair("order_type", order.orderType));
                            }

                        }
                    });
                    if (order.canChange) {
                        btnRight.setText(ResUtil.getString(R.string.exchange_toy_2));
                        btnRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!ViewUtil.isFastDoubleClick() && !isloading) {
                                    Analytics.onEvent(mContext, "order_list_change_toy",
                                            new StrPair("order_type", OrderStatus.getType(order.orderType)));
                                    mContext.startActivity(ReusingActivityHelper.builder(mContext).setFragment(
                                            VipExchangeToy.class, null).build());
                                }
                            }
                        });
                    }else{
                        btnRight.setVisibility(View.GONE);
                    }

                    break;
                // Any other VIP status offers only contact on the left; the right button is
                // hidden.
                default:
                    btnLeft.setText(ResUtil.getString(R.string.contact_us));
                    btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ViewUtil.isFastDoubleClick() && !isloading) {
                                OpenChatHelper.contactUs(OrderList);
                                Analytics.onEvent(mContext, "order_list_contact",
                                        new StrPair("order_state", order.status),
                                        new StrPair("order_type", order.orderType));
                            }

                        }
                    });
                    btnRight.setVisibility(View.GONE);

                    break;
            }
        } else {
//          suite or optional
            switch (OrderStatus.getOrderStatus(order.status)) {
                // Awaiting payment: the left button asks to confirm and then cancels on the
                // server; the right button opens OrderPay through pay.
                case PAY_WAITING:
                    btnLeft.setText(ResUtil.getString(R.string.cancel_order));
                    btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ViewUtil.isFastDoubleClick() && !isloading) {
                                cancelOrder(order);
                            }

                        }
                    });
                    btnRight.setText(ResUtil.getString(R.string.pay_now));
                    btnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ViewUtil.isFastDoubleClick() && !isloading) {
                                pay(order);
                            }

                        }
                    });
                    break;
                // Deposit refunded: contact on the left, and deposit withdrawal on the right only
                // if canWithdraw is set; DepositWithdraw is opened without arguments.
                case DEPOSIT_ALREADY_REFUND:

                    btnLeft.setText(ResUtil.getString(R.string.contact_us));
                    btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ViewUtil.isFastDoubleClick() && !isloading) {
                                OpenChatHelper.contactUs(OrderList);
                                Analytics.onEvent(mContext, "order_list_contact",
                                        new StrPair("order_state", order.status),
                                        new StrPair("order_type", order.orderType));
                            }

                        }
                    });
                    if (order.canWithdraw) {
                        btnRight.setText(ResUtil.getString(R.string.deposit_withdraw));
                        btnRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                if (!ViewUtil.isFastDoubleClick() && !isloading) {
                                    Analytics.onEvent(mContext, "order_list_recieve_deposit");
                                    mContext.startActivity(ReusingActivityHelper.builder(mContext).setFragment(
                                            DepositWithdraw.class, null).build());
                                }
                            }
                        });
                    }else{
                        btnRight.setVisibility(View.GONE);
                    }
                    break;
                // Canceled normal order: delete on the left, and retry only when canSa is set;
                // retry goes through reOrder.
                case ORDER_CANCELED:
                    btnLeft.setText(ResUtil.getString(R.string.delete_order));
                    btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ViewUtil.isFastDoubleClick() && !isloading) {
                                deleteOrder(order, isVip);
                            }

                        }
                    });
                    if (order.canSa) {
                        btnRight.setText(ResUtil.getString(R.string.retry));
                        btnRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!ViewUtil.isFastDoubleClick() && !isloading) {
                                    reOrder(order);
                                }
                            }
                        });
                    }else{
                        btnRight.setVisibility(View.GONE);
                    }

                    break;
                // Near the deadline, the right button depends on canChange. Exchange goes to
                // exchangeToy; otherwise the button offers contact and takes the delete_order
                // background in place of the yellow one.
                case APPROACH_DDL:

                    if (order.canChange) {
                        btnRight.setText(ResUtil.getString(R.string.exchange_toy));
                        btnRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!ViewUtil.isFastDoubleClick() && !isloading) {
                                    exchangeToy(order);
                                }
                            }
                        });
                    } else {
                        btnRight.setText(ResUtil.getString(R.string.contact_us));
                        btnRight.setBackgroundResource(R.drawable.delete_order);
                        btnRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!ViewUtil.isFastDoubleClick() && !isloading) {
                                    OpenChatHelper.contactUs(OrderList);
                                    Analytics.onEvent(mContext, "order_list_contact",
                                            new StrPair("order_state", order.status),
                                            new StrPair("order_type", order.orderType));
                                }

                            }
                        });
                    }
                    // The left button is used only for deliveryMethod 2, where it shows the return
                    // address; for any other method btnLeft is passed to ViewUtil.goneView.
                    if(order.deliveryMethod == 2){
                        btnLeft.setText(ResUtil.getString(R.string.return_address));
                        btnLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Builds a one-entry dialog from sendBackInfo, with consignee name
                                // and phone as the entry title and the address as its description.
                                // This handler has no double-click or isloading check.
                                ReturnDialogDataBean bean = new ReturnDialogDataBean();
                                bean.setTitle("归还地址");
                                ArrayList<ReturnDialogDataBean.DialogData> dialogDatas = new ArrayList<>();
                                dialogDatas.add((new ReturnDialogDataBean()).new DialogData().setDataTitle("签收人： "+order.sendBackInfo.consignee_name+" "+order.sendBackInfo.consignee_phone)
                                        .setDateDes("地址： "+order.sendBackInfo.consignee_address));

                                bean.setDataList(dialogDatas);
                                new ReturnDesDialog.Builder(mContext).setDialogDataBean(bean)
                                        .setPositiveButton( new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).create().showDialog();
                            }
                        });
                    }else {
                        ViewUtil.goneView(btnLeft, false);
                    }
                    break;

                // A closed normal order gets the same pair as a closed VIP order: delete, and an
                // unguarded share.
                case ORDER_CLOSED:
                    btnLeft.setText(ResUtil.getString(R.string.delete_order));
                    btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ViewUtil.isFastDoubleClick() && !isloading) {
                                deleteOrder(order, isVip);
                            }

                        }
                    });
                    btnRight.setText(ResUtil.getString(R.string.share));
                    btnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.onEvent(mContext, "order_list_share");
                            mContext.startActivity(ReusingActivityHelper.builder(mContext).setFragment(Invitation.class,
                                    null).build());
                        }
                    });

                    break;
                // Returned toys: contact, plus exchange through exchangeToy when canChange is set.
                case TOY_RETURNED:
                    btnLeft.setText(ResUtil.getString(R.string.contact_us));
                    btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ViewUtil.isFastDoubleClick() && !isloading) {
                                OpenChatHelper.contactUs(OrderList);
                                Analytics.onEvent(mContext, "order_list_contact",
                                        new StrPair("order_state", order.status),
                                        new StrPair("order_type", order.orderType));
                            }

                        }
                    });
                    if (order.canChange) {
                        btnRight.setText(ResUtil.getString(R.string.exchange_toy_2));
                        btnRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!ViewUtil.isFastDoubleClick() && !isloading) {
                                    exchangeToy(order);
                                }
                            }
                        });
                    }else{
                        btnRight.setVisibility(View.GONE);
                    }
                    break;
                // Any other status offers only contact; the right button is hidden.
                default:
                    btnLeft.setText(ResUtil.getString(R.string.contact_us));
                    btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ViewUtil.isFastDoubleClick() && !isloading) {
                                OpenChatHelper.contactUs(OrderList);
                                Analytics.onEvent(mContext, "order_list_contact",
                                        new StrPair("order_state", order.status),
                                        new StrPair("order_type", order.orderType));
                            }

                        }
                    });
                    btnRight.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Logs a delete event, then asks for confirmation and deletes on the server; on success the
     * order is also removed from the local list.
     */
    private void deleteOrder(final Order order, final boolean isVip) {
        Analytics.onEvent(mContext, "order_list_delete",
                new StrPair("order_state", order.status),
                new StrPair("order_type", order.orderType));
        // Set before the dialog opens so other guarded buttons stay blocked while it is up;
        // success, failure, error and the negative button each clear it.
        isloading = true;
        // Only VIP orders or orders with isDelete set reach the dialog; for any other order the
        // event is logged and the flag is cleared at once with no request.
        if (isVip || order.isDelete) {
            DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    super.onPositive(dialog);
                    // A fresh OrderApi is created for each delete rather than using the shared
                    // orderApi field.
                    new OrderApi().delete(order.orderId, new ToyNetResponseListener() {
                        @Override
                        public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                            super.onRequestSucceed(request, data);
                            isloading = false;
                            removeOrder(order);
                            // When the last order was removed, a refresh event is posted; with
                            // orders left, the list is only updated locally through removeOrder.
                            if(orders.size() <= 0){
                                EventBus.getDefault().post(new RefreshOrderListEvent());
                            }
                        }

                        @Override
                        public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                            super.onRequestFailed(request, data);
                            isloading = false;

                        }

                        @Override
                        public void onError(Request<ToyResponse> request, DescribableException error) {
                            super.onError(request, error);
                            isloading = false;

                        }
                    });
                }

                // Dismissing with the negative button also clears the flag; otherwise guarded
                // buttons would stay blocked.
                @Override
                public void onNegative(DialogInterface dialog) {
                    super.onNegative(dialog);
                    isloading = false;
                }
            };

            DialogUtils.showConfirm(mContext, ResUtil.getString(R.string.close), ResUtil.getString(R.string
                    .sure_delete_order), callback);

        } else {
            isloading = false;
        }

    }

    /**
     * Returns to MainActivity with a "code" extra. CLEAR_TOP with SINGLE_TOP brings an existing
     * MainActivity to the front, finishing activities above it, and delivers the intent to that
     * instance. NEW_TASK allows the start from a non-Activity context.
     */
    private void vipReOrder() {
        Analytics.onEvent(mContext, "order_list_reorder_mem_card");
        Intent intent = new Intent(mContext, com.ellania.toy.activity.MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("code", 1925);
        mContext.startActivity(intent);
    }

    /**
     * Asks for confirmation, then calls cancel on the shared OrderApi. Success shows a toast and
     * posts RefreshOrderListEvent, so the list reloads with the new status instead of editing the
     * row locally. Failure shows the server message from data.msg, and each callback clears
     * isloading.
     */
    private void cancelOrder(final Order order) {
        isloading = true;
        Analytics.onEvent(mContext, "order_list_cancel",
                new StrPair("order_type", OrderStatus.getType(order.orderType)));
        DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
            @Override
            public void onPositive(DialogInterface dialog) {
                super.onPositive(dialog);
                orderApi.cancel(order.orderId, new ToyNetResponseListener() {
                    @Override
                    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                        super.onRequestSucceed(request, data);
                        ToastUtil.toast("取消成功");
                        isloading = false;
                        EventBus.getDefault().post(new RefreshOrderListEvent());
                    }

                    @Override
                    public void onRequestFailed(Request<ToyResponse> request,
                            ToyResponse data) {
                        super.onRequestFailed(request, data);
                        ToastUtil.toast(data.msg);
                        isloading = false;
                    }

                    @Override
                    public void onError(Request<ToyResponse> request,
                            DescribableException error) {
                        super.onError(request, error);
                        isloading = false;
                    }
                });
            }

            @Override public void onNegative(DialogInterface dialog) {
                super.onNegative(dialog);
                isloading = false;

            }
        };

        DialogUtils.showDIYConfirm(mContext, ResUtil.getString(R.string.confirm), ResUtil.getString(R.string
                .order_cancel_sure), callback, ResUtil.getString(R.string.cancel), ResUtil.getString(R.string.ok));
    }

    /**
     * Opens OrderPay for this order through the fragment with request code 1933, so the result is
     * delivered to the OrderList fragment's onActivityResult and not to this adapter.
     */
    private void pay(Order order) {
        Analytics.onEvent(mContext, "order_list_pay",
                new StrPair("order_type", OrderStatus.getType(order.orderType)));
        Bundle bundle = new Bundle();
        bundle.putString("orderId", order.orderId);
        bundle.putInt("from", 1911);
        OrderList
                .startActivityForResult(ReusingActivityHelper.builder(mContext).setFragment(OrderPay.class, bundle)
                        .build
                                (), 1933);
    }

    /**
     * Follows the same confirm-then-request pattern as cancelOrder but calls confirmDeposit;
     * success only posts the refresh event, with no toast.
     */
    private void confirmDeposit(final Order order) {
        isloading = true;
        Analytics.onEvent(mContext, "order_dtl_confirm_deposit",
                new StrPair("order_state", OrderStatus.getType(order.status)));
        DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
            @Override
            public void onPositive(DialogInterface dialog) {
                super.onPositive(dialog);
                orderApi.confirmDeposit(order.orderId, new ToyNetResponseListener() {
                    @Override
                    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                        super.onRequestSucceed(request, data);
                        isloading = false;
                        EventBus.getDefault().post(new RefreshOrderListEvent());
                    }

                    @Override
                    public void onRequestFailed(Request<ToyResponse> request,
                            ToyResponse data) {
                        super.onRequestFailed(request, data);
                        isloading = false;
                    }

                    @Override
                    public void onError(Request<ToyResponse> request,
                            DescribableException error) {
                        super.onError(request, error);
                        isloading = false;
                    }
                });
            }

            @Override public void onNegative(DialogInterface dialog) {
                super.onNegative(dialog);
                isloading = false;

            }
        };

        DialogUtils.showDIYConfirm(mContext, ResUtil.getString(R.string.confirm), ResUtil.getString(R.string
                .confirm_deposit_sure), callback, ResUtil.getString(R.string.cancel), ResUtil.getString(R.string.ok));
    }

    /**
     * Logs a detail-screen event and returns to MainActivity with a "code" extra, using the same
     * intent flags as vipReOrder.
     */
    private void returnHome(Order order) {
        Analytics.onEvent(mContext, "order_dtl_home",
                new StrPair("order_state", OrderStatus.getType(order.status)));
        Intent intent = new Intent(mContext, com.ellania.toy.activity.MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent
                .FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("code", 1914);
        mContext.startActivity(intent);
    }

    /**
     * Without a network connection, only a toast is shown and no event is logged.
     */
    private void reOrder(final Order order) {
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toast(mContext, R.string.no_network);
        } else {
            Analytics.onEvent(mContext, "order_list_reorder",
                    new StrPair("order_type", OrderStatus.getType(order.orderType)));
            // orderType 1 is resubmitted with submitAgain; only the success callback is
            // overridden, and it opens the shopping cart. Other types open SuiteDetail for suiteId
            // with reTry set. isloading is neither checked nor set here.
            if (order.orderType == 1) {
                orderApi.submitAgain(order.orderId, new ToyNetResponseListener() {
                    @Override
                    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                        super.onRequestSucceed(request, data);
                        mContext.startActivity(ReusingActivityHelper.builder(mContext).setFragment(ShoppingCart
                                .class, null).build());
                    }
                });
            } else {
                Bundle bundle = new Bundle();
                bundle.putLong("id", order.suiteId);
                bundle.putBoolean("reTry", true);
                mContext.startActivity(ReusingActivityHelper.builder(mContext).setFragment(SuiteDetail.class, bundle)
                        .build());
            }
        }
    }

    /**
     * Logs two events, then opens ExchangeToy with the order id under "porderId" and the order's
     * toys. The second event's order_type follows the same orderRole rule as the row click.
     */
    private void exchangeToy(final Order order) {
        Analytics.onEvent(mContext, "order_list_relet",
                new StrPair("order_type", OrderStatus.getType(order.orderType)));
        switch (order.orderRole) {
            case 0:
                Analytics.onEvent(mContext, "order_dtl_change_toy",
                        new StrPair("order_state", OrderStatus.getType(order.status)),
                        new StrPair("order_type", order.orderCategory == 0? "normal" :"mem_card"));
                break;
            case 1:
                Analytics.onEvent(mContext, "order_dtl_change_toy",
                        new StrPair("order_state", OrderStatus.getType(order.status)),
                        new StrPair("order_type", "exchange_parents"));
                break;
            case 2:
                Analytics.onEvent(mContext, "order_dtl_change_toy",
                        new StrPair("order_state", OrderStatus.getType(order.status)),
                        new StrPair("order_type", "exchange_child"));
                break;
        }

        Bundle bundle = new Bundle();
        bundle.putString("porderId", order.orderId);
        bundle.putParcelableArrayList("toys", order.toys);
        // allChoose is false only when the status maps to APPROACH_DDL; an order reaching here
        // from TOY_RETURNED gets true.
        if(OrderStatus.APPROACH_DDL == OrderStatus.getOrderStatus(order.status)){
            bundle.putBoolean("allChoose",false);
        }else{
            bundle.putBoolean("allChoose",true);
        }
        mContext.startActivity(ReusingActivityHelper.builder(mContext).setFragment(ExchangeToy.class, bundle).build
                ());
    }

    /**
     * Appends a page to the current list and rebinds every row; the argument must be non-null for
     * addAll.
     */
    public void addOrders(List<Order> list) {
        orders.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Swaps in the caller's list object itself and rebinds all rows; later addOrders and
     * removeOrder calls change that object.
     */
    public void updateOrders(List<Order> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to order under Order.equals and rebinds all rows.
     */
    public void removeOrder(Order order) {
        orders.remove(order);
        notifyDataSetChanged();
    }

    /**
     * Row count is the list size, so an empty list shows no rows.
     */
    @Override
    public int getItemCount() {
        return orders.size();
    }


    /**
     * orderCategory 0 with orderType 0 gives SUITE_ORDER, and category 0 with any other type gives
     * OPTIONAL_ORDER. Any nonzero category gives VIP_ORDER whatever its type. For example,
     * category 0 with type 1 is optional, and category 1 with type 0 is VIP.
     */
    @Override
    public int getItemViewType(int position) {
        int type = OPTIONAL_ORDER;
        if(orders.get(position).orderCategory == 0){
            switch (orders.get(position).orderType) {
                case 0:
                    type = SUITE_ORDER;
                    break;
                default:
                    type = OPTIONAL_ORDER;
            }
        }else{

            type = VIP_ORDER;
        }
        return type;
    }
}
