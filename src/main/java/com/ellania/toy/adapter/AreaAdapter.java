/*
 * Shared list adapter for the three levels of the area picker: it keeps the list and builds the
 * rows, and each subclass only says which field of its item is the name.
 */
package com.ellania.toy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;


import java.util.List;

/**
 * The rows of the area picker (Location): one line with each area's name.
 */
public abstract class AreaAdapter<T> extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<T> mList;

    public AreaAdapter(Context context, List<T> list) {
        this.mInflater = LayoutInflater.from(context);
        this.mList = list;
    }

    protected abstract String getName(T area);

    @Override
    public int getCount() {
        // A null list reads as empty, so the picker can be set up before data arrives.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and only its text is replaced.
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getName(mList.get(position)));
        return convertView;
    }
}
