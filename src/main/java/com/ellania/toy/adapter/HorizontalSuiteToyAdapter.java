/*
 * A horizontal RecyclerView adapter for a feed's toys. It shows one row per toy (image and name)
 * followed by one extra "load more" row. setFeed takes the toy list from a FeedObject and
 * refreshes the view. getItemViewType, onCreateViewHolder and onBindViewHolder all rely on the
 * rule that the row at position toyList.size() is the trailing row. An optional click listener,
 * set before binding, receives the clicked row's layout position.
 */
package com.ellania.toy.adapter;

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
import com.ellania.toy.model.Toy;

import java.util.List;

public class HorizontalSuiteToyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Refers to the feed's own list. It stays null until setFeed runs, and getItemCount returns 0
     * while it is null.
     */
    private List<Toy> toyList;

    public void setFeed(FeedObject feed) {
        this.toyList = feed.toyList;
        this.feed = feed;
        this.notifyDataSetChanged();
    }

    private FeedObject feed;


    /**
     * Row type codes: normal for each toy and loadMore for the single row after them.
     */
    private interface ITEM_TYPE {
        int normal = 0;
        int loadMore = 1;
    }


    @Override
    public int getItemViewType(int position) {
        // The position one past the last toy is the extra row that getItemCount adds. For example,
        // with 4 toys, positions 0–3 are normal and position 4 is loadMore.
        if (position == toyList.size()) {
            return ITEM_TYPE.loadMore;
        } else {
            return ITEM_TYPE.normal;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE.normal) {
            return new HorizontalToyViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_item_suite_toy, parent, false));
        } else {
            return new LoadMoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_item_suite,
                    parent, false));
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only toy rows receive data. The trailing row keeps its inflated layout as is.
        if (holder instanceof HorizontalToyViewHolder) {
            HorizontalToyViewHolder horizontalToyViewHolder = (HorizontalToyViewHolder) holder;
            Toy toy = toyList.get(position);
            ImageHelper.requestImage(horizontalToyViewHolder.imageView, toy.image, R.mipmap.fail_image_suite_toy);
            horizontalToyViewHolder.toyName.setText(toy.toyName);

        } else {
            LoadMoreViewHolder loadMore = (LoadMoreViewHolder) holder;
        }


        // The listener is checked at bind time, so rows bound before setOnItemClickListener get no
        // click handler until they are bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than taken from the bind,
                    // so it matches the row's current place. A click on the trailing row reports
                    // toyList.size().
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // One more than the toy count, to make room for the load-more row.
        return toyList == null ? 0 : toyList.size() + 1;
    }


    private OnItemClickListener mOnItemClickListener;


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    public static class HorizontalToyViewHolder extends RecyclerView.ViewHolder {

        public HorizontalToyViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);

            toyName = (TextView) itemView.findViewById(R.id.toyName);

        }

        public ImageView imageView;
        public TextView toyName;
    }

    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            imageView = (LinearLayout) itemView.findViewById(R.id.loadMore);
        }

        public LinearLayout imageView;
    }
}
