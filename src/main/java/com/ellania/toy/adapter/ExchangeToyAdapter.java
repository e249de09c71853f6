/*
 * Lists toys for an exchange screen in a single RecyclerView made of two sections: reletList
 * first, then cartList, whose rows are counted only while showCartList is true. getItemAtPosition
 * maps a flat position onto the two lists. onBindViewHolder uses the same boundary,
 * reletList.size(), to place the section headers, show the divider and choose which selection
 * buttons appear. Taps set or flip a Toy's isChecked, ask the fragment to update its total price,
 * log an analytics event and rebind every row. Tapping the cart header clears showCartList and
 * tells the fragment to hide the cart toys. The fragment must be an ExchangeToy, since every
 * handler casts to it.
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

import com.ellania.toy.R;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.fragment.ExchangeToy;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.holder.ExchangeToyHolder;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.Toy;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DataHandleUtil;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;

public class ExchangeToyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This first section's size is the boundary that every position test in this adapter compares
     * against.
     */
    private ArrayList<Toy> reletList;
    /**
     * The second section, counted after reletList only while showCartList is true; it starts
     * empty.
     */
    private ArrayList<Toy> cartList;

    private Fragment fragment;
    private Context mContext;
    /**
     * A public flag read by getItemCount; removeCartToys sets it to false, and nothing in this
     * class sets it to true.
     */
    public boolean showCartList = false;

    /**
     * The raw ArrayList is stored unchecked as reletList. mContext comes from
     * fragment.getActivity(), so it is whatever that call returns when the adapter is built.
     */
    public ExchangeToyAdapter(Fragment fragment,ArrayList toylist) {
        this.fragment = fragment;
        mContext = fragment.getActivity();
        this.reletList = toylist;
        cartList = new ArrayList<Toy>();
    }


    /**
     * Replaces both lists and rebinds every row; unlike addCartToys, this notifies the
     * RecyclerView.
     */
    public void updateToys(ArrayList<Toy> reletList ,final ArrayList<Toy> cartList){
        this.reletList = reletList;
        this.cartList = cartList;
        notifyDataSetChanged();
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
        return new ExchangeToyHolder(mLayoutInflater.inflate(R.layout.item_exchange_toy, parent, false));
    }


    @Override public void onBindViewHolder(final RecyclerView.ViewHolder h, final int position) {
        // The position maps across both lists; for example, with 3 relet toys, position 4 is
        // cartList index 1.
        final Toy toy = getItemAtPosition(position);
        if (toy != null) {
            Log.e("aaa",toy.toyName + "/" +toy.toString());
            final ExchangeToyHolder holder = (ExchangeToyHolder) h;
            // A tap on a relet row does nothing, and a tap on a cart row flips that toy's
            // isChecked.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if(position<reletList.size()){
                        /**do nothing**/
                    }else{
                        toy.isChecked =!toy.isChecked;
                        ((ExchangeToy)fragment).updateTotalPrice();
                        // Logs the name, the price with its rent unit and the section. Since this
                        // branch runs only for cart rows, toy_type here is always cart_add.
                        Analytics.onEvent(mContext, "ex_choose_relet_click_toy",new StrPair("toy_name",toy.toyName)
                            ,new StrPair("toy_price",ResUtil.getString(R.string.price_input,
                                NumberConvertUtils.formatDouble(toy.rentMoney,
                                    ResUtil.getString(R.string.price_unit_input, RentUnitType.getType(toy.rentPeriodType)))))
                            ,new StrPair("toy_type",position<reletList.size()?"in_rent":"cart_add"));
                        // Rebinds every row so that all the choice icons and texts reflect the new
                        // checked state.
                        notifyDataSetChanged();
                    }
                }});

            // The two bottom buttons set isChecked explicitly, the left to true and the right to
            // false, instead of toggling it.
            holder.llLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    toy.isChecked =true;
                    ((ExchangeToy)fragment).updateTotalPrice();
                    Analytics.onEvent(mContext, "ex_choose_relet_click_toy",new StrPair("toy_name",toy.toyName)
                        ,new StrPair("toy_price",ResUtil.getString(R.string.price_input,
                            NumberConvertUtils.formatDouble(toy.rentMoney,
                                ResUtil.getString(R.string.price_unit_input, RentUnitType.getType(toy.rentPeriodType)))))
                        ,new StrPair("toy_type",position<reletList.size()?"in_rent":"cart_add"));
                    notifyDataSetChanged();
                }});

            holder.llRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    toy.isChecked =false;
                    ((ExchangeToy)fragment).updateTotalPrice();
                    Analytics.onEvent(mContext, "ex_choose_relet_click_toy",new StrPair("toy_name",toy.toyName)
                        ,new StrPair("toy_price",ResUtil.getString(R.string.price_input,
                            NumberConvertUtils.formatDouble(toy.rentMoney,
                                ResUtil.getString(R.string.price_unit_input, RentUnitType.getType(toy.rentPeriodType)))))
                        ,new StrPair("toy_type",position<reletList.size()?"in_rent":"cart_add"));
                    notifyDataSetChanged();
                }});

            // Header rows: position 0 heads reletList and position reletList.size() heads
            // cartList. For example, with 3 relet toys, rows 0 and 3 show a title.
            if(position == 0 || position == reletList.size()){
                ViewUtil.showView(holder.titleContainer,false);
                if(position == 0){
                    holder.title.setText(ResUtil.getString(R.string.title_inrent_toy));
                    // The relet header's touch listener returns true, which consumes touches,
                    // including any click listener left from an earlier cart-header bind. The cart
                    // header returns false, so its click listener still fires.
                    holder.titleContainer.setOnTouchListener(new View.OnTouchListener() {
                        @Override public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    // titleDrawable appears only on the cart header, which is the only header that
                    // reacts to a tap.
                    ViewUtil.goneView(holder.titleDrawable,false);
                }else{
                    holder.title.setText(ResUtil.getString(R.string.title_cart_toy));
                    holder.titleContainer.setOnTouchListener(new View.OnTouchListener() {
                        @Override public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    holder.titleContainer.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            removeCartToys(); //click to remove cart listview
                        }
                    });
                    ViewUtil.showView(holder.titleDrawable,false);
                }

            }else{
                ViewUtil.goneView(holder.titleContainer,false);
            }

            // The divider shows only for relet rows, that is, positions 0 to reletList.size()-1.
            if(position>reletList.size() -1 ){
                ViewUtil.goneView(holder.divider,false);
            }else{
                ViewUtil.showView(holder.divider,false);
            }

            ImageHelper.requestImage(holder.toyImage, toy.image);
            // A toyNum of 0 is displayed as 1.
            holder.toyNum.setText(ResUtil.getString(R.string.count_unit,(toy.toyNum==0)?1:toy.toyNum));
            holder.toyName.setText(toy.toyName);


            // With a special price, price shows specialMoney and the struck-through specialPrice
            // shows rentMoney. Otherwise price shows rentMoney and the special views are hidden.
            if(toy.isSpecialMoney == true){
                ViewUtil.showView(holder.specialPrice,false);
                ViewUtil.showView(holder.specialPriceType,false);

                holder.price.setText(ResUtil
                    .getString(R.string.price_input,
                        NumberConvertUtils.formatDouble(toy.specialMoney)));
                holder.priceType.setText(ResUtil.getString(R.string.unit_input,RentUnitType.getType(toy.rentPeriodType)));

                holder.specialPrice.setText(ResUtil
                    .getString(R.string.price_input,
                        NumberConvertUtils.formatDouble(toy.rentMoney)));
                holder.specialPriceType.setText(ResUtil.getString(R.string.unit_input,RentUnitType.getType(toy.rentPeriodType)));

                // setFlags replaces the paint's whole flag set with strike-through plus
                // anti-alias.
                holder.specialPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
                holder.specialPriceType.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            }else{
                ViewUtil.goneView(holder.specialPrice,false);
                ViewUtil.goneView(holder.specialPriceType,false);
                holder.price.setText(ResUtil
                    .getString(R.string.price_input,
                        NumberConvertUtils.formatDouble(toy.rentMoney)));
                holder.priceType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));

            }
            holder.ageRange.setText(ResUtil.getString(R.string.age_range_input, toy.ageRange));
            DataHandleUtil.setToyLable(toy.toySize,holder.toySize);

            // Cart rows use the single right-hand choice control, while relet rows use the two
            // bottom buttons.
            if(position >= reletList.size()){
                holder.bottomBtnContainer.setVisibility(View.GONE);
                holder.itemRightBtn.setVisibility(View.VISIBLE);
            }else{
                holder.bottomBtnContainer.setVisibility(View.VISIBLE);
                holder.itemRightBtn.setVisibility(View.GONE);
            }
            // A checked toy highlights the choose icons and texts and dims the unchoose pair; an
            // unchecked toy shows the mirror image.
            if(toy.isChecked){
                holder.choose.setImageResource(R.mipmap.exchange_icon_choose);
                holder .chooseBottom.setImageResource(R.mipmap.exchange_icon_choose);
                holder .unchooseBottom.setImageResource(R.mipmap.exchange_icon_unchoose);

                holder.textChoose.setTextColor(ResUtil.getColor(R.color.font_dark));
                holder.textChooseBottomLeft.setTextColor(ResUtil.getColor(R.color.font_dark));
                holder.textChooseBottomRight.setTextColor(ResUtil.getColor(R.color.color_888888));
            }else{
                holder.choose.setImageResource(R.mipmap.exchange_icon_unchoose);
                holder .chooseBottom.setImageResource(R.mipmap.exchange_icon_unchoose);
                holder .unchooseBottom.setImageResource(R.mipmap.exchange_icon_choose);

                holder.textChoose.setTextColor(ResUtil.getColor(R.color.color_888888));
                holder.textChooseBottomLeft.setTextColor(ResUtil.getColor(R.color.color_888888));
                holder.textChooseBottomRight.setTextColor(ResUtil.getColor(R.color.font_dark));
            }
        }
    }

    @Override public int getItemCount() {
        // For example, 3 relet toys and 2 cart toys give 5 rows while showCartList is true and 3
        // while it is false.
        return showCartList?reletList.size()+cartList.size():reletList.size();
    }

    public Toy getItemAtPosition(int position) {
        // Positions past the end of reletList map into cartList by subtracting reletList.size().
        return position <= reletList.size() - 1 ? reletList.get(position) :
            cartList.get(position - reletList.size());
    }

    /**
     * Replaces the cart list without notifying the RecyclerView; the rows change only after a
     * later notify, such as the one in updateToys.
     */
    public void addCartToys(ArrayList<Toy> cartList){
        this.cartList = cartList;
    }

    /**
     * The flag is cleared first so that the notify sees getItemCount without the cart rows; the
     * fragment is told to hide its cart afterwards.
     */
    public void removeCartToys(){
        showCartList = false;
        notifyDataSetChanged();
        ((ExchangeToy)fragment).hideCartToys();
    }

    /**
     * Returns the list field itself rather than a copy, so the caller sees the isChecked changes
     * made by the taps here.
     */
    public ArrayList<Toy> getCartList(){
        return cartList;
    }

    public ArrayList<Toy> getReletList(){
        return reletList;
    }
}
