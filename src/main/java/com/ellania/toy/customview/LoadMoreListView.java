/*
 * Adds a hidden footer in the constructor and listens to its own scrolling. When the last row is
 * visible and no load is running, it shows the footer, sets loading and calls onLoadMore. The
 * caller must end every load with onLoadMoreComplete, which clears loading and hides the footer
 * again. Until then no further load is asked for.
 */
package com.ellania.toy.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellania.toy.utils.DisplayUtil;

/**
 * A ListView that asks for the next page when its last row scrolls into view, while loading more
 * is allowed. A "loading" footer shows until the caller reports onLoadMoreComplete().
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private boolean canLoadMore;
    private boolean loading;
    private OnLoadMoreListener onLoadListener;
    private final TextView footer;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        int padding = DisplayUtil.dip2px(context, 12);
        footer.setPadding(0, padding, 0, padding);
        // Text of the footer row shown while a page loads.
        footer.setText("正在加载…");
        footer.setVisibility(View.GONE);
        // A gone row of a ListView keeps its space, so the footer sits in a frame that shrinks.
        FrameLayout footerFrame = new FrameLayout(context);
        footerFrame.addView(footer);
        // Added as not selectable and with no data, and added in the constructor, before any
        // adapter is set.
        addFooterView(footerFrame, null, false);
        // Listens to itself; another setOnScrollListener call would replace this and stop loading
        // more.
        setOnScrollListener(this);
    }

    public void setCanLoadMore(boolean canLoadMore) {
        // Turning it off does not hide a footer already showing; onLoadMoreComplete does that.
        this.canLoadMore = canLoadMore;
    }

    public void setOnLoadListener(OnLoadMoreListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void onLoadMoreComplete() {
        // Must be called after every load, whether it worked or failed, because loading blocks all
        // further requests until then.
        loading = false;
        footer.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer counts as an item, so the list has rows only when there is more than it.
        if (canLoadMore && !loading && onLoadListener != null && totalItemCount > getFooterViewsCount() + getHeaderViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Set before the listener runs, so a scroll event during onLoadMore cannot ask twice.
            // Example: 10 rows plus the footer make 11 items, and with items 3 to 10 visible, 3 +
            // 8 >= 11 triggers a load.
            loading = true;
            footer.setVisibility(View.VISIBLE);
            onLoadListener.onLoadMore();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
