/*
 * Base page listener that maps ever-growing pager positions back to item indices before passing
 * them to subclasses.
 */
package com.ellania.toy.listener;

import android.support.v4.view.ViewPager;

/**
 * Page listener of an endless ViewPager over size items: a selected page is reported as its item
 * index, the page number modulo size.
 */
public abstract class CyclicViewPagerChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private final int size;

    public CyclicViewPagerChangeListener(int size) {
        this.size = size;
    }

    @Override
    public void onPageSelected(int position) {
        // A size of 0 would make the modulo throw ArithmeticException, so then no callback runs;
        // with size 3, page 7 is reported as index 1.
        if (size > 0) {
            onPageSelect(position % size);
        }
    }

    public abstract void onPageSelect(int position);
}
