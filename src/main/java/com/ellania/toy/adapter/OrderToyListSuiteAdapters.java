/*
 * Shows each toy of a list as a row with price, image and name in the item_order_toy_list layout,
 * with no heading row. The constructor sums specialMoney over the toys. onBindViewHolder reads the
 * toy at the row's position and shows its specialMoney followed by the per-day text.
 */
package com.ellania.toy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellania.toy.R;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.holder.OrderToyListHolder;
import com.ellania.toy.model.Toy;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单玩具展示列表，使用此适配器只展示套购的玩具列表结果
 */
@Deprecated
public class OrderToyListSuiteAdapters extends RecyclerView.Adapter {
    private Context mContext;
    private OnItemClick itemClick;
    private List<Toy> newToys;
    private long newToysTotalPrice;

    public OrderToyListSuiteAdapters(Context context, List<Toy> newToys) {
        this.mContext = context;
        this.newToys = newToys;
        // A null list is looped as an empty one, leaving the total at 0.
        for (Toy toy : newToys == null ? new ArrayList<Toy>() : newToys) {
            newToysTotalPrice += toy.specialMoney;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        return new OrderToyListHolder(mLayoutInflater.inflate(R.layout.item_order_toy_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        OrderToyListHolder holder = (OrderToyListHolder) h;
        // The title area of the shared row layout is hidden for every row.
        ViewUtil.goneView(holder.titleContainer, false);
        holder.toyPrice.setText(NumberConvertUtils.formatDouble(newToys.get(position).specialMoney) + "元/天");
        ImageHelper.requestImage(holder.toyImage, newToys.get(position).image);
        holder.toyName.setText(newToys.get(position).toyName);
    }

    @Override
    public int getItemCount() {
        // A null list means no rows.
        return newToys == null ? 0 : newToys.size();
    }

    public void setItemClickListener(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    /**
     * 适配器item点击监听
     */
    public interface OnItemClick {
        public void onItemClick(View view, int position);
    }
}
