/*
 * Lists VIP membership cards under a single header row in a RecyclerView. getItemViewType marks
 * position 0 as the header and every other position as a card, so getItemCount adds one to the
 * card count and onBindViewHolder reads card i at adapter position i+1. The header shows three
 * entries from mrRightList and sends taps on its two buttons to the Vip fragment given to the
 * constructor, which must therefore implement View.OnClickListener. Card rows are styled by card
 * type and show prices that depend on whether a promotion is active. They report taps and long
 * presses through optional listeners that must be set before rows are bound.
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
import com.ellania.toy.fragment.Vip;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.Card;
import com.ellania.toy.model.MrRight;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;

import java.util.List;

public class VipCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Card> cardList;
    private List<MrRight> mrRightList;

    /**
     * Both lists are held by reference. The fragment doubles as the click handler for the header's
     * ask_us and exchange_vip views.
     */
    public VipCardAdapter(List<Card> cardList, List<MrRight> mrRightList, Vip fragment) {
        this.cardList = cardList;
        this.mrRightList = mrRightList;
        onClickListener = fragment;
    }

    private View.OnClickListener onClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        // View types come only from getItemViewType, which returns HEAD or ITEM, so the default
        // branch is reached only if that mapping changes.
        switch (viewType) {
            case ITEM_TYPE.HEAD:
                holder = new HeadViewHolder(mLayoutInflater.inflate(R.layout.not_vip_head, parent, false));
                break;
            case ITEM_TYPE.ITEM:
                holder = new ItemViewHolder(mLayoutInflater.inflate(R.layout.vip_card_item, parent, false));
                break;
            default:
                throw new RuntimeException("there is no type that matches the type "
                        + viewType + " + make sure your using types correctly");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadViewHolder) {
            HeadViewHolder headViewHolder = (HeadViewHolder) holder;

            // The header needs at least three entries in mrRightList; with fewer, get throws
            // IndexOutOfBoundsException.
            MrRight mrRight = mrRightList.get(0);
            MrRight mrRight1 = mrRightList.get(1);
            MrRight mrRight2 = mrRightList.get(2);
            ImageHelper.requestImage(headViewHolder.imageView1, mrRight.mrImage, R.mipmap.zhanwei_vip);
            ImageHelper.requestImage(headViewHolder.imageView2, mrRight1.mrImage, R.mipmap.zhanwei_vip);
            ImageHelper.requestImage(headViewHolder.imageView3, mrRight2.mrImage, R.mipmap.zhanwei_vip);
            headViewHolder.textView1.setText(mrRight.mrName);
            headViewHolder.textView2.setText(mrRight1.mrName);
            headViewHolder.textView3.setText(mrRight2.mrName);
            headViewHolder.askUs.setOnClickListener(onClickListener);
            headViewHolder.exchangeVip.setOnClickListener(onClickListener);
        } else {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Subtracting one skips the header; for example, adapter position 1 binds
            // cardList.get(0).
            Card card = cardList.get(position - 1);
            TimesCardType timeCardType = TimesCardType.getTimeCardType(card.btType);
            // Several types share one look. The two half-year types, the two one-year types, the
            // two two-year types and the three upgrade types each map to a single card background
            // and buy-button style.
            switch (timeCardType) {
                case DEFAULT:
                    itemViewHolder.vipCardBg.setBackgroundResource(R.mipmap.vip_card_default);
                    itemViewHolder.buy.setBackgroundResource(R.drawable.button_default);
                    break;
                case THREE_MONTH:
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
            }
            // A card with validityPeriod 0 shows the vip label followed by its name in the default
            // size. Any other card has its name wrapped in the time_input string.
            if (card.validityPeriod == 0) {
                itemViewHolder.cardName.setText(ResUtil.getString(R.string.vip) + card.cardName);
            } else {
                String name = ResUtil.getString(R.string.time_input, card.cardName);
                Spannable nameSpannable = new SpannableString(name);
                // The first cardName.length() characters get 20 and the rest get 12. Because of
                // the true flag, these sizes are in dp. This split assumes time_input places the
                // card name at the start.
                nameSpannable.setSpan(new AbsoluteSizeSpan(20, true), 0, card.cardName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameSpannable.setSpan(new AbsoluteSizeSpan(12, true), card.cardName.length(), name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                itemViewHolder.cardName.setText(nameSpannable);
            }
            // This line shows realPrice, not the promotional price. Its first two characters are
            // drawn at 11dp and the rest at 12dp. Below, it is shown only while a promotion is
            // active.
            String originalPrice = ResUtil.getString(R.string.original_price_input, NumberConvertUtils.formatDouble(card.realPrice));
            Spannable nameSpannable = new SpannableString(originalPrice);
            nameSpannable.setSpan(new AbsoluteSizeSpan(11, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameSpannable.setSpan(new AbsoluteSizeSpan(12, true), 2, originalPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemViewHolder.originalPrice.setText(nameSpannable);
            itemViewHolder.disPlayPrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(card.disPlayPrice)));
            // disPlayPrice is always struck through, whatever the promotion state. setFlags
            // replaces the paint flags, so anti-aliasing is restated.
            itemViewHolder.disPlayPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // During a promotion the main price shows activityPrice in the highlight colour, and
            // the realPrice line appears. Otherwise realPrice is shown in dark text and that line
            // is hidden. Both branches set colour and visibility because rows are reused.
            if (card.isActivity) {
                itemViewHolder.priceRMB.setTextColor(ResUtil.getColor(R.color.color_FC394C));
                itemViewHolder.realPrice.setTextColor(ResUtil.getColor(R.color.color_FC394C));
                itemViewHolder.realPrice.setText(NumberConvertUtils.formatDouble(card.activityPrice));
                itemViewHolder.originalPrice.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.priceRMB.setTextColor(ResUtil.getColor(R.color.font_dark));
                itemViewHolder.realPrice.setTextColor(ResUtil.getColor(R.color.font_dark));
                itemViewHolder.realPrice.setText(NumberConvertUtils.formatDouble(card.realPrice));
                itemViewHolder.originalPrice.setVisibility(View.GONE);
            }
            itemViewHolder.maxRentTimes.setText(String.valueOf(card.maxRentTimes));
        }

        // Only card rows get item callbacks. The reported position counts the header, so a
        // listener must subtract one to index cardList.
        if (!(holder instanceof HeadViewHolder)) {
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position is read when the tap happens, so it follows rows that moved
                        // after binding.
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
                        // Returning false leaves the long press unconsumed, so the click listener
                        // can still fire when the finger lifts.
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // With a null card list only the header row is shown.
        return cardList == null ? 1 : cardList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ITEM_TYPE.HEAD : ITEM_TYPE.ITEM;
    }

    /**
     * These view-type codes link getItemViewType to onCreateViewHolder.
     */
    public interface ITEM_TYPE {
        int HEAD = 0;
        int ITEM = 1;
    }

    /**
     * Holds the three picture-and-name slots filled from mrRightList and the two header buttons.
     */
    public static class HeadViewHolder extends RecyclerView.ViewHolder {
        public View askUs;
        public ImageView imageView1, imageView2, imageView3;
        public TextView textView1, textView2, textView3;
        public View exchangeVip;

        public HeadViewHolder(View itemView) {
            super(itemView);
            imageView1 = (ImageView) itemView.findViewById(R.id.image1);
            imageView2 = (ImageView) itemView.findViewById(R.id.image2);
            imageView3 = (ImageView) itemView.findViewById(R.id.image3);
            textView1 = (TextView) itemView.findViewById(R.id.content1);
            textView2 = (TextView) itemView.findViewById(R.id.content2);
            textView3 = (TextView) itemView.findViewById(R.id.content3);
            askUs = itemView.findViewById(R.id.ask_us);
            exchangeVip = itemView.findViewById(R.id.exchange_vip);
        }
    }

    /**
     * Holds the views of one card row; vipCardBg and buy are restyled per card type on each bind.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout vipCardBg;
        public TextView cardName;
        public TextView disPlayPrice;
        public TextView realPrice;
        public TextView maxRentTimes;
        public TextView buy;
        public TextView originalPrice;
        public TextView priceRMB;

        public ItemViewHolder(View itemView) {
            super(itemView);
            vipCardBg = (RelativeLayout) itemView.findViewById(R.id.vip_card_bg);
            cardName = (TextView) itemView.findViewById(R.id.cardName);
            disPlayPrice = (TextView) itemView.findViewById(R.id.disPlayPrice);
            realPrice = (TextView) itemView.findViewById(R.id.realPrice);
            maxRentTimes = (TextView) itemView.findViewById(R.id.maxRentTimes);
            buy = (TextView) itemView.findViewById(R.id.buy);
            originalPrice = (TextView) itemView.findViewById(R.id.originalPrice);
            priceRMB = (TextView) itemView.findViewById(R.id.price_rmb);

        }
    }

    /**
     * Stays null until setOnItemClickListener is called; while null, card rows get no click
     * handler.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Stays null until setOnItemLongClickListener is called; while null, card rows get no
     * long-press handler.
     */
    private OnItemLongClickListener mOnItemLongClickListener;

    public interface OnItemLongClickListener {
        public void onItemLongClick(View view, int position);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }
}
