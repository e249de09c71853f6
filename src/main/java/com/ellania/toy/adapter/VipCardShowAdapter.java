/*
 * Shows a list of membership cards in a RecyclerView and opens either a payment screen or a login
 * screen when a card is tapped. setData stores the list and redraws every row, and getItemCount
 * reports zero until it is called. onBindViewHolder compares each card's btType with three fixed
 * codes to choose the label, accent colour, price texts and background, then sets padding by
 * position and attaches the click handler. The click handler reads the card again from cardList at
 * the bound position and checks the login status before choosing which screen to start.
 */
package com.ellania.toy.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.fragment.BaseFragment;
import com.ellania.toy.fragment.Login;
import com.ellania.toy.fragment.VipPay;
import com.ellania.toy.model.CardBean;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.List;

class VipCardShowAdapter  extends RecyclerView.Adapter<VipCardShowAdapter.ViewHolder>{
    /**
     * Hosting fragment, used as the analytics context, to start the payment screen, and to reach
     * its activity when starting login.
     */
    private BaseFragment context;
    /**
     * Null until setData is called; getItemCount treats null as empty, so no row is bound before
     * then.
     */
    private List<CardBean> cardList;

    public VipCardShowAdapter(BaseFragment context){
        this.context = context;
    }

    /**
     * Keeps a reference to the given list rather than a copy, then redraws all rows; later changes
     * to that list show only after another notify call.
     */
    public void setData(List<CardBean> cardList){
        this.cardList = cardList;
        notifyDataSetChanged();
    }

