/*
 * Caches the child views of an order row in a RecyclerView: order id and status, an image, name
 * and info lines, two money fields, three text labels, two buttons and the bottom button layout.
 * All thirteen lookups run once in the constructor, and the adapter binds the row by reading the
 * public fields.
 */
package com.ellania.toy.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellania.toy.R;

public class ItemGroupOrderListHolder extends RecyclerView.ViewHolder {

    public TextView orderId;
    public TextView orderStatus;
    public ImageView imageView;
    public TextView name;
    public TextView info;
    public TextView moneyMin;
    public TextView money;
    public TextView text_left;
    public TextView text_center;
    public TextView text_right;
    /**
     * Both buttons are cast to TextView, so the layout may declare them as TextView or a subclass
     * such as Button.
     */
    public TextView btnLeft;
    public TextView btnRight;
    public LinearLayout bottomButtonLayout;

    public ItemGroupOrderListHolder(View itemView) {
        super(itemView);
        // A missing id leaves the field null rather than failing; a mismatched widget type throws
        // ClassCastException here.
        orderId = (TextView) itemView.findViewById(R.id.order_id);
        orderStatus = (TextView) itemView.findViewById(R.id.order_status);
        imageView = (ImageView) itemView.findViewById(R.id.imageView);
        name = (TextView) itemView.findViewById(R.id.name);
        info = (TextView) itemView.findViewById(R.id.info);
        moneyMin = (TextView) itemView.findViewById(R.id.moneyMin);
        money = (TextView) itemView.findViewById(R.id.money);
        text_left = (TextView) itemView.findViewById(R.id.text_left);
        text_center = (TextView) itemView.findViewById(R.id.text_center);
        text_right = (TextView) itemView.findViewById(R.id.text_right);
        btnLeft = (TextView) itemView.findViewById(R.id.btn_left);
        btnRight = (TextView) itemView.findViewById(R.id.btn_right);
        bottomButtonLayout = (LinearLayout) itemView.findViewById(R.id.bottom_button_layout);
    }
}
