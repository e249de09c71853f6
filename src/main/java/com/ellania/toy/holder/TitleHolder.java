/*
 * Caches a row's title text view and its description text view, found once by R.id.title and
 * R.id.title_des.
 */
package com.ellania.toy.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ellania.toy.R;

public class TitleHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public TextView titleDes;

    public TitleHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        titleDes = (TextView) itemView.findViewById(R.id.title_des);
    }
}
