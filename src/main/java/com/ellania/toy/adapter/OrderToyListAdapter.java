/*
 * Builds one vertical list of ordered toys in which newly rented toys come first and renewed ones
 * follow, with a title and a price total at the start of each group. The constructor turns null
 * lists into empty ones, sums each group's price and folds renewed entries into matching new ones
 * by toy id. getItemAtPosition maps a row position onto the two lists, and onBindViewHolder uses
 * it to fill each row and decide where a group heading goes. Row taps and early refund taps go to
 * listeners set through the two setters.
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
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;

/**
 * 订单玩具列表，新租玩具在前，续租玩具在后
 */
public class OrderToyListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private OnItemClick itemClick;
    private OnEarlyRefundClick earlyRefundClick;
    /**
     * irToys holds the renewed toys and newToys the new ones; rows show all of newToys first, then
     * irToys.
     */
    private ArrayList<Toy> irToys, newToys;
    /**
     * Group totals in the same money units as the Toy fields, formatted by NumberConvertUtils when
     * shown in a group header.
     */
    private long irToysTotalPrice, newToysTotalPrice;
    private boolean showRefundBtn;

    public OrderToyListAdapter(Context context, ArrayList<Toy> irToys, ArrayList<Toy> newToys, boolean showEarlyRefundBtn) {
        this.mContext = context;
        this.showRefundBtn = showEarlyRefundBtn;
        //do 同款合并，以及空数据或空列表的处理
        if (irToys == null) {
            irToys = new ArrayList<>();
        }
        if (newToys == null) {
            newToys = new ArrayList<>();
        }
        this.irToys = irToys;
        this.newToys = newToys;
        irToysTotalPrice = 0;
        newToysTotalPrice = 0;
        // Each toy adds realRentMoney when it is positive and specialMoney otherwise; these sums
        // run over both lists as passed in, before the merge below removes matched renewed
        // entries.
        for (Toy toy : irToys) {
            irToysTotalPrice += toy.realRentMoney > 0 ? toy.realRentMoney : toy.specialMoney;
        }
        for (Toy toy : newToys) {
            newToysTotalPrice += toy.realRentMoney > 0 ? toy.realRentMoney : toy.specialMoney;
        }
        // When a new toy and a renewed toy share a toyId, the renewed count is added to the new
        // toy and the renewed entry is removed. For example, new toy id 7 with toyNum 1 and
        // renewed id 7 with toyNum 2 leave one new row with toyNum 3. This changes the caller's
        // Toy objects and removes entries from the caller's irToys list.
        for (int i = 0; i < newToys.size(); i++) {
            for (int j = 0; j < irToys.size(); j++) {
                Toy newToy = newToys.get(i);
                if (newToy.toyId == irToys.get(j).toyId) {
                    newToy.toyNum += irToys.get(j).toyNum;
                    irToys.remove(j);
                }
            }
        }
    }

    //重新统计总价
    public void priceChanged() {
        // Unlike the constructor, both totals here add only specialMoney and leave out
        // realRentMoney; the full rebind afterwards refreshes the header rows.
        irToysTotalPrice = 0;
        newToysTotalPrice = 0;
        for (Toy toy : irToys) {
            irToysTotalPrice += toy.specialMoney;
        }
        for (Toy toy : newToys) {
            newToysTotalPrice += toy.specialMoney;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        return new OrderToyListHolder(mLayoutInflater.inflate(R.layout.item_order_toy_list, parent, false));
    }

    /**
     * Positions below newToys.size() index newToys and the rest index irToys after subtracting
     * that size, e.g. with 2 new and 3 renewed toys, position 3 returns irToys.get(1).
     */
    public Toy getItemAtPosition(int position) {
        Toy toy;
        if (position <= newToys.size() - 1) {
            toy = newToys.get(position);
        } else {
            toy = irToys.get(position - newToys.size());
        }
        return toy;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        final Toy toy = getItemAtPosition(position);

        if (toy == null) {
            return;
        }
        OrderToyListHolder holder = (OrderToyListHolder) h;
        // The listener captures the bind-time position, which is what onItemClick receives.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClick != null) {
                    itemClick.onItemClick(v, position);
                }
            }
        });
        // Row 0 starts the new-toy group and row newToys.size() starts the renewed group; when
        // newToys is empty both are 0, so row 0 takes the renewed branch below.
        if (position == 0 || position == newToys.size()) {
            ViewUtil.goneView(holder.titleContainer, false);
            // The title reads as the plain order list when there are no renewed toys, and as the
            // new-toy heading otherwise.
            if (position == 0 && newToys.size() > 0) {
                if (irToys.size() <= 0) {
                    holder.title.setText(ResUtil.getString(R.string.order_toy_list));
                } else {
                    holder.title.setText(ResUtil.getString(R.string.title_order_new_toy));
                }
                holder.totalPrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(newToysTotalPrice)));
                // The unit shown beside the group total comes from the rent period type of the toy
                // in this first row.
                holder.totalPriceType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));
            } else {
                holder.title.setText(ResUtil.getString(R.string.title_relet_toy));
                holder.totalPrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(irToysTotalPrice)));
                holder.totalPriceType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));
            }
        } else {
            ViewUtil.goneView(holder.titleContainer, false);
        }
        // Every branch below overwrites this text with the amount formatted through price_input.
        holder.toyPrice.setText(NumberConvertUtils.formatDouble(toy.rentMoney) + "元/天");
        ImageHelper.requestImage(holder.toyImage, toy.image);
        holder.toyName.setText(toy.toyName);
        // A toyNum of 0 is shown as 1.
        holder.toyNum.setText(ResUtil.getString(R.string.rent_period_x, (toy.toyNum == 0 ? 1 : toy.toyNum)));
        // The row price prefers realRentMoney when positive, then specialMoney when isSpecialMoney
        // is set, otherwise rentMoney.
        if (toy.realRentMoney > 0) {
            holder.toyPrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.realRentMoney) + "元/天"));
            holder.priceType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));
        } else {
            if (toy.isSpecialMoney) {
                holder.toyPrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.specialMoney) + "元/天"));
                holder.priceType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));
            } else {
                holder.toyPrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.rentMoney) + "元/天"));
                holder.priceType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));

            }
        }
        holder.ageRange.setText(ResUtil.getString(R.string.age_range_input, toy.ageRange));

        // The refund button passes the toy id rather than the row position.
        if (showRefundBtn) {
            holder.earlyRefund.setVisibility(View.VISIBLE);
            holder.earlyRefund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (earlyRefundClick != null) {
                        earlyRefundClick.onItemClick(toy.toyId);
                    }
                }
            });
        } else {
            holder.earlyRefund.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return irToys.size() + newToys.size();
    }

    public void setItemClickListener(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public void setOnEarlyRefundClick(OnEarlyRefundClick earlyRefundClick) {
        this.earlyRefundClick = earlyRefundClick;
    }

    /**
     * 适配器item点击监听
     */
    public interface OnItemClick {
        public void onItemClick(View view, int position);
    }

    public interface OnEarlyRefundClick {
        void onItemClick(long toyId);
    }
}
