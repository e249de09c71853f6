/*
 * Caches the name and detail text views of a recommended location row and holds an optional item
 * click listener.
 */
package com.ellania.toy.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ellania.toy.R;

public class RecommendPoiHolder extends RecyclerView.ViewHolder {
    public TextView location_name;

    public TextView location_detail;

    /**
     * Public, so it can be set directly or through setOnItemClickListener; it stays null until one
     * of them assigns it.
     */
    public OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Separate from NormalPoiHolder.OnItemClickListener, so one listener object fits both holders
     * only if it implements both interfaces.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public RecommendPoiHolder(View itemView) {
        super(itemView);
        location_name = (TextView) itemView.findViewById(R.id.location_name);
        location_detail = (TextView) itemView.findViewById(R.id.location_detail);
    }
}
