/*
 * Fills a horizontal strip of group-buy cards from a FeedObject, followed by one load-more cell at
 * the end. setFeed supplies the list, and the cell count is the list size plus one. The slot whose
 * index equals the list size is the load-more cell. An optional OnItemClickListener receives taps
 * on any cell, with null data for the load-more cell.
 */
package com.ellania.toy.adapter;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.FeedObject;
import com.ellania.toy.model.GroupBean;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;

import java.util.List;

public class HorizontalGroupBuyAdapter extends RecyclerView.Adapter {
    private List<GroupBean> groupList;
    /**
     * The whole feed object, kept alongside its group list.
     */
    private FeedObject feed;

    public HorizontalGroupBuyAdapter() {
    }

    /**
     * Reads groupList from the feed; if that list is null the adapter reports no cells at all.
     */
    public void setFeed(FeedObject feedObject) {
        groupList = feedObject.groupList;
        feed = feedObject;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The slot just past the last group is the footer: with four groups, positions 0–3 are
        // cards and 4 is load-more.
        if (position == groupList.size()) {
            return ITEM_TYPE.loadMore;
        } else {
            return ITEM_TYPE.normal;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == ITEM_TYPE.normal ? new HorizontalGroupViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_item_group_buy, parent, false))
                :
                new LoadMoreViewHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_item_recommend_load_more, parent, false));
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HorizontalGroupViewHolder) {
            HorizontalGroupViewHolder horizontalGroupViewHolder = (HorizontalGroupViewHolder) holder;
            GroupBean group = groupList.get(position);
            ImageHelper.requestImage(horizontalGroupViewHolder.imageView,
                    group.getImageList(), R.mipmap.fail_image_recommend_toy);
            horizontalGroupViewHolder.name.setText(group.getName());
            horizontalGroupViewHolder.info.setText(group.getInfo());
            horizontalGroupViewHolder.memberBase.setText(group.getMemberBase());
            // The minimum price is the headline figure, and the normal price, formatted into a
            // price string, is struck through beside it.
            horizontalGroupViewHolder.moneyMin.setText(NumberConvertUtils.formatDouble(group.getMoneyMin()));
            horizontalGroupViewHolder.money.setText(ResUtil.getString(R.string.price_input,
                    NumberConvertUtils.formatDouble(group.getMoneyNormal())));
            horizontalGroupViewHolder.money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |
                    Paint.ANTI_ALIAS_FLAG);
        } else {
            // The load-more cell has nothing to bind because its layout is static.
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
        }
        // Only cells bound after a listener is set become clickable.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is read at click time from the holder's layout position rather
                    // than the bound position.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(((RecyclerView.ViewHolder) holder).itemView,
                            pos, position == groupList.size() ? null : groupList.get(pos));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Adds the footer slot, so a non-null empty list still shows the load-more cell.
        return groupList == null ? 0 : groupList.size() + 1;
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public static class HorizontalGroupViewHolder extends RecyclerView.ViewHolder {
        // 每个 item 中的界面元素
        public ImageView imageView;
        public TextView name, info, memberBase, moneyMin, money;

        public HorizontalGroupViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            name = (TextView) itemView.findViewById(R.id.name);
            info = (TextView) itemView.findViewById(R.id.info);
            memberBase = (TextView) itemView.findViewById(R.id.memberBase);
            moneyMin = (TextView) itemView.findViewById(R.id.moneyMin);
            money = (TextView) itemView.findViewById(R.id.money);
        }
    }

    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        // 每个 item 中的界面元素
        public LinearLayout imageView;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            imageView = (LinearLayout) itemView.findViewById(R.id.loadMore);
        }
    }

    private interface ITEM_TYPE {
        int normal = 0;
        int loadMore = 1;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, GroupBean data);
    }
}
