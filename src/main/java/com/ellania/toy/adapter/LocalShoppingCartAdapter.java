/*
 * A RecyclerView adapter for a shopping cart that holds two groups of toys: toys being re-rented
 * come first, then newly added toys. All rows share one layout. A header appears at the start of
 * each group, and a divider appears under the last re-rent row. A flat position maps to a toy by
 * offsetting into the second list. The plus and minus buttons change the toy's count in place,
 * remove toys that reach zero, then call the owning fragment's updateShoppingCartData before
 * redrawing. updateToys replaces both lists, and the getters return the live lists.
 */
package com.ellania.toy.adapter;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.fragment.ExchangeOptionalToyList;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.Toy;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DataHandleUtil;
import com.ellania.toy.utils.LogCat;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.Pref;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;

public class LocalShoppingCartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The owning screen. Its updateShoppingCartData is called after every count change.
     */
    private ExchangeOptionalToyList fragment;

    public LocalShoppingCartAdapter(ExchangeOptionalToyList fragment) {
        this.fragment = fragment;
        reletToyList = new ArrayList<>();
        newToyList = new ArrayList<>();
    }

    /**
     * Re-rent toys, shown first. The sizes of these lists set both the row count and the split
     * point between the groups.
     */
    private ArrayList<Toy> reletToyList;
    private ArrayList<Toy> newToyList;
    private Pref pref = Pref.get(UserUtil.getUserPhone());

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
        return new Holder(mLayoutInflater.inflate(R.layout.item_local_cart_toy, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        // The position maps first into the re-rent list, then into the new list.
        final Toy toy = getItemAtPosition(position);
        if (toy != null) {
            Holder holder = (Holder) h;
            // A count of 0 is shown and treated as 1. This writes back into the toy object itself.
            toy.toyNum = toy.toyNum == 0 ? 1 : toy.toyNum;//数量为0时按1计
            // A header appears at position 0 and at the first new toy. Its text is the new-toy
            // title unless the row is position 0 and re-rent toys exist. For example, with 2
            // re-rent toys, position 0 gets the re-rent title and position 2 gets the new title.
            // With no re-rent toys, both conditions meet at position 0, which gets the new title.
            if (position == 0 || position == reletToyList.size()) {//头部
                ViewUtil.showView(holder.titleContainer, false);
                holder.title.setText(ResUtil.getString(R.string.title_new_toy));
                if (position == 0 && reletToyList.size() != 0) {
                    holder.title.setText(ResUtil.getString(R.string.title_relet_toy));
                }
            } else {
                ViewUtil.goneView(holder.titleContainer, false);
            }
            // The group divider marks the end of the re-rent group. With an empty re-rent list,
            // the index is -1 and no row shows it.
            if (position == reletToyList.size() - 1) {
                ViewUtil.showView(holder.groupDivider, false);
            } else {
                ViewUtil.goneView(holder.groupDivider, false);
            }
            holder.toyName.setText(toy.toyName);
            ImageHelper.requestImage(holder.toyImage, toy.image);
            DataHandleUtil.setToyLable(toy.toySize, holder.toySize);
            // Stock warnings apply only to new toys. The sw flag takes precedence over stockNum at
            // or below 0 in choosing the icon.
            if (position >= reletToyList.size()) {//new
                if (toy.sw || toy.stockNum <= 0) {
                    ViewUtil.showView(holder.storageWarning, false);
                    if (toy.sw) {
                        holder.storageWarning.setImageResource(R.mipmap.small_cart_storage_warning);
                    } else {
                        holder.storageWarning.setImageResource(R.mipmap.small_cart_not_storage);
                    }
                } else {
                    ViewUtil.goneView(holder.storageWarning, false);
                }
            } else {
                ViewUtil.goneView(holder.storageWarning, false);
            }
            holder.ageRange.setText(ResUtil.getString(R.string.age_range_input, toy.ageRange));
            // A special price is shown as the main price. The regular price and unit are then
            // shown beside it with strike-through paint. Without a special price, those extra
            // views are hidden.
            if (toy.isSpecialMoney) {
                ViewUtil.showView(holder.rentPrice2, false);
                ViewUtil.showView(holder.rentPeriodType2, false);
                holder.rentPrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.specialMoney)));
                holder.rentPeriodType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));
                holder.rentPrice2.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.rentMoney)));
                holder.rentPeriodType2.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));
                holder.rentPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                holder.rentPeriodType2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                ViewUtil.goneView(holder.rentPrice2, false);
                ViewUtil.goneView(holder.rentPeriodType2, false);
                holder.rentPrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.rentMoney)));
                holder.rentPeriodType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));
            }
            holder.toyCount.setText(ResUtil.getString(R.string.count_unit, toy.toyNum));
            // The plus icon looks clickable only while the count is below toyLimit. The same check
            // guards the add click below.
            if (toy.toyNum < toy.toyLimit) {
                holder.maxs.setImageResource(R.mipmap.shopcar_icon_plus_clickable);
            } else {
                holder.maxs.setImageResource(R.mipmap.shopcar_icon_plus_unclickable);
            }
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.onEvent(v.getContext(), "ex_cart_add",
                            new StrPair("toy_name", toy.toyName),
                            new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                            new StrPair("toy_size", toy.toySize),
                            new StrPair("toy_number", toy.toyNum == 0 ? 1 : toy.toyNum));
                    // The count rises only up to toyLimit. The fragment is updated before the
                    // redraw, so totals match the new counts.
                    if (toy.toyNum < toy.toyLimit) {
                        toy.toyNum++;
                        fragment.updateShoppingCartData();
                        notifyDataSetChanged();
                    } else {
                        LogCat.L.e("toyNum:" + toy.toyNum + "toyLimit" + toy.toyLimit);
                    }
                }
            });
            holder.min.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.onEvent(v.getContext(), "ex_cart_minus",
                            new StrPair("toy_name", toy.toyName),
                            new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                            new StrPair("toy_size", toy.toySize),
                            new StrPair("toy_number", toy.toyNum),
                            new StrPair("toy_type", reletToyList.contains(toy) ? "in_rent" : "new_add"));
                    // When a toy's count drops to 0, the toy is removed from the list that holds
                    // it. The index comes from the position captured when the row was bound: for
                    // example, with 2 re-rent toys, position 3 removes newToyList index 1. A full
                    // notifyDataSetChanged then rebinds every row with fresh positions.
                    if (toy.toyNum > 0) {
                        toy.toyNum--;
                        if (toy.toyNum <= 0) {
                            if (position < reletToyList.size()) {
                                reletToyList.remove(position);
                            } else {
                                newToyList.remove(position - reletToyList.size());
                            }
                        }
                        fragment.updateShoppingCartData();
                        notifyDataSetChanged();
                    } else {
                        LogCat.L.e("toyNum:" + toy.toyNum + "toyLimit" + toy.toyLimit);
                    }
                }
            });
        }
    }

    /**
     * Returns the live list, so the fragment sees removals made by the minus button.
     */
    public ArrayList<Toy> getReletToyList() {
        return reletToyList;
    }

    public ArrayList<Toy> getNewToyList() {
        return newToyList;
    }

    /**
     * Keeps the given list objects rather than copies, so later removals by the minus button
     * change the caller's lists.
     */
    public void updateToys(ArrayList<Toy> relet, ArrayList<Toy> newToys) {
        this.reletToyList = relet;
        this.newToyList = newToys;
        notifyDataSetChanged();
    }

    public Toy getItemAtPosition(int position) {
        // Positions below the re-rent size read from that list; the rest are offset into the new
        // list. For example, with 2 re-rent toys, position 2 is newToyList index 0.
        return position < reletToyList.size() ? reletToyList.get(position) : newToyList.get(position - reletToyList.size());
    }

    @Override
    public int getItemCount() {
        return reletToyList.size() + newToyList.size();
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView toyImage;
        public ImageView storageWarning;
        public ImageView minus;
        /**
         * The plus icon, swapped between its clickable and unclickable images by the count limit.
         */
        public ImageView maxs;
        public ImageView toySize;
        public TextView toyName;
        public TextView ageRange;
        public TextView rentPrice;
        public TextView rentPrice2;
        public TextView toyCount;
        public TextView rentPeriodType;
        public TextView rentPeriodType2;
        /**
         * Tap targets for increasing and decreasing the count.
         */
        public View add;
        public View min;
        public View divider;
        public View groupDivider;
        public TextView title;
        public RelativeLayout titleContainer;

        Holder(View view) {
            super(view);
            toyImage = (ImageView) view.findViewById(R.id.toyImage);
            toySize = (ImageView) view.findViewById(R.id.toySize);
            storageWarning = (ImageView) view.findViewById(R.id.storageWarning);
            minus = (ImageView) view.findViewById(R.id.minus);
            maxs = (ImageView) view.findViewById(R.id.maxs);
            toyName = (TextView) view.findViewById(R.id.toyName);
            ageRange = (TextView) view.findViewById(R.id.ageRange);
            rentPrice = (TextView) view.findViewById(R.id.rentPrice);
            rentPrice2 = (TextView) view.findViewById(R.id.rentPrice2);
            toyCount = (TextView) view.findViewById(R.id.toyCount);
            rentPeriodType = (TextView) view.findViewById(R.id.rentPeriodType);
            rentPeriodType2 = (TextView) view.findViewById(R.id.rentPeriodType2);
            add = view.findViewById(R.id.add);
            min = view.findViewById(R.id.min);
            divider = view.findViewById(R.id.divider);
            groupDivider = view.findViewById(R.id.group_divider);
            title = (TextView) view.findViewById(R.id.title);
            titleContainer = (RelativeLayout) view.findViewById(R.id.title_container);
        }
    }
}
