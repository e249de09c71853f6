/*
 * Caches the child views of an order row: order id, status, toy count, rent time and type, deposit
 * and total price, a toy container, three layouts named normal, deposit and vip, and a bottom
 * button layout with two buttons. All fourteen lookups run once in the constructor, and the fields
 * are public for the adapter to read.
 */
package com.ellania.toy.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellania.toy.R;

public class ItemOrderListHolder extends RecyclerView.ViewHolder {


    public TextView orderId;
    public TextView orderStatus;
    public TextView toyNum;
    public TextView rentTime;
    public TextView rentType;
    public TextView deposit;
    public TextView totalPrice;
    public LinearLayout toyContainer;
    public LinearLayout normalLayout;
    public LinearLayout depositLayout;
    public LinearLayout vipLayout;
    public LinearLayout bottomButtonLayout;
    public TextView btnLeft;
    public TextView btnRight;

    public ItemOrderListHolder(View itemView) {
        super(itemView);
        // Ids such as order_id, order_status, btn_left and bottom_button_layout are also looked up
        // by ItemGroupOrderListHolder with the same casts, so each row layout that uses them must
        // give them matching widget types.
        orderId = (TextView) itemView.findViewById(R.id.order_id);
        orderStatus = (TextView) itemView.findViewById(R.id.order_status);
        toyNum = (TextView) itemView.findViewById(R.id.toy_num);
        rentTime = (TextView) itemView.findViewById(R.id.rent_time);
        rentType = (TextView) itemView.findViewById(R.id.rent_type);
        deposit = (TextView) itemView.findViewById(R.id.deposit);
        totalPrice = (TextView) itemView.findViewById(R.id.total_price);
        toyContainer = (LinearLayout) itemView.findViewById(R.id.toy_container);
        normalLayout = (LinearLayout) itemView.findViewById(R.id.normal_layout);
        depositLayout = (LinearLayout) itemView.findViewById(R.id.deposit_layout);
        vipLayout = (LinearLayout) itemView.findViewById(R.id.vip_layout);
        bottomButtonLayout = (LinearLayout) itemView.findViewById(R.id.bottom_button_layout);
        btnLeft = (TextView) itemView.findViewById(R.id.btn_left);
        btnRight = (TextView) itemView.findViewById(R.id.btn_right);
    }
}
