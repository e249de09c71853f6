/*
 * Swipe menu factory for the swipe RecyclerView library that builds the same single delete action
 * for every view type and leaves the left menu empty.
 */
package com.ellania.toy.menucreator;

import android.graphics.Color;

import com.ellania.toy.utils.DisplayUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;

/**
 * Gives every row one red "删除" button on its right-hand side (direction -1, menu position 0),
 * which is what the address list and the cart listen for.
 */
public class SwipeMenuDelete implements SwipeMenuCreator {

    @Override
    public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
        // The width is 80dp converted to pixels by DisplayUtil, so the button keeps its size
        // across screen densities.
        SwipeMenuItem deleteItem = new SwipeMenuItem(swipeRightMenu.getContext())
                .setText("删除")
                .setTextColor(Color.WHITE)
                .setBackgroundColor(Color.RED)
                .setWidth(DisplayUtil.dip2px(swipeRightMenu.getContext(), 80));
        swipeRightMenu.addMenuItem(deleteItem);
    }
}
