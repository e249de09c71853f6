/*
 * Vertical LinearLayoutManager whose only change is to switch auto-measure on.
 */
package com.ellania.toy.customview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager for lists inside scroll views and popups: a wrap_content
 * RecyclerView is measured to the height of all its rows.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // True makes RecyclerView lay out its rows during onMeasure, and that is what gives a
        // wrap_content list the height of all its rows.
        return true;
    }
}
