/*
 * Shows a horizontal row of coupon-grab entries taken from the feed's robCouponList, one cell per
 * entry with no header or footer. Each cell picks a kind icon from the entry's type and a state
 * icon from its status through QuickTypeStatus. It also shows the entry's title and description.
 * An optional OnItemClickListener receives the tapped entry.
 */
package com.ellania.toy.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.enumHome.QuickTypeStatus;
import com.ellania.toy.model.RobCouponBean;
import com.ellania.toy.model.ToyMainBean;

import java.util.List;

public class HorizontalRobCouponAdapter extends RecyclerView.Adapter {
    private List<RobCouponBean> robCouponList;
    /**
     * The feed data passed to setFeed, held beside its coupon list.
     */
    private ToyMainBean.DataBean list;

    public HorizontalRobCouponAdapter() {
    }

    /**
     * Takes the coupon list from the feed data and redraws every cell.
     */
    public void setFeed(ToyMainBean.DataBean list) {
        robCouponList = list.robCouponList;
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE.normal;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HorizontalRobCouponViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_item_rob_coupon, parent, false));

    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        HorizontalRobCouponViewHolder horizontalGroupViewHolder = (HorizontalRobCouponViewHolder) holder;
        RobCouponBean robCouponBean = robCouponList.get(position);
        // Only the last cell shows its right divider. The else branch hides it again on recycled
        // holders that were last cells before.
        if (position == robCouponList.size() - 1) {
            horizontalGroupViewHolder.rightDividing.setVisibility(View.VISIBLE);
        } else {
            horizontalGroupViewHolder.rightDividing.setVisibility(View.GONE);
        }
        // Type 1 selects the coupon icon; any other value selects the share icon.
        if (robCouponBean.type == 1) {
            horizontalGroupViewHolder.robCouponImg.setImageResource(R.mipmap.rob_coupon_coupon);
        } else {
            horizontalGroupViewHolder.robCouponImg.setImageResource(R.mipmap.rob_coupon_share);
        }
        // Each of the four listed states maps to its own status icon, and a status outside them
        // sets no icon here.
        switch (QuickTypeStatus.getQuickTypeStatus(robCouponBean.status)) {
            case NOT_START:
                horizontalGroupViewHolder.robCouponStatusImg.setImageResource(R.mipmap.rob_coupon_not_start);
                break;
            case WILL_START:
                horizontalGroupViewHolder.robCouponStatusImg.setImageResource(R.mipmap.rob_coupon_will_start);
                break;
            case START:
                horizontalGroupViewHolder.robCouponStatusImg.setImageResource(R.mipmap.rob_coupon_ing);
                break;
            case END:
                horizontalGroupViewHolder.robCouponStatusImg.setImageResource(R.mipmap.rob_coupon_ed);
                break;
        }
        horizontalGroupViewHolder.robCouponTitle.setText(robCouponBean.title);
        horizontalGroupViewHolder.robCouponDesc.setText(robCouponBean.desc);
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken from the holder at click time and then used to fetch
                    // the entry passed to the listener.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(((RecyclerView.ViewHolder) holder).itemView,
                            pos, robCouponList.get(pos));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list, as before setFeed runs, means no cells.
        return robCouponList == null ? 0 : robCouponList.size();
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public static class HorizontalRobCouponViewHolder extends RecyclerView.ViewHolder {
        // 每个 item 中的界面元素
        public ImageView robCouponStatusImg, robCouponImg;
        public TextView robCouponTitle, robCouponDesc;
        public View rightDividing;


        public HorizontalRobCouponViewHolder(View itemView) {
            super(itemView);
            robCouponStatusImg = (ImageView) itemView.findViewById(R.id.rob_coupon_status_img);
            robCouponImg = (ImageView) itemView.findViewById(R.id.rob_coupon_img);
            robCouponTitle = (TextView) itemView.findViewById(R.id.rob_coupon_title);
            robCouponDesc = (TextView) itemView.findViewById(R.id.rob_coupon_desc);
            rightDividing = itemView.findViewById(R.id.right_dividing);
        }
    }

    /**
     * There is one view type because every cell uses the same layout.
     */
    private interface ITEM_TYPE {
        int normal = 0;
    }

    /**
     * Callback for cell taps, receiving the cell view, its position and the coupon entry.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, RobCouponBean data);
    }
}
