// Stand-in for SwipeRecyclerView 1.0.x (com.yanzhenjie.recyclerview.swipe): an adapter whose rows
// are the subclass's content views, wrapped with the swipe menus that the list's creator makes.
package com.yanzhenjie.recyclerview.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = onCreateContentView(parent, viewType);
        if (parent instanceof SwipeMenuRecyclerView && ((SwipeMenuRecyclerView) parent).menuCreator != null) {
            SwipeMenu left = new SwipeMenu(parent.getContext());
            SwipeMenu right = new SwipeMenu(parent.getContext());
            ((SwipeMenuRecyclerView) parent).menuCreator.onCreateMenu(left, right, viewType);
            if (!left.items.isEmpty() || !right.items.isEmpty()) {
                contentView = new SwipeMenuLayout(parent.getContext(), contentView, left, right);
            }
        }
        return onCompatCreateViewHolder(contentView, viewType);
    }
}
