/*
 * Caches a RecyclerView row's R.id.divider view for binding code.
 */
package com.ellania.toy.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ellania.toy.R;

public class DividerViewHolder extends RecyclerView.ViewHolder {

    public View divider;

    /**
     * Package-private, so only classes in com.ellania.toy.holder can construct this holder.
     */
    DividerViewHolder(View view) {
        super(view);
        divider = view.findViewById(R.id.divider);
    }
}
