/*
 * Holds the item list and, for each position, has the subclass build that item's tag view.
 * TagFlowLayout reads it only when an adapter is set.
 */
package com.ellania.toy.customview.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Supplies the tags of a TagFlowLayout: one view per item of the list.
 */
public abstract class TagAdapter<T> {

    private final List<T> data;

    public TagAdapter(List<T> data) {
        // The list is stored as given, not copied; changes made to it later show only the next
        // time setAdapter is called.
        this.data = data;
    }

    int getCount() {
        // A null list counts as empty, so no tags are made.
        return data == null ? 0 : data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
