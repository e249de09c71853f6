/*
 * Helpers for views: showing and hiding with optional fades, wiring clicks and text by child id,
 * the keyboard, a double-tap guard, and fixing a list or grid's height to the total of its
 * measured items. The show and gone methods share the view's property animator, so each cancels
 * the other's running fade before acting. The height methods need an adapter and layout params
 * already in place.
 */
package com.ellania.toy.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class ViewUtil {

    /**
     * Fade length used when the caller gives none.
     */
    private static final long DEFAULT_ANIM_MS = 300;
    /**
     * Shared by every caller in the process, so a tap on one screen and a tap on another within
     * 500 ms count as a double tap.
     */
    private static long lastClickTime;

    public static void showView(View view) {
        showView(view, false);
    }

    public static void showView(View view, boolean anim) {
        showView(view, anim, DEFAULT_ANIM_MS);
    }

    /**
     * Shows the view, fading it in when anim is set.
     */
    public static void showView(View view, boolean anim, long ms) {
        if (view == null) {
            return;
        }
        // Cancelling stops a running fade-out. Its end action runs only when the fade ends
        // normally, so the view is not hidden afterwards.
        view.animate().cancel();
        // Fades only from hidden. A view that is already visible, even one mid fade-out at partial
        // alpha, is just set to full alpha.
        if (anim && view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(ms).start();
        } else {
            view.setAlpha(1f);
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void goneView(View view) {
        goneView(view, false);
    }

    public static void goneView(View view, boolean anim) {
        goneView(view, anim, DEFAULT_ANIM_MS);
    }

    /**
     * Hides the view (GONE), fading it out when anim is set.
     */
    public static void goneView(final View view, boolean anim, long ms) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (anim && view.getVisibility() == View.VISIBLE) {
            // The end action hides the view and restores alpha 1, so the next plain show is
            // opaque.
            view.animate().alpha(0f).setDuration(ms).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                    view.setAlpha(1f);
                }
            }).start();
        } else {
            // Also the path for a view that is already hidden, so no fade plays.
            view.setVisibility(View.GONE);
        }
    }

    public static void setChildOnClickListener(View parent, int id, View.OnClickListener listener) {
        setChildOnClickListener(parent, new int[] {id}, listener);
    }

    /**
     * Ids with no matching child are skipped silently.
     */
    public static void setChildOnClickListener(View parent, int[] ids, View.OnClickListener listener) {
        for (int id : ids) {
            View child = parent.findViewById(id);
            if (child != null) {
                child.setOnClickListener(listener);
            }
        }
    }

    public static TextView setTextView(View parent, int id, CharSequence text) {
        // The id must exist under parent and must be a TextView, or this throws.
        TextView textView = (TextView) parent.findViewById(id);
        textView.setText(text);
        return textView;
    }

    public static TextView setTextView(View parent, int id, int resId) {
        TextView textView = (TextView) parent.findViewById(id);
        textView.setText(resId);
        return textView;
    }

    public static String getTextViewText(View parent, int id) {
        // Leading and trailing whitespace is removed.
        return ((TextView) parent.findViewById(id)).getText().toString().trim();
    }

    public static TextView setTextViewTextColor(View parent, int id, int color) {
        TextView textView = (TextView) parent.findViewById(id);
        textView.setTextColor(color);
        return textView;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * True for a second click within half a second of the one before.
     */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // The very first call compares against 0, so it returns false. Every call records its
        // time, even a fast one, so taps 400 ms apart all count as fast.
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    public static int dip2px(Context context, int dp) {
        return DisplayUtil.dip2px(context, dp);
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the system's status_bar_height dimension by name, giving 0 when the system has
        // none.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void scrollToTop(ListView listView) {
        // Jumps to the top without animation.
        listView.setSelection(0);
    }

    /**
     * Sizes the grid to show only its first {@code count} items in rows of {@code numColumns}.
     */
    public static void setGridViewHeight(GridView gridView, int numColumns, int count) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Ceiling division: a count of 5 with 7 items and 3 columns gives (5 + 2) / 3 = 2 rows.
        // numColumns must be positive.
        int rows = (Math.min(count, adapter.getCount()) + numColumns - 1) / numColumns;
        setGridHeight(gridView, rows, 0);
    }

    public static void setGridViewHeightBasedOnChildren(GridView gridView, int numColumns) {
        setGridViewHeightBasedOnChildren(gridView, numColumns, 0);
    }

    /**
     * Sizes the grid to show all its items, with {@code spacingDp} between rows.
     */
    public static void setGridViewHeightBasedOnChildren(GridView gridView, int numColumns, int spacingDp) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        int rows = (adapter.getCount() + numColumns - 1) / numColumns;
        // spacingDp is turned into pixels before use.
        setGridHeight(gridView, rows, dip2px(gridView.getContext(), spacingDp));
    }

    /**
     * Every row is taken to be as tall as item 0. Height = row height × rows + spacing × (rows −
     * 1), so 3 rows of 100 px with 10 px spacing give 320 px, and 0 rows give 0.
     */
    private static void setGridHeight(GridView gridView, int rows, int spacing) {
        int height = 0;
        if (rows > 0) {
            View item = gridView.getAdapter().getView(0, null, gridView);
            // Measure specs of 0 are UNSPECIFIED, so the item takes its own preferred size.
            item.measure(0, 0);
            height = item.getMeasuredHeight() * rows + spacing * (rows - 1);
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = height;
        gridView.setLayoutParams(params);
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        // Each item is created fresh, without view reuse, and measured unbounded.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between items: 3 items of 80 px with a 2 px divider give 244 px, and
        // an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
