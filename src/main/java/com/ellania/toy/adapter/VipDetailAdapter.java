/*
 * Feeds a member-detail screen with one header row followed by one row for each card of a
 * MemberDetail. Position 0 maps to view type HEAD and binds the member's rights and times; every
 * later position maps to ITEM and binds cardList entry position - 1. The constructor takes the
 * card list and the rights list straight from the MemberDetail, and it takes the fragment as the
 * click listener for the header's look view. Optional item click and long-click callbacks go to
 * card rows only, and only when they were registered before those rows were bound.
 */
package com.ellania.toy.adapter;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.enumHome.TimesCardType;
import com.ellania.toy.fragment.VipDetail;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.helper.TimeHelper;
import com.ellania.toy.model.Card;
import com.ellania.toy.model.MemberDetail;
import com.ellania.toy.model.MrRight;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;

import java.util.List;

public class VipDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Taken from memberDetail in the constructor and may be null; getItemCount then shows only the
     * header.
     */
    private List<Card> cardList;
    private MemberDetail memberDetail;
    /**
     * The header reads entries 0, 1 and 2, so this list must hold at least three rights.
     */
    private List<MrRight> mrRightList;
    /**
     * The VipDetail fragment itself, set as the listener of the header's look view.
     */
    private View.OnClickListener onClickListener;

    /**
     * Values returned by getItemViewType and switched on in onCreateViewHolder; interface fields
     * are implicitly public static final, which lets them serve as case labels.
     */
    public interface ITEM_TYPE {
        public int HEAD = 0;
        public int ITEM = 1;
    }

    private OnItemClickListener mOnItemClickListener;
    /**
     * Receives the row view and its layout position; that position counts the header, so the card
     * index is position - 1.
     */
    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    private OnItemLongClickListener mOnItemLongClickListener;
    /**
     * Same position rule as the click callback; called on a long press of a card row.
     */
    public interface OnItemLongClickListener{
        void onItemLongClick(View view, int position);
    }

    /**
     * memberDetail must be non-null, because its fields are read at once; the fragment is assigned
     * as a View.OnClickListener, so VipDetail must implement that interface for this to compile.
     */
    public VipDetailAdapter(MemberDetail memberDetail, VipDetail fragment){
        this.cardList   = memberDetail.cards;
        this.memberDetail   = memberDetail;
        this.mrRightList   = memberDetail.mrRight;
        this.onClickListener   = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        // Any viewType other than HEAD or ITEM throws; getItemViewType returns only those two
        // values.
        switch (viewType) {
            case ITEM_TYPE.HEAD:
                viewHolder = new HeadViewHolder(mLayoutInflater.inflate(R.layout.vip_detail_head, parent, false));
                break;
            case ITEM_TYPE.ITEM:
                viewHolder = new ItemViewHolder(mLayoutInflater.inflate(R.layout.vip_card_item, parent, false));
                break;
            default:
                throw new RuntimeException("there is no type that matches the type "
                        + viewType + " + make sure your using types correctly");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof HeadViewHolder){
            final HeadViewHolder headViewHolder = (HeadViewHolder) holder;
            MrRight mrRight1 = mrRightList.get(0);
            MrRight mrRight2 = mrRightList.get(1);
            MrRight mrRight3 = mrRightList.get(2);
            // Each image request passes the zhanwei_vip drawable as its third argument, and the
            // images and names come from the first three rights, in order.
            ImageHelper.requestImage(headViewHolder.imageView1, mrRight1.mrImage, R.mipmap.zhanwei_vip);
            ImageHelper.requestImage(headViewHolder.imageView2, mrRight2.mrImage, R.mipmap.zhanwei_vip);
            ImageHelper.requestImage(headViewHolder.imageView3, mrRight3.mrImage, R.mipmap.zhanwei_vip);
            headViewHolder.textView1.setText(mrRight1.mrName);
            headViewHolder.textView2.setText(mrRight2.mrName);
            headViewHolder.textView3.setText(mrRight3.mrName);
            // Times are formatted as date, two spaces, then hours and minutes, for example
            // "2020-01-31  14:05" for a matching activateTime.
            headViewHolder.activateTime.setText(TimeHelper.formatTime(memberDetail.activateTime, "yyyy-MM-dd  HH:mm"));
            // An activated member sees the expire time as a date; otherwise the label switches to
            // vip_remain_time, and the value becomes validPeriod filled into day_input.
            if(memberDetail.isActivated){
                headViewHolder.vipExpireDesc.setText(ResUtil.getString(R.string.vip_expire_time));
                headViewHolder.expireTime.setText(TimeHelper.formatTime(memberDetail.expireTime, "yyyy-MM-dd  HH:mm"));
            }else {
                headViewHolder.vipExpireDesc.setText(ResUtil.getString(R.string.vip_remain_time));
                headViewHolder.expireTime.setText(ResUtil.getString(R.string.day_input, memberDetail.validPeriod));
            }
            headViewHolder.maxRentTimes.setText(ResUtil.getString(R.string.times_input, memberDetail.maxRentTimes));
            // couponMoney goes through formatDouble before RMB_input wraps it.
            headViewHolder.couponMoney.setText(ResUtil.getString(R.string.RMB_input, NumberConvertUtils.formatDouble(memberDetail.couponMoney)));
            headViewHolder.look.setOnClickListener(onClickListener);
        }else {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Shifted by one because position 0 is the header: position 1 binds cardList.get(0),
            // and position n binds cardList.get(n - 1).
            Card card = cardList.get(position - 1);
            // The enum value chosen from btType picks the background and button drawables; several
            // values share one pair, and a value outside these cases leaves both views as they
            // were.
            TimesCardType timeCardType = TimesCardType.getTimeCardType(card.btType);
            switch (timeCardType){
                case DEFAULT :
                    itemViewHolder.vipCardBg.setBackgroundResource(R.mipmap.vip_card_default);
                    itemViewHolder.buy.setBackgroundResource(R.drawable.button_default);
                    break;
                case THREE_MONTH :
                    itemViewHolder.vipCardBg.setBackgroundResource(R.mipmap.vip_card_bg_three_month);
                    itemViewHolder.buy.setBackgroundResource(R.drawable.button_three_month);
                    break;
                case HARF_YEAR_SIX:
                case HARF_YEAR_NINE:
                    itemViewHolder.vipCardBg.setBackgroundResource(R.mipmap.vip_card_bg_half_year);
                    itemViewHolder.buy.setBackgroundResource(R.drawable.button_half_year);
                    break;
                case ONE_YEAR_TWELVE:
                case ONE_YEAR_EIGHTEEN:
                    itemViewHolder.vipCardBg.setBackgroundResource(R.mipmap.vip_card_bg_one_year);
                    itemViewHolder.buy.setBackgroundResource(R.drawable.button_one_year);
                    break;
                case TWO_YEAR_TWENTY_FOUR:
                case TWO_YEAR_THIRTY_SIX:
                    itemViewHolder.vipCardBg.setBackgroundResource(R.mipmap.vip_card_bg_two_years);
                    itemViewHolder.buy.setBackgroundResource(R.drawable.button_two_years);
                    break;
                case UPGRADE_THREE:
                case UPGRADE_SIX:
                case UPGRADE_TWELVE:
                    itemViewHolder.vipCardBg.setBackgroundResource(R.mipmap.vip_card_bg_upgrade);
                    itemViewHolder.buy.setBackgroundResource(R.drawable.button_card_upgrade);
                    break;
                default: break;
            }
            // A zero validityPeriod shows the bare name; otherwise time_input wraps it, and the
            // spans assume the formatted text starts with cardName: for a three-character name,
            // characters 0 to 3 are 20 dp and the rest are 12 dp.
            if(card.validityPeriod == 0){
                itemViewHolder.cardName.setText(card.cardName);
            } else {
                String name = ResUtil.getString(R.string.time_input, card.cardName);
                Spannable nameSpannable = new SpannableString(name);
                nameSpannable.setSpan(new AbsoluteSizeSpan(20, true), 0, card.cardName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameSpannable.setSpan(new AbsoluteSizeSpan(12, true), card.cardName.length(), name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                itemViewHolder.cardName.setText(nameSpannable);
            }
            // A payMoney of 0 gets fixed button text; any other amount is formatted, wrapped in
            // price_input, and then wrapped again in buy_input.
            if(card.payMoney == 0){
                itemViewHolder.buy.setText("立即购买");
            } else{
                itemViewHolder.buy.setText(ResUtil.getString(R.string.buy_input,ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(card.payMoney))));
            }
            // The original price always shows realPrice; its first two characters are 11 dp and
            // the rest 12 dp, so the formatted text needs at least two characters.
            String originalPrice = ResUtil.getString(R.string.original_price_input, NumberConvertUtils.formatDouble(card.realPrice));
            Spannable nameSpannable = new SpannableString(originalPrice);
            nameSpannable.setSpan(new AbsoluteSizeSpan(11, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameSpannable.setSpan(new AbsoluteSizeSpan(12, true), 2, originalPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemViewHolder.originalPrice.setText(nameSpannable);
            itemViewHolder.disPlayPrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(card.disPlayPrice)));
            // OR-ing in ANTI_ALIAS_FLAG keeps text smoothing, because setFlags replaces the whole
            // flag set while adding strike-through.
            itemViewHolder.disPlayPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG  | Paint.ANTI_ALIAS_FLAG);
            // For an activity card, the price and its symbol turn red, activityPrice is shown, and
            // realPrice stays visible as the original price; otherwise realPrice is the main
            // figure, so the original-price line is gone.
            if(card.isActivity){
                itemViewHolder.priceRMB.setTextColor(ResUtil.getColor(R.color.color_FC394C));
                itemViewHolder.realPrice.setTextColor(ResUtil.getColor(R.color.color_FC394C));
                itemViewHolder.realPrice.setText(NumberConvertUtils.formatDouble(card.activityPrice));
                itemViewHolder.originalPrice.setVisibility(View.VISIBLE);
            }else{
                itemViewHolder.priceRMB.setTextColor(ResUtil.getColor(R.color.font_dark));
                itemViewHolder.realPrice.setTextColor(ResUtil.getColor(R.color.font_dark));
                itemViewHolder.realPrice.setText(NumberConvertUtils.formatDouble(card.realPrice));
                itemViewHolder.originalPrice.setVisibility(View.GONE);
            }
            itemViewHolder.maxRentTimes.setText(String.valueOf(card.maxRentTimes));
        }

        // Header rows never get these callbacks; a listener registered after a row was bound
        // reaches that row only when it is bound again.
        if(!(holder instanceof HeadViewHolder)) {
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured during bind, so
                        // it follows the row if items move, and it still includes the header
                        // offset.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView, pos);
                    }
                });
            }
            if (mOnItemLongClickListener != null) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemLongClickListener.onItemLongClick(holder.itemView, pos);
                        // Returning false leaves the long press unconsumed, so it is not reported
                        // as handled.
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // One extra slot for the header, for example 3 cards give 4 rows; with a null card list
        // only the header is counted.
        return cardList == null ? 1 : cardList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 and 1 as literals, matching ITEM_TYPE.HEAD and ITEM_TYPE.ITEM.
        return position == 0?0:1;
    }

    /**
     * Static, so a holder keeps no reference to the adapter; its views are public and are read
     * directly by onBindViewHolder.
     */
    public static class HeadViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView imageView1;
        public ImageView imageView2;
        public ImageView imageView3;
        public TextView textView1;
        public TextView textView2;
        public TextView textView3;
        public TextView activateTime;
        public TextView expireTime;
        public TextView vipExpireDesc;
        public TextView maxRentTimes;
        public TextView couponMoney;
        /**
         * Kept as a plain View because it only needs the header's click listener.
         */
        public View look;

        public HeadViewHolder(View itemView)
        {
            super(itemView);
            imageView1 = (ImageView)itemView.findViewById(R.id.image1);
            imageView2 = (ImageView)itemView.findViewById(R.id.image2);
            imageView3 = (ImageView)itemView.findViewById(R.id.image3);
            textView1 = (TextView)itemView.findViewById(R.id.content1);
            textView2 = (TextView)itemView.findViewById(R.id.content2);
            textView3 = (TextView)itemView.findViewById(R.id.content3);
            activateTime = (TextView)itemView.findViewById(R.id.vip_activate_time);
            expireTime = (TextView)itemView.findViewById(R.id.vip_expire_time);
            vipExpireDesc = (TextView)itemView.findViewById(R.id.vip_expire_desc);
            maxRentTimes = (TextView)itemView.findViewById(R.id.max_rent_times);
            couponMoney = (TextView)itemView.findViewById(R.id.coupon_money);
            look = itemView.findViewById(R.id.look);
        }
    }

    /**
     * Holds the card-row views that onBindViewHolder styles by card type and activity state.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder
    {
        public RelativeLayout vipCardBg;
        public TextView cardName;
        public TextView disPlayPrice;
        public TextView realPrice;
        public TextView maxRentTimes;
        public TextView buy;
        public TextView originalPrice;
        public TextView priceRMB;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            vipCardBg = (RelativeLayout) itemView.findViewById(R.id.vip_card_bg);
            cardName = (TextView)itemView.findViewById(R.id.cardName);
            disPlayPrice = (TextView)itemView.findViewById(R.id.disPlayPrice);
            realPrice = (TextView)itemView.findViewById(R.id.realPrice);
            maxRentTimes = (TextView)itemView.findViewById(R.id.maxRentTimes);
            buy = (TextView)itemView.findViewById(R.id.buy);
            originalPrice = (TextView) itemView.findViewById(R.id.originalPrice);
            priceRMB = (TextView) itemView.findViewById(R.id.price_rmb);
        }
    }

    /**
     * Takes effect on rows bound after this call; passing null stops new binds from attaching a
     * listener, but listeners already set on rows remain.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }
}
