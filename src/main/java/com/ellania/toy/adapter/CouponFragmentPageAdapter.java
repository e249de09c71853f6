/*
 * Feeds a ViewPager from a list of ready-made fragments, which the pager asks for by position.
 */
package com.ellania.toy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a tab screen, one fragment a page, in the order given.
 */
public class CouponFragmentPageAdapter extends FragmentPagerAdapter {

    /**
     * Starts empty, so the pager shows no page until setFragments is called.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public CouponFragmentPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        // Makes the pager ask getCount again.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
