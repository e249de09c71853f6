/*
 * Caches the single image view found under R.id.no_address in a RecyclerView row, looking it up
 * once when the holder is built.
 */
package com.ellania.toy.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ellania.toy.R;

public class AddressRecommendEmptyHolder extends RecyclerView.ViewHolder {

    public ImageView noAddress;

    public AddressRecommendEmptyHolder(View itemView) {
        super(itemView);
        noAddress = (ImageView) itemView.findViewById(R.id.no_address);
    }
}
