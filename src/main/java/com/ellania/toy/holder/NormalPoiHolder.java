/*
 * Caches the name and detail text views of a location row and can hold an item click listener set
 * after construction.
 */
package com.ellania.toy.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ellania.toy.R;

public class NormalPoiHolder extends RecyclerView.ViewHolder {

    private TextView location_name;

    /**
     * Both text fields are private, so only this class can reach them.
     */
    private TextView location_detail;

    /**
     * Null until setOnItemClickListener is called; the setter replaces any previous listener.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public NormalPoiHolder(View itemView) {
        super(itemView);
        location_name = (TextView) itemView.findViewById(R.id.location_name);
        location_detail = (TextView) itemView.findViewById(R.id.location_detail);
    }
}
