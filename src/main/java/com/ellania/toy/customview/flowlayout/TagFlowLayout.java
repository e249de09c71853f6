/*
 * setAdapter replaces all child views with fresh tags and clears the selection. Each tag's click
 * first toggles that position in the selected set, then calls the listener. The set holds
 * positions, so it is valid only for the adapter that made them.
 */
package com.ellania.toy.customview.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A FlowLayout of tags made by a TagAdapter. A tap selects or deselects the tag (at most
 * maxSelectCount at a time; 0 means none can be selected) and is then reported to the
 * OnTagClickListener.
 */
public class TagFlowLayout extends FlowLayout {

    private OnTagClickListener onTagClickListener;
    /**
     * Defaults to 0, so until setMaxSelectCount is called, taps select nothing but are still
     * reported.
     */
    private int maxSelectCount;
    /**
     * Positions of selected tags, kept in the order they were picked.
     */
    private final Set<Integer> selected = new LinkedHashSet<>();

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        // Old tags and their selection are dropped, because the positions referred to the old
        // data.
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            // Copied to a final local so that each click listener keeps its own index.
            final int position = i;
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling runs before the listener, so the listener sees the new state; its
                    // boolean result is ignored.
                    toggle(v, position);
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tag);
        }
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    private void toggle(View tag, int position) {
        // remove is true only if the tag was selected, so a second tap deselects it. When full,
        // for example max 2 with 2 selected, tapping a new tag changes nothing.
        if (selected.remove(position)) {
            tag.setSelected(false);
        } else if (selected.size() < maxSelectCount) {
            selected.add(position);
            tag.setSelected(true);
        }
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
