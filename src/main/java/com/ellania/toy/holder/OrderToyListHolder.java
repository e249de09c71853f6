/*
 * Caches the child views of one toy line in an order: title bar, toy image and storage warning,
 * name, price and price type, count, age range, size icon, icon layout, total price, dividers, toy
 * price and early refund text. Every lookup runs once in the constructor, and the fields are
 * public for binding code to read.
 */
package com.ellania.toy.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellania.toy.R;

public class OrderToyListHolder extends RecyclerView.ViewHolder {
	public RelativeLayout titleContainer;
	public TextView title;
	public ImageView toyImage;
	public ImageView storageWarning;
	public TextView toyName;
	public TextView price;
	public TextView priceType;
	public TextView toyNum;
	public TextView ageRange;
	public ImageView toySize;
	public LinearLayout toyIconLayout;
	public TextView totalPrice;
	public TextView totalPriceType;
	public View dividerBottom;
	public View dividerTop;
	public TextView toyPrice;
	public TextView earlyRefund;

	/**
	 * Hides the inherited ViewHolder.itemView; the constructor sets it to the same view passed to
	 * super, so both names refer to one object.
	 */
	public View itemView;

	public View getItemView() {
		return itemView;
	}

	public OrderToyListHolder(View view) {
		super(view);
		// Assigned right after super so getItemView returns the row view rather than null.
		itemView =view;
		titleContainer = (RelativeLayout) view.findViewById(R.id.title_container);
		title = (TextView) view.findViewById(R.id.title);
		toyImage = (ImageView) view.findViewById(R.id.toyImage);
		storageWarning = (ImageView) view.findViewById(R.id.storageWarning);
		toyName = (TextView) view.findViewById(R.id.toyName);
		price = (TextView) view.findViewById(R.id.price);
		priceType = (TextView) view.findViewById(R.id.priceType);
		toyNum = (TextView) view.findViewById(R.id.toyNum);
		ageRange = (TextView) view.findViewById(R.id.ageRange);
		toySize = (ImageView) view.findViewById(R.id.toySize);
		toyIconLayout = (LinearLayout) view.findViewById(R.id.toyIconLayout);
		totalPrice = (TextView) view.findViewById(R.id.total_price);
		totalPriceType = (TextView) view.findViewById(R.id.total_price_type);
		dividerBottom = view.findViewById(R.id.divider_bottom);
		dividerTop = view.findViewById(R.id.divider_top);
		toyPrice = (TextView) view.findViewById(R.id.toy_price);
		earlyRefund = (TextView) view.findViewById(R.id.early_refund);
	}
}
