/*
 * Feeds a RecyclerView with a banner image followed by one row per group-buy offer. setData
 * supplies both the offer list and the banner image. Every row after the first maps to list index
 * position minus one, so the banner takes adapter slot 0 and shifts each offer down by one. A
 * row's button opens the GroupOrderPay screen through the host fragment's activity, and an
 * optional OnItemClickListener receives taps on whole offer rows.
 */
package com.ellania.toy.adapter;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.fragment.GroupList;
import com.ellania.toy.fragment.GroupOrderPay;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.GroupBean;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;

import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter {
    /**
     * Null until setData runs; getItemCount treats null as an empty adapter, so not even the
     * banner shows before data arrives.
     */
    private List<GroupBean> groupList;
    /**
     * Image source for the banner cell at position 0, passed straight to ImageHelper.
     */
    private String image;
    /**
     * Host fragment whose activity supplies the screen width for the banner and starts the payment
     * screen.
     */
    private GroupList fragment;

    public GroupListAdapter(GroupList fragment) {
        this.fragment = fragment;
    }

    /**
     * Replaces both the list and the banner image, then redraws everything because no
     * finer-grained change is reported.
     */
    public void setData(List<GroupBean> groupList, String image) {
        this.groupList = groupList;
        this.image = image;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only slot 0 is the banner; every other slot is an offer row.
        if (position == 0) {
            return ITEM_TYPE.image_title;
        } else {
            return ITEM_TYPE.normal;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The two types inflate different layouts, and any type other than normal gets the banner
        // layout.
        return viewType == ITEM_TYPE.normal ?
                new GroupViewHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_group_list, parent, false))
                :
                new FirstViewHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_group_list_first, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof GroupViewHolder) {
            final GroupViewHolder horizontalGroupViewHolder = (GroupViewHolder) holder;
            // Offset by one for the banner, so adapter position 3 shows groupList.get(2).
            final GroupBean group = groupList.get(position - 1);
            ImageHelper.requestImage(horizontalGroupViewHolder.imageView,
                    group.getImageList(), R.mipmap.fail_image_recommend_toy);
            horizontalGroupViewHolder.name.setText(group.getName());
            horizontalGroupViewHolder.info.setText(group.getInfo());
            horizontalGroupViewHolder.desc.setText(group.getDesc());
            horizontalGroupViewHolder.gotoGroup.setText(group.getBtnText());
            horizontalGroupViewHolder.gotoGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The logged sequence is the adapter position, which counts the banner, so the
                    // first offer reports 1, not 0.
                    Analytics.onEvent(horizontalGroupViewHolder.gotoGroup.getContext(), "group_list_click_open_group",
                            new StrPair("group_item_id", group.getGroupId()),
                            new StrPair("group_item_sequence", position));
                    Bundle mBundle = new Bundle();
                    // The payment screen receives the group id as a string under the key groupId.
                    mBundle.putString("groupId", String.valueOf(group.getGroupId()));
                    fragment.getActivity().startActivity(
                            ReusingActivityHelper.builder(fragment.getActivity()).
                                    setFragment(GroupOrderPay.class, mBundle).build());

                }
            });
            horizontalGroupViewHolder.memberBase.setText(group.getMemberBase());
            horizontalGroupViewHolder.moneyMin.setText(NumberConvertUtils.formatDouble(group.getMoneyMin()));
            horizontalGroupViewHolder.money.setText(ResUtil.getString(R.string.price_input,
                    NumberConvertUtils.formatDouble(group.getMoneyNormal())));
            // setFlags replaces the paint's whole flag set with strike-through plus anti-aliasing,
            // so the normal price is drawn crossed out next to the lower minimum price.
            horizontalGroupViewHolder.money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |
                    Paint.ANTI_ALIAS_FLAG);
        } else {
            FirstViewHolder firstViewHolder = (FirstViewHolder) holder;
            DisplayMetrics dm = new DisplayMetrics();
            fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mScreenWidth = dm.widthPixels;
            firstViewHolder.firstImage.getLayoutParams().width = mScreenWidth;
            // Banner height is 7/15 of the screen width. Multiplying before dividing keeps integer
            // precision: a width of 1080 px gives 7560 / 15 = 504 px high.
            firstViewHolder.firstImage.getLayoutParams().height = mScreenWidth * 7 / 15;
            ImageHelper.requestImage(firstViewHolder.firstImage, image, R.mipmap.fail_image_recommend);
            firstViewHolder.firstImage.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                }
            });
        }
        // Rows get a whole-row click handler only if a listener was set before they were bound.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The banner ignores row taps, while an offer row passes its own list entry,
                    // found with the same minus-one offset.
                    if (position != 0)
                        mOnItemClickListener.onItemClick(((RecyclerView.ViewHolder) holder).itemView,
                                position, groupList.get(position - 1));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Adds one for the banner, so a non-null empty list still shows the banner alone.
        return groupList == null ? 0 : groupList.size() + 1;
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        // 每个 item 中的界面元素
        public ImageView imageView;
        public TextView name, info, desc, memberBase, moneyMin, money, gotoGroup;

        public GroupViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            name = (TextView) itemView.findViewById(R.id.name);
            info = (TextView) itemView.findViewById(R.id.info);
            desc = (TextView) itemView.findViewById(R.id.desc);
            memberBase = (TextView) itemView.findViewById(R.id.memberBase);
            moneyMin = (TextView) itemView.findViewById(R.id.moneyMin);
            money = (TextView) itemView.findViewById(R.id.money);
            gotoGroup = (TextView) itemView.findViewById(R.id.goto_group);
        }
    }

    public static class FirstViewHolder extends RecyclerView.ViewHolder {
        // 每个 item 中的界面元素
        public ImageView firstImage;

        public FirstViewHolder(View itemView) {
            super(itemView);
            firstImage = (ImageView) itemView.findViewById(R.id.firstImage);
        }
    }

    /**
     * View type codes returned by getItemViewType and read back in onCreateViewHolder.
     */
    private interface ITEM_TYPE {
        int normal = 0;

        int image_title = 1;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, GroupBean data);
    }
}
