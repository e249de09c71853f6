/*
 * Binds a list of Order records to list rows in three row layouts, chosen per order by
 * getItemViewType from orderCategory and orderType. getView sends each position to one of three
 * builder methods. Each builder reuses a typed view holder kept in the row's tag, or inflates a
 * fresh row, then fills in order id, status, toys, prices and rent period. The orders list is the
 * only shared state: addOrders, updateOrders and removeOrder change it and call
 * notifyDataSetChanged. The delete button on suite and optional rows reaches removeOrder only
 * after the user confirms a dialog and OrderApi reports success.
 */
package com.ellania.toy.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.enumHome.OrderStatus;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.enumHome.VipOrderStatus;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.Order;
import com.ellania.toy.model.Toy;
import com.ellania.toy.netapi.OrderApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {


    /**
     * Backing list. It is null until the first addOrders or updateOrders call; getCount treats
     * null as empty, but getItem, getItemViewType, getView and removeOrder need a list to exist.
     */
    private List<Order> orders;
    /**
     * BaseAdapter uses getItemViewType as an index into per-type recycle pools, so the three row
     * type values must stay within 0 to TYPE_COUNT - 1.
     */
    private static final int TYPE_COUNT = 3;
    private static final int SUITE_ORDER = 0;
    private static final int OPTIONAL_ORDER = 1;
    private static final int VIP_ORDER = 2;

    /**
     * Appends to the current list, creating an empty ArrayList on first use. If updateOrders
     * installed a caller's list, that same list object receives the new items.
     */
    public void addOrders(List<Order> orders) {
        if (this.orders == null) {
            this.orders = new ArrayList<>();
        }
        this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    /**
     * Replaces the backing list with the caller's list by reference, so later addOrders and
     * removeOrder calls change the caller's list too.
     */
    public void updateOrders(List<Order> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * List.remove(Object) drops the first element equal to order. The delete callbacks pass the
     * same Order object the row was bound with, so it is found even when Order has no equals
     * override.
     */
    public void removeOrder(Order order) {
        this.orders.remove(order);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Only orderCategory 0 is split further: orderType 0 gives the suite layout and any other
     * orderType gives the optional layout, while any nonzero orderCategory gives the VIP layout.
     * For example, category 0 with type 2 maps to OPTIONAL_ORDER, and category 1 with type 0 maps
     * to VIP_ORDER.
     */
    @Override
    public int getItemViewType(int position) {
        Order order = orders.get(position);
        if (order.orderCategory == 0) {
            switch (order.orderType) {
                case 0:
                    return SUITE_ORDER;
                default:
                    return OPTIONAL_ORDER;
            }
        } else {
            return VIP_ORDER;
        }
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    /**
     * Ids are plain positions, so after removeOrder every later row's id shifts down by one.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Order order = orders.get(position);
        // Dispatching through getItemViewType keeps the builder chosen here matched to the recycle
        // pool the list view drew convertView from; the default label shares the suite branch.
        switch (getItemViewType(position)) {
            case OPTIONAL_ORDER: {
                return getToyItemView(convertView, order, parent);
            }
            case VIP_ORDER: {
                return getVipItemView(convertView, order, parent);
            }

            case SUITE_ORDER:
            default: {
                return getSuiteItemView(convertView, order, parent);
            }
        }
    }

    /**
     * Builds a VIP row showing the order id, the VIP status text and up to three toy thumbnails
     * with names, taken from order.toys rather than order.toyList.
     */
    private View getVipItemView(View convertView, Order order, ViewGroup parent) {
        VipViewHolder holder;
        // A holder is reused only when the recycled row's tag is a VipViewHolder, meaning this
        // method inflated it. A null convertView or any other tag leads to a fresh inflate of
        // item_order_vip.
        if (convertView != null && convertView.getTag() instanceof VipViewHolder) {
            holder = (VipViewHolder) convertView.getTag();
        } else {
            holder = new VipViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_order_vip, parent, false);
            holder.orderId = (TextView) convertView.findViewById(R.id.order_id);
            holder.orderStatus = (TextView) convertView.findViewById(R.id.order_status);
            holder.toyImage1 = (ImageView) convertView.findViewById(R.id.image1);
            holder.toyImage2 = (ImageView) convertView.findViewById(R.id.image2);
            holder.toyImage3 = (ImageView) convertView.findViewById(R.id.image3);
            holder.toyName1 = (TextView) convertView.findViewById(R.id.name1);
            holder.toyName2 = (TextView) convertView.findViewById(R.id.name2);
            holder.toyName3 = (TextView) convertView.findViewById(R.id.name3);
            convertView.setTag(holder);
        }
        /* set data */
        holder.orderId.setText(order.orderId);
        // Status text comes from VipOrderStatus here, while the other two row types use
        // OrderStatus.
        holder.orderStatus.setText(VipOrderStatus.getType(order.status));
        List<Toy> toyList = order.toys;
        // Slots two and three are hidden before the size switch because a recycled row may still
        // show them from an order with more toys; each case then shows only the slots it fills.
        ViewUtil.goneView(holder.toyImage2, false);
        ViewUtil.goneView(holder.toyImage3, false);
        ViewUtil.goneView(holder.toyName2, false);
        ViewUtil.goneView(holder.toyName3, false);
        // Size 1 fills slot one and size 2 fills slots one and two. Size 3 and every other size
        // fall to the default branch, which reads indices 0 to 2, so an order of five toys shows
        // only its first three.
        switch (toyList.size()) {
            case 2: {
                ViewUtil.showView(holder.toyImage2, false);
                ViewUtil.showView(holder.toyName2, false);
                Toy toy = toyList.get(0);
                ImageHelper.requestImage(holder.toyImage1, toy.image);
                holder.toyName1.setText(toy.toyName);
                toy = toyList.get(1);
                holder.toyName2.setText(toy.toyName);
                ImageHelper.requestImage(holder.toyImage2, toy.image);
                break;
            }

            case 1:
                // This toy variable is scoped to the whole switch body, which is why the default
                // branch below assigns it without declaring it again.
                Toy toy = toyList.get(0);
                ImageHelper.requestImage(holder.toyImage1, toy.image);
                holder.toyName1.setText(toy.toyName);
                break;
            case 3:
            default:
                ViewUtil.showView(holder.toyImage2, false);
                ViewUtil.showView(holder.toyName2, false);
                ViewUtil.showView(holder.toyImage3, false);
                ViewUtil.showView(holder.toyName3, false);
                toy = toyList.get(0);
                ImageHelper.requestImage(holder.toyImage1, toy.image);
                holder.toyName1.setText(toy.toyName);
                toy = toyList.get(1);
                holder.toyName2.setText(toy.toyName);
                ImageHelper.requestImage(holder.toyImage2, toy.image);
                toy = toyList.get(2);
                holder.toyName3.setText(toy.toyName);
                ImageHelper.requestImage(holder.toyImage3, toy.image);
                break;

        }
        return convertView;
    }

    /**
     * Builds an optional-order row: the same three-slot toy strip as VIP rows, read from
     * order.toyList, plus toy count, unit rent, deposit, total, rent period and a delete button
     * that is shown only for deletable orders.
     */
    private View getToyItemView(View convertView, final Order order, ViewGroup parent) {
        RentUnitType rentUnitType = RentUnitType.getRentUnitType(order.rentPeriodType);
        // An unrecognised rentPeriodType or a null toyList skips all binding, and convertView is
        // handed back exactly as received.
        if (rentUnitType == null || order.toyList == null) {
            return convertView;
        }
        ToyViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof ToyViewHolder) {
            holder = (ToyViewHolder) convertView.getTag();
        } else {
            holder = new ToyViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_order_optional, parent, false);
            holder.orderId = (TextView) convertView.findViewById(R.id.order_id);
            holder.orderStatus = (TextView) convertView.findViewById(R.id.order_status);
            holder.toysCount = (TextView) convertView.findViewById(R.id.toys_count);
            holder.rent = (TextView) convertView.findViewById(R.id.rent);
            holder.deposit = (TextView) convertView.findViewById(R.id.deposit);
            holder.totalPrice = (TextView) convertView.findViewById(R.id.total_price);
            holder.rentPeriod = (TextView) convertView.findViewById(R.id.rent_period);
            holder.depositLayout = convertView.findViewById(R.id.deposit_layout);
            holder.delete = (TextView) convertView.findViewById(R.id.delete);

            holder.toyImage1 = (ImageView) convertView.findViewById(R.id.image1);
            holder.toyImage2 = (ImageView) convertView.findViewById(R.id.image2);
            holder.toyImage3 = (ImageView) convertView.findViewById(R.id.image3);
            holder.toyName1 = (TextView) convertView.findViewById(R.id.name1);
            holder.toyName2 = (TextView) convertView.findViewById(R.id.name2);
            holder.toyName3 = (TextView) convertView.findViewById(R.id.name3);
            convertView.setTag(holder);
        }
        // Slot reset and filling follow the same size rules as getVipItemView: hide slots two and
        // three first, then show what the toy count needs.
        List<Toy> toyList = order.toyList;
        ViewUtil.goneView(holder.toyImage2, false);
        ViewUtil.goneView(holder.toyImage3, false);
        ViewUtil.goneView(holder.toyName2, false);
        ViewUtil.goneView(holder.toyName3, false);
        switch (toyList.size()) {
            case 2: {
                ViewUtil.showView(holder.toyImage2, false);
                ViewUtil.showView(holder.toyName2, false);
                Toy toy = toyList.get(0);
                ImageHelper.requestImage(holder.toyImage1, toy.image);
                holder.toyName1.setText(toy.toyName);
                toy = toyList.get(1);
                holder.toyName2.setText(toy.toyName);
                ImageHelper.requestImage(holder.toyImage2, toy.image);
                break;
            }

            case 1:
                Toy toy = toyList.get(0);
                ImageHelper.requestImage(holder.toyImage1, toy.image);
                holder.toyName1.setText(toy.toyName);
                break;
            case 3:
            default:
                ViewUtil.showView(holder.toyImage2, false);
                ViewUtil.showView(holder.toyName2, false);
                ViewUtil.showView(holder.toyImage3, false);
                ViewUtil.showView(holder.toyName3, false);
                toy = toyList.get(0);
                ImageHelper.requestImage(holder.toyImage1, toy.image);
                holder.toyName1.setText(toy.toyName);
                toy = toyList.get(1);
                holder.toyName2.setText(toy.toyName);
                ImageHelper.requestImage(holder.toyImage2, toy.image);
                toy = toyList.get(2);
                holder.toyName3.setText(toy.toyName);
                ImageHelper.requestImage(holder.toyImage3, toy.image);
                break;

        }

        holder.orderId.setText(order.orderId);
        holder.orderStatus.setText(OrderStatus.getType(order.status));
        // The count shown here comes from order.totalCount; suite rows use order.toyCount instead.
        holder.toysCount.setText(ResUtil.getString(R.string.toys_count_unit, order.totalCount));
        holder.rent.setTextColor(ResUtil.getColor(R.color.order_list_rent));
        // Unit rent is formatted with the price_unit_input template, filled with the label
        // RentUnitType.getType returns for the order's rentPeriodType. The rent colour is set
        // again on every bind.
        holder.rent.setText(NumberConvertUtils.formatDouble(order.unitRent, ResUtil.getString(R
                .string.price_unit_input, RentUnitType.getType(order.rentPeriodType))));
        // A zero deposit hides the whole deposit layout. Any other value shows it with the amount
        // formatted into price_input, which also re-shows a layout hidden by a recycled
        // zero-deposit row.
        if (order.deposit == 0) {
            ViewUtil.goneView(holder.depositLayout, false);
        } else {
            ViewUtil.showView(holder.depositLayout, false);
            holder.deposit.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils
                    .formatDouble(order.deposit)));
        }
        holder.totalPrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils
                .formatDouble(order.totalMoney)));
        // Each rent unit picks its own period template, filled with order.rentPeriod, and the
        // result is wrapped in rent_period_time. For example, a WEEK order with rentPeriod 2 uses
        // rent_period_week with 2.
        switch (rentUnitType) {
            case DAY: {
                holder.rentPeriod.setText(ResUtil.getString(R.string.rent_period_time, ResUtil
                        .getString(R.string.rent_period_day, order.rentPeriod)));
                break;
            }
            case WEEK: {
                holder.rentPeriod.setText(ResUtil.getString(R.string.rent_period_time, ResUtil
                        .getString(R.string.rent_period_week, order.rentPeriod)));
                break;
            }
            case MONTH: {
                holder.rentPeriod.setText(ResUtil.getString(R.string.rent_period_time, ResUtil
                        .getString(R.string.rent_period_month, order.rentPeriod)));
                break;
            }
            case YEAR: {
                holder.rentPeriod.setText(ResUtil.getString(R.string.rent_period_time, ResUtil
                        .getString(R.string.rent_period_year, order.rentPeriod)));
                break;
            }
        }

        // The click listener is replaced on every bind, so a recycled delete button always acts on
        // the order captured in this call and not on the row's previous order.
        if (order.isDelete) {
            ViewUtil.showView(holder.delete, false);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback
                            () {

                        @Override
                        public void onPositive(DialogInterface dialog) {
                            // Runs only after the confirm dialog's positive button. The delete
                            // request sends the order id, and the row leaves the list only in
                            // onRequestSucceed, so an unsuccessful request leaves the order on
                            // screen.
                            super.onPositive(dialog);
                            new OrderApi().delete(order.orderId, new
                                    ToyNetResponseListener() {
                                        @Override
                                        public void onRequestSucceed(Request<ToyResponse>
                                                                             request,
                                                                     ToyResponse data) {
                                            super.onRequestSucceed(request, data);
                                            removeOrder(order);
                                        }
                                    });
                        }
                    };
                    // Shows the confirm dialog with the close and sure_delete_order strings; no
                    // request is sent until the positive button triggers the callback above.
                    DialogUtils.showConfirm(v.getContext(), ResUtil.getString(R.string.close),
                            ResUtil.getString(R.string.sure_delete_order), callback);
                }
            });
        } else {
            ViewUtil.goneView(holder.delete, false);
        }
        return convertView;
    }

    /**
     * Builds a suite row with image, suite name, age range and toy count from order.toyCount.
     * Rent, deposit, period and delete handling are the same as in getToyItemView.
     */
    private View getSuiteItemView(View convertView, final Order order, ViewGroup parent) {
        RentUnitType rentUnitType = RentUnitType.getRentUnitType(order.rentPeriodType);
        // Only an unrecognised rentPeriodType skips binding here; suite rows read no toy list.
        if (rentUnitType == null) {
            return convertView;
        }
        SuiteViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof SuiteViewHolder) {
            holder = (SuiteViewHolder) convertView.getTag();
        } else {
            holder = new SuiteViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_order, parent, false);
            holder.orderId = (TextView) convertView.findViewById(R.id.order_id);
            holder.orderStatus = (TextView) convertView.findViewById(R.id.order_status);
            holder.suiteImage = (ImageView) convertView.findViewById(R.id.suite_img);
            holder.suiteName = (TextView) convertView.findViewById(R.id.suite_name);
            holder.adaptivePhase = (TextView) convertView.findViewById(R.id.adaptive_phase);
            holder.toysCount = (TextView) convertView.findViewById(R.id.toys_count);
            holder.rent = (TextView) convertView.findViewById(R.id.rent);
            holder.deposit = (TextView) convertView.findViewById(R.id.deposit);
            holder.totalPrice = (TextView) convertView.findViewById(R.id.total_price);
            holder.rentPeriod = (TextView) convertView.findViewById(R.id.rent_period);
            holder.depositLayout = convertView.findViewById(R.id.deposit_layout);
            holder.delete = (TextView) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        }
        holder.orderId.setText(order.orderId);
        holder.orderStatus.setText(OrderStatus.getType(order.status));
        // The suite image is loaded only when the inflated layout has a suite_img view, and a
        // placeholder mipmap resource is passed to ImageHelper along with order.img.
        if(holder.suiteImage!=null)
        ImageHelper.requestImage(holder.suiteImage, order.img, R.mipmap.zhanweitu);
        holder.suiteName.setText(order.suiteName);
        holder.adaptivePhase.setText(order.ageRange);
        holder.toysCount.setText(ResUtil.getString(R.string.toys_count_unit, order.toyCount));
        holder.rent.setTextColor(ResUtil.getColor(R.color.order_list_rent));
        holder.rent.setText(NumberConvertUtils.formatDouble(order.unitRent, ResUtil.getString(R
                .string.price_unit_input, RentUnitType.getType(order.rentPeriodType))));
        if (order.deposit == 0) {
            ViewUtil.goneView(holder.depositLayout, false);
        } else {
            ViewUtil.showView(holder.depositLayout, false);
            holder.deposit.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils
                    .formatDouble(order.deposit)));
        }
        holder.totalPrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils
                .formatDouble(order.totalMoney)));
        switch (rentUnitType) {
            case DAY: {
                holder.rentPeriod.setText(ResUtil.getString(R.string.rent_period_time, ResUtil
                        .getString(R.string.rent_period_day, order.rentPeriod)));
                break;
            }
            case WEEK: {
                holder.rentPeriod.setText(ResUtil.getString(R.string.rent_period_time, ResUtil
                        .getString(R.string.rent_period_week, order.rentPeriod)));
                break;
            }
            case MONTH: {
                holder.rentPeriod.setText(ResUtil.getString(R.string.rent_period_time, ResUtil
                        .getString(R.string.rent_period_month, order.rentPeriod)));
                break;
            }
            case YEAR: {
                holder.rentPeriod.setText(ResUtil.getString(R.string.rent_period_time, ResUtil
                        .getString(R.string.rent_period_year, order.rentPeriod)));
                break;
            }
        }
        // Same delete flow as optional rows: show the button, confirm, send OrderApi.delete, and
        // remove the captured order only on success.
        if (order.isDelete) {
            ViewUtil.showView(holder.delete, false);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback
                            () {

                        @Override
                        public void onPositive(DialogInterface dialog) {
                            super.onPositive(dialog);
                            new OrderApi().delete(order.orderId, new
                                    ToyNetResponseListener() {
                                        @Override
                                        public void onRequestSucceed(Request<ToyResponse>
                                                                             request,
                                                                     ToyResponse data) {
                                            super.onRequestSucceed(request, data);
                                            removeOrder(order);
                                        }
                                    });
                        }
                    };
                    DialogUtils.showConfirm(v.getContext(), ResUtil.getString(R.string.close),
                            ResUtil.getString(R.string.sure_delete_order), callback);
                }
            });
        } else {
            ViewUtil.goneView(holder.delete, false);
        }
        return convertView;
    }

    /**
     * View references cached in the tag of item_order rows, so rebinding a recycled suite row
     * needs no findViewById calls.
     */
    static final class SuiteViewHolder {
        public TextView orderId;
        public TextView orderStatus;
        public ImageView suiteImage;
        public TextView suiteName;
        public TextView adaptivePhase;
        public TextView totalPrice;
        public TextView rentPeriod;
        public TextView toysCount;
        public TextView rent;
        public TextView deposit;
        public TextView delete;
        public View depositLayout;
    }

    /**
     * Holder for item_order_optional rows: the shared price and delete views plus three image and
     * name pairs for the toy strip.
     */
    static final class ToyViewHolder {
        public TextView orderId;
        public TextView orderStatus;
        public TextView totalPrice;
        public TextView rentPeriod;
        public TextView toysCount;
        public TextView rent;
        public TextView deposit;
        public TextView delete;
        public View depositLayout;
        public ImageView toyImage1;
        public TextView toyName1;
        public ImageView toyImage2;
        public TextView toyName2;
        public ImageView toyImage3;
        public TextView toyName3;
    }


    /**
     * Holder for item_order_vip rows: order id, status and the three toy slots, with no price or
     * delete views.
     */
    static final class VipViewHolder {
        public TextView orderId;
        public ImageView toyImage1;
        public TextView toyName1;
        public ImageView toyImage2;
        public TextView toyName2;
        public ImageView toyImage3;
        public TextView toyName3;
        public TextView orderStatus;


    }
}