    @Override
    public VipCardShowAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself, while the parent's layout
        // params still apply to the inflated view.
        LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
        return new VipCardShowAdapter.ViewHolder(mLayoutInflater.inflate(R.layout.vip_card_show_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(VipCardShowAdapter.ViewHolder holder, final int position) {

        // Only these three btType codes are handled, and each branch sets the same views with its
        // own label, colour, period suffix and background; for any other code none of these views
        // are set during this bind.
        if (cardList.get(position).btType == 100030303){
            holder.vipCardType.setText("季卡");
            // Text is the count, then "次", then the relet_toy_num string; for example,
            // maxRentTimes 6 gives a text that starts with "6次".
            SpannableString spanString = new SpannableString(cardList.get(position).maxRentTimes + "次" + ResUtil.getString(R.string.relet_toy_num));
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FFA200"));
            // The one-argument AbsoluteSizeSpan takes pixels; this 66 px size and the colour cover
            // characters 0 to 1 (end exclusive), which is the first character of the count.
            AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(66);// 设置字号大小
            spanString.setSpan(span2, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.vipCardText2.setText(spanString);

            // When isActivity is set, activityPrice is cast to long, which drops any fraction, and
            // otherwise realPrice is used; the "/季" suffix goes to formatDouble with the number,
            // and the result fills price_input.
            SpannableString spanString1 = new SpannableString(ResUtil.getString(R.string.price_input,NumberConvertUtils.formatDouble(cardList.get(position).isActivity ? (long)cardList.get(position).activityPrice : cardList.get(position).realPrice, "/季")));
            ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#333333"));
            AbsoluteSizeSpan span0 = new AbsoluteSizeSpan(55);// 设置字号大小
            // Enlarges and darkens characters 1 to 3 of the price text; the other two branches
            // cover characters 1 to 4 instead (end 5).
            spanString1.setSpan(span0, 1, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanString1.setSpan(span1, 1, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.vipCardPrice.setText(spanString1);

            // The struck-through display price appears only for activity cards, next to the
            // activity price.
            if (cardList.get(position).isActivity){
                ViewUtil.showView(holder.vip_card_price2, false);
            }else {
                ViewUtil.goneView(holder.vip_card_price2,false);
            }

            // disPlayPrice is written in both cases, even when the view is gone.
            holder.vip_card_price2.setText(ResUtil.getString(R.string.price_input,NumberConvertUtils.formatDouble(cardList.get(position).disPlayPrice, "/季")));
            holder.vipCardItemLayout.setBackgroundResource(R.mipmap.home_seasoncard);
        }else if (cardList.get(position).btType == 100030606){
            holder.vipCardType.setText("半年卡");
            SpannableString spanString = new SpannableString(cardList.get(position).maxRentTimes + "次" + ResUtil.getString(R.string.relet_toy_num));
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#2ECDEC"));
            AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(66);// 设置字号大小
            spanString.setSpan(span2, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.vipCardText2.setText(spanString);

            SpannableString spanString1 = new SpannableString(ResUtil.getString(R.string.price_input,NumberConvertUtils.formatDouble(cardList.get(position).isActivity ? (long)cardList.get(position).activityPrice : cardList.get(position).realPrice, "/半年")));
            ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#333333"));
            AbsoluteSizeSpan span0 = new AbsoluteSizeSpan(55);// 设置字号大小
            spanString1.setSpan(span0, 1, 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanString1.setSpan(span1, 1, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.vipCardPrice.setText(spanString1);

            if (cardList.get(position).isActivity){
                ViewUtil.showView(holder.vip_card_price2, false);
            }else {
                ViewUtil.goneView(holder.vip_card_price2,false);
            }

            holder.vip_card_price2.setText(ResUtil.getString(R.string.price_input,NumberConvertUtils.formatDouble(cardList.get(position).disPlayPrice, "/半年")));
            holder.vipCardItemLayout.setBackgroundResource(R.mipmap.home_halfyearcard);
        }else if (cardList.get(position).btType == 100031212){
            holder.vipCardType.setText("年卡");
            SpannableString spanString = new SpannableString(cardList.get(position).maxRentTimes + "次" + ResUtil.getString(R.string.relet_toy_num));
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#E94F4F"));
            AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(66);// 设置字号大小
            // This branch styles the first two characters of the count, where the other two
            // branches style one.
            spanString.setSpan(span2, 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanString.setSpan(span, 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.vipCardText2.setText(spanString);

            SpannableString spanString1 = new SpannableString(ResUtil.getString(R.string.price_input,NumberConvertUtils.formatDouble(cardList.get(position).isActivity ? (long)cardList.get(position).activityPrice : cardList.get(position).realPrice, "/年")));
            ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#333333"));
            AbsoluteSizeSpan span0 = new AbsoluteSizeSpan(55);// 设置字号大小
            spanString1.setSpan(span0, 1, 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanString1.setSpan(span1, 1, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.vipCardPrice.setText(spanString1);

            if (cardList.get(position).isActivity){
                ViewUtil.showView(holder.vip_card_price2, false);
            }else {
                ViewUtil.goneView(holder.vip_card_price2,false);
            }
            holder.vip_card_price2.setText(ResUtil.getString(R.string.price_input,NumberConvertUtils.formatDouble(cardList.get(position).disPlayPrice,"/年")));
           holder.vipCardItemLayout.setBackgroundResource(R.mipmap.home_annualcard);
        }

        // Only positions 0 to 2 get padding here: the first two rows have no right padding, and
        // the third has 30 px on every side; any other position keeps the padding its view already
        // had.
        switch (position){
            case 0:
                holder.vipCardLayout.setPadding(30,30,0,30);
                break;
            case 1:
                holder.vipCardLayout.setPadding(30,30,0,30);
                break;
            case 2:
                holder.vipCardLayout.setPadding(30,30,30,30);
                break;
        }
        // setFlags replaces the paint's whole flag set, so only strike-through stays set and
        // anti-aliasing is cleared.
        holder.vip_card_price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //加中划线 Paint.STRIKE_THRU_TEXT_FLAG
        holder.vipCardText1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        holder.vipCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user gets the Login screen, started from the host activity with
                // request code 1900, so the activity's result handler receives it rather than the
                // fragment's.
                if (UserUtil.getLoginStatus()){
                    Bundle args = new Bundle();
                    // validityPeriod 0 selects type 1 and logs non_mem_click_buy, with cardImage
                    // as card_type and the shown price as card_money; any other value selects type
                    // 0 and logs nothing.
                    if(cardList.get(position).validityPeriod == 0){
                        args.putInt("type", 1);// 1 新用户
                        Analytics.onEvent(context.getActivity(), "non_mem_click_buy", new StrPair("card_type",
                                                cardList.get(position).cardImage),
                                new StrPair("card_money", cardList.get(position).isActivity ? cardList.get(position).activityPrice : cardList.get(position).realPrice));
                    }else {
                        args.putInt("type", 0);
                    }
                    // VipPay receives tcType and validityPeriod from the card, plus the fixed from
                    // value 1925.
                    args.putInt("tcType", cardList.get(position).tcType);
                    args.putInt("from", 1925);
                    args.putInt("validityPeriod", cardList.get(position).validityPeriod);
                    // Started through the fragment with request code 1927, so the payment result
                    // comes back to the fragment rather than to the activity.
                    context.startActivityForResult(ReusingActivityHelper.builder(context.getActivity()).setFragment(VipPay.class, args).build(), 1927);
                } else{
                    context.getActivity().startActivityForResult(ReusingActivityHelper.builder(context.getActivity()).setFragment(Login.class, null).build(), 1900);
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as zero rows, which keeps onBindViewHolder from indexing a list that
        // was never set.
        return cardList == null ? 0 :cardList.size();
    }

    /**
     * Looks up every row view once when the holder is created, so binds reuse those references; as
     * a non-static inner class, each holder also keeps a reference to its adapter.
     */
    public class ViewHolder  extends RecyclerView.ViewHolder
    {
        private final LinearLayout    vipCardLayout;
        private final TextView  vipCardType;
        private final TextView  vipCardText1;
        private final TextView   vipCardText2;
        private final TextView vipCardPrice;
        private final TextView vip_card_price2;
        private final LinearLayout vipCardItemLayout;

        public ViewHolder(View itemView)
        {
            super(itemView);
            vipCardLayout = (LinearLayout) itemView.findViewById(R.id.vip_card_layout);
            vipCardType = (TextView)itemView.findViewById(R.id.vip_card_type);
            vipCardText1 = (TextView)itemView.findViewById(R.id.vip_card_text1);
            vipCardText2 = (TextView)itemView.findViewById(R.id.vip_card_text2);
            vipCardPrice = (TextView)itemView.findViewById(R.id.vip_card_price);
            vip_card_price2 = (TextView) itemView.findViewById(R.id.vip_card_price2);
            vipCardItemLayout = (LinearLayout) itemView.findViewById(R.id.vip_card_item_layout);
        }
    }
}
