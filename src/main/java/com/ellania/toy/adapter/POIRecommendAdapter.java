/*
 * Lists map points of interest from the AMap search library, with an optional highlighted first
 * row and a placeholder row when there is nothing to show. setData replaces the list and
 * updateData appends new items. getItemViewType chooses among the recommended, normal and empty
 * types, and onCreateViewHolder inflates the matching layout. Binding fills the name and a detail
 * text built from district, business area and snippet, and reports taps with the position.
 */
package com.ellania.toy.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.services.core.PoiItem;
import com.ellania.toy.R;
import com.ellania.toy.holder.AddressRecommendEmptyHolder;
import com.ellania.toy.holder.RecommendPoiHolder;

import java.util.ArrayList;
import java.util.List;

public class POIRecommendAdapter extends RecyclerView.Adapter {

    private static final int RECOMMEND_TYPE = 0;
    private static final int NORMAL_TYPE = 1;
    /**
     * Used for the single placeholder row shown when poiList is empty.
     */
    private static final int EMPTY_TYPE = -1;
    /**
     * When true, the first row uses the recommended layout and the placeholder shows the small
     * image; when false, the placeholder shows the big one.
     */
    private final boolean isRecommend;
    private List<PoiItem> poiList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public POIRecommendAdapter(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setData(List<PoiItem> list) {
        if (list == null) {
            poiList = new ArrayList<>();
        } else {
            // The given list is kept by reference, so updateData later adds to the caller's list.
            poiList = list;
        }
        notifyDataSetChanged();
    }

    public void updateData(List<PoiItem> list) {
        // Null or empty input changes nothing and skips the refresh; items equal to one already
        // held are skipped.
        if (list != null && list.size() != 0) {
            for (PoiItem item : list) {
                if (!poiList.contains(item)) {
                    poiList.add(item);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case RECOMMEND_TYPE:
                holder = new RecommendPoiHolder(mLayoutInflater.inflate(R.layout.recommend_poi_layout, parent, false));
                break;
            case NORMAL_TYPE:
                holder = new RecommendPoiHolder(mLayoutInflater.inflate(R.layout.normal_poi_layout, parent, false));
                break;
            case EMPTY_TYPE:
                holder = new AddressRecommendEmptyHolder(mLayoutInflater.inflate(R.layout.empty_poi_layout, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AddressRecommendEmptyHolder) {
            if (isRecommend) {
                ((AddressRecommendEmptyHolder) holder).noAddress.setImageResource(R.mipmap.noaddress_small);
            } else {
                ((AddressRecommendEmptyHolder) holder).noAddress.setImageResource(R.mipmap.noaddress_big);
            }
        } else {
            // Any holder that is not the placeholder is a RecommendPoiHolder, since
            // onCreateViewHolder builds that type for both recommended and normal rows.
            RecommendPoiHolder h = (RecommendPoiHolder) holder;
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
            PoiItem poiItem = poiList.get(position);
            h.location_name.setText(poiItem.getTitle());
            // The detail text joins district name, business area and snippet with no separator,
            // and drops the snippet when it equals the district name.
            StringBuilder sb = new StringBuilder();
            sb.append(poiItem.getAdName());
            sb.append(poiItem.getBusinessArea());
            if (!poiItem.getSnippet().equals(poiItem.getAdName())) {
                sb.append(poiItem.getSnippet());
            }
            h.location_detail.setText(sb.toString());
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (poiList == null || poiList.isEmpty()) {
            return EMPTY_TYPE;
        } else {
            // For example, with isRecommend set and three items, position 0 is RECOMMEND_TYPE and
            // positions 1 and 2 are NORMAL_TYPE.
            return isRecommend && position == 0 ? RECOMMEND_TYPE : NORMAL_TYPE;
        }
    }

    /**
     * Throws for positions outside poiList, including the placeholder row's position when the list
     * is empty.
     */
    public PoiItem getItemData(int position) {
        return poiList.get(position);
    }

    @Override
    public int getItemCount() {
        // Returns 1 for an empty list so the placeholder row still appears.
        return poiList == null || poiList.isEmpty() ? 1 : poiList.size();
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * 适配器item点击监听
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
