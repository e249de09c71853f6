/*
 * Binds a list of group-buy orders, one card per GroupBean, each showing the order number, status,
 * product, prices and a summary line that depends on the status. Tapping a card logs an event
 * tagged with the originating page and opens GroupOrderDetail. The bottom buttons are set up by
 * one GroupButtonHandleUtils built around the host GroupOrderList. The list comes from the
 * constructor and then grows with addOrders or is swapped with updateOrders, each followed by a
 * full redraw.
 */
package com.ellania.toy.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ellania.toy.R;
import com.ellania.toy.enumHome.GroupOutputStatus;
import com.ellania.toy.fragment.GroupOrderDetail;
import com.ellania.toy.fragment.GroupOrderList;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.holder.ItemGroupOrderListHolder;
import com.ellania.toy.model.GroupBean;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.GroupApi;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.GroupButtonHandleUtils;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupOrderListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<GroupBean> orders;
    private GroupOrderList groupOrderList;
    private GroupApi groupApi;
    private final GroupButtonHandleUtils groupButtonHandleUtils;
    /**
     * Label of the page that opened this list; it is sent with the click event and passed to the
     * button helper.
     */
    private String from;

    public GroupOrderListAdapter(Context mContext, List<GroupBean> orders,
                                 GroupOrderList groupOrderList, String from) {
        // A null list becomes an empty one so getItemCount and addOrders have a list to work on; a
        // non-null list is kept by reference.
        this.orders = orders == null ? new ArrayList<GroupBean>() : orders;
        this.mContext = mContext;
        this.groupOrderList = groupOrderList;
        this.from = from;
        this.groupApi = new GroupApi();
        this.groupButtonHandleUtils = new GroupButtonHandleUtils(groupOrderList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the inflater does not apply the layout root's XML layout
        // parameters.
        return new ItemGroupOrderListHolder(View.inflate(mContext, R.layout.item_group_order_list, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        ItemGroupOrderListHolder holder = (ItemGroupOrderListHolder) h;
        final GroupBean order = orders.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(mContext, "order_list_group_click_order",
                        new StrPair("original_page", from));
                // The detail screen gets three identifiers: the order number, the group id as a
                // string and the order id.
                Bundle args = new Bundle();
                args.putString("mbOrderId", order.getMbOrderId());
                args.putString("groupId", String.valueOf(order.getGroupId()));
                args.putString("orderId", order.getOrderId());
                mContext.startActivity(ReusingActivityHelper.builder(mContext).
                        setFragment(GroupOrderDetail.class, args).build());
            }
        });
        holder.orderId.setText(order.getMbOrderId());
        holder.orderStatus.setText(order.getStatusName());
        ImageHelper.requestImage(holder.imageView, order.getImageList(), R.mipmap.fail_image_all_toy);
        holder.name.setText(order.getName());
        holder.info.setText(order.getInfo());
        // A captain pays the current price minus the captain discount, so 99 − 10 shows 89;
        // everyone else sees the current price.
        if(order.isCaptain()){
            holder.moneyMin.setText(NumberConvertUtils.formatDouble(order
                    .getMoneyNow() - order.getCaptainDiscount()));
        }else{
            holder.moneyMin.setText(NumberConvertUtils.formatDouble(order
                    .getMoneyNow()));
        }
        holder.money.setText(ResUtil.getString(R.string.price_input,
                NumberConvertUtils.formatDouble(order.getMoneyNormal())));
        // Replaces the paint flags so the normal price is struck through.
        holder.money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |
                Paint.ANTI_ALIAS_FLAG);
        // The summary line is split into left, center and right texts. Every case sets all three
        // because recycled holders keep their earlier text.
        switch (GroupOutputStatus.getGroupOutputStatus(order.getOutputStatus())) {
            case WAITING_PAY:
                holder.text_left.setText("最高可省");
                // Shows the largest possible saving, normal price minus minimum price, so 199 −
                // 149 shows 50.
                holder.text_center.setText(ResUtil.getString(R.string.price_input,
                        NumberConvertUtils.formatDouble(order.getMoneyNormal() - order.getMoneyMin())));
                holder.text_right.setText("");
                break;
            case GROUPING_FAIL:
                holder.text_left.setText("定金支付人数不足");
                holder.text_center.setText("");
                holder.text_right.setText("");
                break;
            // In-progress and succeeded grouping both show how many members have paid the deposit,
            // with the count as the center text.
            case GROUPING:
            case GROUPING_SUCCEED:
                holder.text_left.setText("已有");
                holder.text_center.setText(order.getMemberNow() + "");
                holder.text_right.setText("人支付定金");
                break;
            case GROUP_OVERTIME:
                holder.text_left.setText("超时未支付尾款");
                holder.text_center.setText("");
                holder.text_right.setText("");
                break;
            case GROUP_SUCCEED:
                holder.text_left.setText("已节省");
                // A captain's saving adds the captain discount, so a saving of 20 plus 10 shows
                // 30.
                if(order.isCaptain()){
                    holder.text_center.setText(ResUtil.getString(R.string.price_input,
                            NumberConvertUtils.formatDouble(order.getSaveMoney() +
                                    order.getCaptainDiscount())));
                }else{
                    holder.text_center.setText(ResUtil.getString(R.string.price_input,
                            NumberConvertUtils.formatDouble(order.getSaveMoney())));
                }
                holder.text_right.setText("");
                break;
            default:
                holder.text_left.setText("");
                holder.text_center.setText("");
                holder.text_right.setText("");
                break;
        }
        // Both buttons and the source page go to the shared helper, which decides what the buttons
        // show and do for this order.
        groupButtonHandleUtils.buildBottomButton(
                order,
                holder.btnRight,
                holder.btnLeft,
                from);
    }

    public void addOrders(List<GroupBean> orders) {
        // Appends to the held list, which may be the same list object given to the constructor.
        this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    public void updateOrders(List<GroupBean> orders) {
        // Swaps the list reference rather than appending to it.
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every card uses the same layout, so one type code is always returned.
        return ITEM_TYPE.GroupVip;
    }

    interface ITEM_TYPE {
        int GroupVip = 1;
    }
}
