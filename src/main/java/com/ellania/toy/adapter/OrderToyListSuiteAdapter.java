/*
 * Shows a heading row followed by one row per toy, using a separate layout for the heading.
 * getItemViewType gives type 0 to position 0 and type 1 to the rest, and onCreateViewHolder picks
 * the layout from that type. onBindViewHolder fills the heading with the summed specialMoney, or
 * fills a toy row from newToys shifted by one. Every row reports taps with its adapter position to
 * the listener set through setItemClickListener.
 */
package com.ellania.toy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellania.toy.R;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.holder.OrderToyListHolder;
import com.ellania.toy.model.Toy;
import com.ellania.toy.utils.DataHandleUtil;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;

import java.util.ArrayList;

/**
 * 订单玩具展示列表，使用此适配器只展示套购的玩具列表结果
 */
@Deprecated
public class OrderToyListSuiteAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private OnItemClick itemClick;
    private ArrayList<Toy> newToys;
    /**
     * Sum of specialMoney over all toys, worked out once in the constructor; later edits to the
     * list do not change it.
     */
    private long newToysTotalPrice;

    public OrderToyListSuiteAdapter(Context context, ArrayList<Toy> newToys) {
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
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            // Both layouts are wrapped in OrderToyListHolder; the heading binding uses only its
            // title and totalPrice views, and the toy binding only its image, name, price and
            // label views.
            holder = new OrderToyListHolder(mLayoutInflater.inflate(R.layout.item_order_suite_title, parent, false));
        } else {
            holder = new OrderToyListHolder(mLayoutInflater.inflate(R.layout.item_order_suite_toy, parent, false));
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        if (position == 0) {
            OrderToyListHolder holder = (OrderToyListHolder) h;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClick != null) {
                        itemClick.onItemClick(v, position);
                    }
                }
            });
            holder.title.setText(ResUtil.getString(R.string.order_toy_list));
            holder.totalPrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(newToysTotalPrice)));
        } else {
            // Row 1 shows newToys.get(0), so the toy index is position minus one; a null entry
            // leaves the row unbound.
            final Toy toy = newToys.get(position - 1);
            if (toy == null) {
                return;
            }
            OrderToyListHolder holder = (OrderToyListHolder) h;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClick != null) {
                        itemClick.onItemClick(v, position);
                    }
                }
            });
            ImageHelper.requestImage(holder.toyImage, toy.image);
            holder.toyName.setText(toy.toyName);
            // The price shows specialMoney when isSpecialMoney is set and rentMoney otherwise.
            if (toy.isSpecialMoney) {
                holder.price.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.specialMoney)));
                holder.priceType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));
            } else {
                holder.price.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.rentMoney)));
                holder.priceType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));

            }
            // Passes the toy's size and flags to DataHandleUtil, which fills the size text and the
            // icon layout.
            DataHandleUtil.setToyLable(mContext, toy.toySize, holder.toySize, holder.toyIconLayout
                    , toy.isSpecialMoney, toy.isRecommend, toy.isHot, toy.isLatest,
                     toy.rentType);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the heading, e.g. 3 toys give 4 rows.
        return newToys.size() + 1;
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
