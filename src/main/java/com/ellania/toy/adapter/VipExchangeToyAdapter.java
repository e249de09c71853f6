/*
 * Lists toys for a member exchange screen in one RecyclerView: the in-rent toys come first,
 * followed by cart toys when the cart section is shown. Every adapter position maps to one of the
 * two lists by subtracting the in-rent count, and binding uses that same boundary to choose
 * headers, dividers and buttons. A select or deselect tap flips the toy's checked flag at once and
 * sends every checked toy from both lists to a server check. The reply updates each toy's
 * selectable state, or a failure restores the old flag. Only one check may run at a time, and the
 * hosting fragment must be a VipExchangeToy because it is cast to one for price and cart updates.
 */
package com.ellania.toy.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.fragment.VipExchangeToy;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.holder.ExchangeToyHolder;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.Toy;
import com.ellania.toy.model.rentLimit;
import com.ellania.toy.netapi.OrderApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DataHandleUtil;
import com.ellania.toy.utils.LogCat;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Cart rows occupy positions from reletList.size() onward, so every position test below is made
 * against that count.
 */
public class VipExchangeToyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Both lists are the caller's own objects, kept by reference, so changes made here are visible
     * to the fragment through the getters at the end.
     */
    private ArrayList<Toy> reletList, cartList;
    public boolean isShowCart = false;
    private OnItemClickListener mOnItemClickListener;
    private OrderApi orderApi;
    /**
     * True while a member toy check request is in flight; setSelectStatus ignores new taps until a
     * callback clears it.
     */
    private boolean isBusy;
    private Fragment fragment;

    public VipExchangeToyAdapter(Fragment fragment, ArrayList reletList, ArrayList cartList) {
        this.fragment = fragment;
        this.mContext = fragment.getActivity();
        this.reletList = reletList;
        this.cartList = cartList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
        return new ExchangeToyHolder(mLayoutInflater.inflate(R.layout.item_exchange_toy, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder h, final int position) {
        // getItemAtPosition picks the list from the position, so this row is an in-rent toy or a
        // cart toy depending on where it falls.
        final Toy toy = getItemAtPosition(position);
        if (toy != null) {
            Log.e("toy", toy.toyName + ":" + toy.toySize + "   :     toy.IsChecked:" + toy.isChecked
                    + "      toy.canSelect:" + toy.canSelect + "  id" + toy.toyId);
            final ExchangeToyHolder holder = (ExchangeToyHolder) h;
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap on the whole row toggles only cart rows; in-rent rows change through
                    // their left and right buttons instead.
                    if (position >= reletList.size()) {
                        setSelectStatus(holder, toy, position, !toy.isChecked);
                    }
                }
            });
            holder.llLeftBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The left button always asks for checked and the right one for unchecked, so
                    // pressing the current state again still sends a check request.
                    setSelectStatus(holder, toy, position, true);
                }
            });
            holder.llRightBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setSelectStatus(holder, toy, position, false);
                }
            });
            // A header is drawn above the first in-rent row and above the first cart row. For
            // example, with three in-rent toys the headers sit at positions 0 and 3. If the
            // in-rent list is empty, position 0 matches both tests and takes the in-rent branch.
            if (position == 0 || position == reletList.size()) {
                // 是第一行或者购物车列表的第一行
                ViewUtil.showView(holder.titleContainer, false);
                if (position == 0) {
                    holder.title.setText(ResUtil.getString(R.string.title_inrent_toy));
                    // Returning true consumes every touch on the in-rent header, so it does
                    // nothing and does not pass the touch on to the row beneath it.
                    holder.titleContainer.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    ViewUtil.goneView(holder.titleDrawable, false);
                } else {
                    holder.title.setText(ResUtil.getString(R.string.title_cart_toy));
                    // Returning false lets touches through to the click listener below, which
                    // closes the cart section.
                    holder.titleContainer.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    holder.titleContainer.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            removeCartToys();
                        }
                    });
                    ViewUtil.showView(holder.titleDrawable, false);
                }
            } else {
                // 是普通行
                ViewUtil.goneView(holder.titleContainer, false);
            }

            // Only in-rent rows get a divider; cart rows hide it.
            if (position <= reletList.size() - 1) {
                ViewUtil.showView(holder.divider, false);
            } else {
                ViewUtil.goneView(holder.divider, false);
            }

            ImageHelper.requestImage(holder.toyImage, toy.image);
            // A count of 0 is shown as 1, so a toy with no count set still reads as a single item.
            holder.toyNum.setText(ResUtil.getString(R.string.count_unit, toy.toyNum == 0 ? 1 : toy.toyNum));
            holder.toyName.setText(toy.toyName);
            // For a discounted toy, the main price shows specialMoney and the extra fields show
            // rentMoney struck through. Both use the same rental period unit.
            if (toy.isSpecialMoney) {
                ViewUtil.showView(holder.specialPrice, false);
                ViewUtil.showView(holder.specialPriceType, false);
                holder.price.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.specialMoney)));
                holder.priceType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));
                holder.specialPrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.rentMoney)));
                holder.specialPriceType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));

                // setFlags replaces all paint flags, so anti-aliasing is set again here together
                // with the strike-through.
                holder.specialPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                holder.specialPriceType.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                ViewUtil.goneView(holder.specialPrice, false);
                ViewUtil.goneView(holder.specialPriceType, false);
                holder.price.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.rentMoney)));
                holder.priceType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));
            }
            holder.ageRange.setText(ResUtil.getString(R.string.age_range_input, toy.ageRange));
            DataHandleUtil.setToyLable(toy.toySize, holder.toySize);
            // There are three selection looks: checked, unchecked but selectable, and not
            // selectable. The bottom pair of icons mirrors the state, so exactly one of choose and
            // unchoose looks active.
            if (toy.isChecked) {
                holder.choose.setImageResource(R.mipmap.exchange_icon_choose);
                holder.chooseBottom.setImageResource(R.mipmap.exchange_icon_choose);
                holder.unchooseBottom.setImageResource(R.mipmap.exchange_icon_unchoose);
                holder.textChoose.setTextColor(ResUtil.getColor(R.color.font_dark));
                holder.textChooseBottomLeft.setTextColor(ResUtil.getColor(R.color.font_dark));
                holder.textChooseBottomRight.setTextColor(ResUtil.getColor(R.color.color_888888));
            } else if (toy.canSelect) {
                holder.choose.setImageResource(R.mipmap.exchange_icon_unchoose);
                holder.chooseBottom.setImageResource(R.mipmap.exchange_icon_unchoose);
                holder.unchooseBottom.setImageResource(R.mipmap.exchange_icon_choose);
                holder.textChoose.setTextColor(ResUtil.getColor(R.color.color_888888));
                holder.textChooseBottomLeft.setTextColor(ResUtil.getColor(R.color.color_888888));
                holder.textChooseBottomRight.setTextColor(ResUtil.getColor(R.color.font_dark));
            } else {
                holder.choose.setImageResource(R.mipmap.exchange_icon_cantchoose);
                holder.chooseBottom.setImageResource(R.mipmap.exchange_icon_cantchoose);
                holder.unchooseBottom.setImageResource(R.mipmap.exchange_icon_choose);
                holder.textChoose.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.textChooseBottomLeft.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.textChooseBottomRight.setTextColor(ResUtil.getColor(R.color.font_dark));
            }
            // Cart rows use the single right-hand control, while in-rent rows use the bottom pair
            // of choose and unchoose buttons.
            if (position >= reletList.size()) {
                // 购物车列表
                holder.bottomBtnContainer.setVisibility(View.GONE);
                holder.itemRightBtn.setVisibility(View.VISIBLE);
            } else {
                holder.bottomBtnContainer.setVisibility(View.VISIBLE);
                holder.itemRightBtn.setVisibility(View.GONE);
            }
            // Toys that are neither checked nor selectable have all their text greyed out,
            // matching the disabled icon above.
            if (toy.isChecked || toy.canSelect) {
                holder.toyName.setTextColor(ResUtil.getColor(R.color.font_dark));
                holder.toyNum.setTextColor(ResUtil.getColor(R.color.font_dark));
                holder.priceType.setTextColor(ResUtil.getColor(R.color.yellow_background));
                holder.price.setTextColor(ResUtil.getColor(R.color.yellow_background));
                holder.ageRange.setTextColor(ResUtil.getColor(R.color.color_969696));
            } else {
                holder.toyName.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.toyNum.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.priceType.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.price.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.ageRange.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The cart rows are counted only while isShowCart is set. For example, 3 in-rent and 2
        // cart toys give 5 rows with the cart shown and 3 without it.
        return isShowCart ? reletList.size() + cartList.size() : reletList.size();
    }

    /**
     * Positions past the last in-rent index are shifted into the cart list. For example, with 3
     * in-rent toys, position 4 returns cartList.get(1).
     */
    public Toy getItemAtPosition(int position) {
        return position <= reletList.size() - 1 ? reletList.get(position) : cartList.get(position
                - reletList.size());
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public static interface OnItemClickListener {

        public void onItemClick(View view, int position);
    }

    /**
     * Reveals the cart rows after the cart list has been filled, redrawing everything because the
     * row count changes.
     */
    public void addCartToys() {
        isShowCart = true;
        notifyDataSetChanged();
    }

    /**
     * Hides the cart rows and tells the fragment to hide its cart UI. It is triggered by a click
     * on the cart header and also sends an analytics event.
     */
    public void removeCartToys() {
        isShowCart = false;
        notifyDataSetChanged();
        ((VipExchangeToy) fragment).hideCartToys();
        Analytics.onEvent(mContext, "mem_choose_relet_click_close_cart");
    }

    /**
     * Called from row and button clicks. It applies the requested state at once, then asks the
     * server whether the whole set of checked toys is allowed and what else may still be selected.
     */
    private void setSelectStatus(final ExchangeToyHolder holder, final Toy toy, final int position,
            boolean isChecked) {
        // Taps are dropped while a request is pending, and also for a toy that is neither checked
        // nor selectable. A checked toy can always be unchecked.
        if (isBusy || (!toy.canSelect && !toy.isChecked)) {
            return;
        }
        // The API object is created lazily on first use and reused for later requests.
        if (orderApi == null) {
            orderApi = new OrderApi();
        }
        // The spinner depends on the row: an in-rent row shows it over the button being pressed,
        // judged by the current checked state, and a cart row shows its single spinner.
        if (position < reletList.size()) {
            if (toy.isChecked) {
                ViewUtil.showView(holder.pbUnchooseBottom, true, 200L);
            } else {
                ViewUtil.showView(holder.pbChooseBottom, true, 200L);
            }
        } else {
            ViewUtil.showView(holder.pb, true, 200L);
        }
        isBusy = true;
        // The previous value is kept so the failure and error callbacks can undo this change.
        final boolean wasChecked = toy.isChecked;
        toy.isChecked = isChecked;
        // The request covers every checked toy in both lists, including the one just changed, as a
        // JSON array of id and size pairs.
        final ArrayList<Toy> allList = new ArrayList();
        allList.addAll(reletList);
        allList.addAll(cartList);
        final List<rentLimit.VipToyInfo> allToyInfo = new ArrayList<rentLimit.VipToyInfo>();
        for (Toy t : allList) {
            if (t.isChecked) {
                allToyInfo.add(new rentLimit.VipToyInfo(t.toyId, t.toySize));
            }
        }
        final String toyInfo = GsonHelper.toJson(allToyInfo);
        LogCat.L.e(toyInfo);
        orderApi.memberToysCheck(toyInfo, new ToyNetResponseListener() {

            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                ViewUtil.goneView(holder.pb, true, 200L);
                ViewUtil.goneView(holder.pbChooseBottom, true, 200L);
                ViewUtil.goneView(holder.pbUnchooseBottom, true, 200L);
                isBusy = false;
                ArrayList<Toy> updateList;
                // The reply carries toysList as two groups: index 0 holds the in-rent toys and
                // index 1 holds the cart toys. Each group's toys array is parsed into Toy objects.
                updateList = (ArrayList) GsonHelper.fromJson(data.data.getAsJsonObject().get("toysList")
                        .getAsJsonArray().get(0).getAsJsonObject().get("toys").getAsJsonArray(),
                        new TypeToken<List<Toy>>() {
                        }.getType());
                ArrayList<Toy> list2 = (ArrayList) GsonHelper.fromJson(data.data.getAsJsonObject()
                        .get("toysList").getAsJsonArray().get(1).getAsJsonObject().get("toys")
                        .getAsJsonArray(), new TypeToken<List<Toy>>() {
                }.getType());
                // A missing cart group becomes an empty list, so the cart loop below simply
                // changes nothing.
                if (list2 == null) {
                    list2 = new ArrayList<Toy>();
                }
                // Only canSelect is copied from the reply, onto the existing objects matched by
                // Toy.equals. The checked flags and list order stay local.
                for (Toy toy1 : reletList) {
                    for (Toy newToy : updateList) {
                        if (toy1.equals(newToy)) {
                            toy1.canSelect = newToy.canSelect;
                        }
                    }
                }
                for (Toy toy1 : cartList) {
                    for (Toy newToy : list2) {
                        if (toy1.equals(newToy)) {
                            toy1.canSelect = newToy.canSelect;
                        }
                    }
                }
                ((VipExchangeToy) fragment).updateTotalPrice();
                Analytics.onEvent(mContext, "mem_choose_relet_click_toy",
                        new StrPair("toy_name", toy.toyName),
                        new StrPair("toy_price",
                                ResUtil.getString(
                                        R.string.price_input,
                                        NumberConvertUtils.formatDouble(toy.rentMoney,
                                                ResUtil.getString(R.string.price_unit_input,
                                                        RentUnitType.getType(toy.rentPeriodType))))),
                        new StrPair("toy_type", reletList.contains(toy) ? "in_rent" : "cart_add"));
                // A full redraw is needed because the reply can change canSelect on any row, not
                // just the tapped one.
                notifyDataSetChanged();
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                ViewUtil.goneView(holder.pb, true, 200L);
                ViewUtil.goneView(holder.pbChooseBottom, true, 200L);
                ViewUtil.goneView(holder.pbUnchooseBottom, true, 200L);
                // On a failed reply the checked flag returns to its earlier value and new taps are
                // allowed again. No redraw is requested here.
                toy.isChecked = wasChecked;
                isBusy = false;
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                ViewUtil.goneView(holder.pb, true, 200L);
                ViewUtil.goneView(holder.pbChooseBottom, true, 200L);
                ViewUtil.goneView(holder.pbUnchooseBottom, true, 200L);
                // A transport error is undone the same way as a failed reply.
                toy.isChecked = wasChecked;
                isBusy = false;
            }
        });

    }

    /**
     * Returns the shared cart list itself, so the fragment reads the same checked flags the
     * adapter changes.
     */
    public ArrayList<Toy> getCartList() {
        return cartList;
    }

    public ArrayList<Toy> getReletList() {
        return reletList;
    }

}
