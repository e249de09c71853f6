/*
 * Shows the user's coupons as two swipeable pages, usable ones at index 0 and unusable ones at
 * index 1, under a two-tab header whose text color and underline follow the selected page. Swiping
 * reaches selectTab through PageScrollListener, while tab clicks in onClick move the pager and
 * restyle the header directly. The exchange action opens another screen for a result, and
 * onActivityResult hands every result on to the child page fragments.
 */
package com.ellania.toy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.adapter.CouponFragmentPageAdapter;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class CouponList extends BaseFragment {

    private ViewPager homeViewPager;
    private NotAvailableCoupon notAvailableCoupon;
    private AvailableCoupon availableCoupon;
    /**
     * Tab header views: the left pair belongs to page 0 (usable) and the right pair to page 1
     * (unusable); selectTab recolors them.
     */
    private TextView leftText, rightText;
    private View leftLine, rightLine;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.coupons, container, false);
        leftText = (TextView) parent.findViewById(R.id.left_text);
        rightText = (TextView) parent.findViewById(R.id.right_text);
        leftLine = parent.findViewById(R.id.left_line);
        rightLine = parent.findViewById(R.id.right_line);
        homeViewPager = (ViewPager) parent.findViewById(R.id.viewpager);
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.available, R.id.not_available}, this);
        FragmentManager fm = getChildFragmentManager();
        CouponFragmentPageAdapter homeViewPagerAdapter = new CouponFragmentPageAdapter(fm);
        // After the fragment is recreated, the child manager may already hold the restored page
        // fragments; that list is paged as it is, and a new two-item list is built only when it is
        // null or empty.
        List<Fragment> fragments = fm.getFragments();
        availableCoupon = new AvailableCoupon();
        notAvailableCoupon = new NotAvailableCoupon();
        if (fragments == null || fragments.isEmpty()) {
            fragments = new ArrayList<>();
            // List order fixes the page indices that onClick and selectTab rely on: usable at 0,
            // unusable at 1.
            fragments.add(availableCoupon);
            fragments.add(notAvailableCoupon);
        }

        homeViewPagerAdapter.setFragments(fragments);
        homeViewPager.setAdapter(homeViewPagerAdapter);
        homeViewPager.setCurrentItem(0);
        // With only two pages, a limit of one keeps the other page alive, so switching tabs does
        // not rebuild either page.
        homeViewPager.setOffscreenPageLimit(1);
        homeViewPager.addOnPageChangeListener(new PageScrollListener());
        homeViewPager.bringToFront();
        return parent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.available:
                // Changing the item also fires onPageSelected, so selectTab can run twice; both
                // calls apply the same styling, so the result is unchanged.
                homeViewPager.setCurrentItem(0);
                selectTab(0);
                break;
            case R.id.not_available:
                homeViewPager.setCurrentItem(1);
                selectTab(1);
                break;
            case R.id.right:
                Analytics.onEvent(getActivity(), "coupon_click_exchange");
                // Nothing here handles request code 1921; its result reaches the pages through
                // onActivityResult below.
                startActivityForResult(ReusingActivityHelper.builder(getActivity())
                        .setFragment(ExchangeCoupon.class, null).build(), 1921);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to each child fragment whatever the request code, so the pages
        // decide what to do with it; nothing happens when the child list is null or empty.
        if (getChildFragmentManager() != null
                && getChildFragmentManager().getFragments() != null
                && !getChildFragmentManager().getFragments().isEmpty()) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(ResUtil.getString(R.string.mine_coupons), R.drawable.back, 0, 0, 0);
    }

    class PageScrollListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            selectTab(index);
        }
    }


    private void selectTab(int index) {
        // Returns without change if any header view is missing, for example before initView has
        // run.
        if (leftText == null || leftLine == null || rightText == null || rightLine == null)
            return;
        // Indices other than 0 and 1 leave the header as it is.
        switch (index) {
            case 0:
                // The selected tab gets yellow text and a yellow underline, while the other goes
                // dark gray with a transparent line.
                leftText.setTextColor(ResUtil.getColor(R.color.font_yellow));
                leftLine.setBackgroundResource(R.color.font_yellow);
                rightText.setTextColor(ResUtil.getColor(R.color.font_darkgray));
                rightLine.setBackgroundResource(android.R.color.transparent);
                break;
            case 1:
                rightText.setTextColor(ResUtil.getColor(R.color.font_yellow));
                rightLine.setBackgroundResource(R.color.font_yellow);
                leftText.setTextColor(ResUtil.getColor(R.color.font_darkgray));
                leftLine.setBackgroundResource(android.R.color.transparent);
                break;
        }
    }
}
