/*
 * Acts as its own scroll listener. It forwards every scroll event to an optional custom listener,
 * then checks whether the last item is visible. It calls onLoadMore at most once per item count.
 * setCanLoadMore both allows or stops loading and resets that once-per-count memory.
 */
package com.ellania.toy.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * A GridView that asks for the next page when its last item scrolls into view, while loading more
 * is allowed. The callers skip a page they have already asked for.
 */
public class LoadMoreGridView extends GridView implements AbsListView.OnScrollListener {

    private boolean canLoadMore;
    private OnLoadMoreListener onLoadListener;
    private LoadMoreGridViewOnScrollListener customOnScrollListener;
    /** Item count when the last page was asked for, so one scroll asks only once. */
    private int askedAtCount = -1;

    public LoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The grid listens to itself; code that also wants scroll events registers through
        // setCustomOnScrollListener, which is forwarded to below.
        super.setOnScrollListener(this);
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        // Resetting the remembered count lets the next scroll to the end ask again, even if the
        // item count has not changed.
        askedAtCount = -1;
    }

    public void setOnLoadListener(OnLoadMoreListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setCustomOnScrollListener(LoadMoreGridViewOnScrollListener listener) {
        this.customOnScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (customOnScrollListener != null) {
            // Forwarded before the load check, so the custom listener sees every event whether or
            // not a load is asked for.
            customOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (customOnScrollListener != null) {
            // Every onScroll reaches the custom listener first, including the one that triggers a
            // load.
            customOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (canLoadMore && onLoadListener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != askedAtCount) {
            // Example: 20 items with items 12 to 19 visible gives 12 + 8 >= 20, so it asks once
            // and stores 20. Later events ask again only after the count changes, say to 40, or
            // after setCanLoadMore.
            askedAtCount = totalItemCount;
            onLoadListener.onLoadMore();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Marker subtype of OnScrollListener that setCustomOnScrollListener accepts.
     */
    public interface LoadMoreGridViewOnScrollListener extends AbsListView.OnScrollListener {
    }
}
