// Stand-in for SwipeRecyclerView 1.0.x (com.yanzhenjie.recyclerview.swipe): a row that wraps the
// adapter's content view; dragging it sideways reveals the left or right menu, whose buttons report
// their click to the SwipeMenuRecyclerView's listener.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

class SwipeMenuLayout extends FrameLayout implements Closeable {

    static final int LEFT_DIRECTION = 1;
    static final int RIGHT_DIRECTION = -1;

    private final View content;
    private final LinearLayout leftMenu;
    private final LinearLayout rightMenu;
    private final Scroller scroller;
    private final int touchSlop;
    private float downX, downY, lastX;

    SwipeMenuLayout(Context context, View content, SwipeMenu left, SwipeMenu right) {
        super(context);
        this.content = content;
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        if (lp != null) {
            setLayoutParams(lp);
        }
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
        leftMenu = menuView(left, LEFT_DIRECTION);
        rightMenu = menuView(right, RIGHT_DIRECTION);
    }

    private LinearLayout menuView(SwipeMenu menu, final int direction) {
        if (menu.items.isEmpty()) {
            return null;
        }
        LinearLayout layout = new LinearLayout(getContext());
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            // Each button shows only the item's text, text colour and background, because this
            // stub's SwipeMenuItem keeps nothing else. The library's menu items can also carry an
            // icon, a text size and a height.
            TextView button = new TextView(getContext());
            button.setText(item.text);
            button.setTextColor(item.textColor);
            button.setBackgroundColor(item.backgroundColor);
            button.setGravity(Gravity.CENTER);
            final int menuPosition = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuItemClick(menuPosition, direction);
                }
            });
            layout.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
        }
        addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return layout;
    }

    private void onMenuItemClick(int menuPosition, int direction) {
        if (getParent() instanceof SwipeMenuRecyclerView) {
            SwipeMenuRecyclerView parent = (SwipeMenuRecyclerView) getParent();
            if (parent.menuItemClickListener != null) {
                parent.menuItemClickListener.onItemClick(this, parent.getChildAdapterPosition(this), menuPosition, direction);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = content.getMeasuredHeight();
        content.layout(0, 0, width, height);
        if (rightMenu != null) {
            rightMenu.layout(width, 0, width + rightMenu.getMeasuredWidth(), height);
        }
        if (leftMenu != null) {
            leftMenu.layout(-leftMenu.getMeasuredWidth(), 0, 0, height);
        }
    }

    private int clamp(int x) {
        int max = rightMenu == null ? 0 : rightMenu.getMeasuredWidth();
        int min = leftMenu == null ? 0 : -leftMenu.getMeasuredWidth();
        return Math.max(min, Math.min(max, x));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollTo(clamp(getScrollX() + (int) (lastX - ev.getX())), 0);
                lastX = ev.getX();
                return true;
            // This stub settles the row by position alone. Past half a menu's width it opens that
            // menu, and otherwise it scrolls back to 0. The library's layout also opens or closes
            // on a fast fling, but this stub does not track velocity.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int x = getScrollX();
                int target = 0;
                if (rightMenu != null && x > rightMenu.getMeasuredWidth() / 2) {
                    target = rightMenu.getMeasuredWidth();
                } else if (leftMenu != null && x < -leftMenu.getMeasuredWidth() / 2) {
                    target = -leftMenu.getMeasuredWidth();
                }
                smoothScrollTo(target);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void smoothScrollTo(int x) {
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }

    @Override
    public void smoothCloseMenu() {
        smoothScrollTo(0);
    }
}
