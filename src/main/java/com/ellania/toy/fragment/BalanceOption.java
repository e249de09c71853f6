/*
 * Hosts a two-page pager: page 0 is a ChargeBalance built with the chargeMoney argument, and page
 * 1 is a RedeemBalance, with two tab labels and underlines above it. initView reads the arguments
 * and finds the tab views before initData builds the pager. That order matters because initData
 * picks the starting page and colours the tabs through selectTab. After that, taps on the convert
 * and pay views and swipes all route through selectTab, which highlights the left tab for page 0
 * and the right tab for page 1.
 */
package com.ellania.toy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.adapter.CouponFragmentPageAdapter;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class BalanceOption extends BaseFragment {

    private ViewPager homeViewPager;
    private TextView leftText;
    private TextView rightText;
    private View rightLine;
    private View leftLine;

    /**
     * Amount passed to ChargeBalance.newInstance when the pages are first created; it is 0 when
     * the argument is absent.
     */
    public long chargeMoney;

    /**
     * Chooses the starting page in initData: true opens page 0, while false, also the default when
     * arguments are missing, opens page 1.
     */
    public boolean openCharge;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pan mode moves the window instead of resizing it when the soft keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_PAN);
        View parent = inflater.inflate(R.layout.balance_options, container, false);
        if (getArguments() != null) {
            openCharge = getArguments().getBoolean("order_pay_open_balance_charge", false);
            chargeMoney = getArguments().getLong("chargeMoney", 0);
        }
        leftText = (TextView) parent.findViewById(R.id.left_text);
        rightText = (TextView) parent.findViewById(R.id.right_text);
        leftLine = parent.findViewById(R.id.left_line);
        rightLine = parent.findViewById(R.id.right_line);
        homeViewPager = (ViewPager) parent.findViewById(R.id.viewpager);

        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.convert, R.id.pay}, this);
        // Must run after the findViewById calls: it uses homeViewPager directly, and selectTab
        // does nothing while any tab view is still null.
        initData();
        return parent;
    }

    private void initData() {
        FragmentManager fm = getChildFragmentManager();
        CouponFragmentPageAdapter homeViewPagerAdapter = new CouponFragmentPageAdapter(fm);
        // After the fragment is recreated, the child fragment manager may already hold restored
        // pages. Those are reused so no duplicate pages are added, and the current chargeMoney is
        // then not passed to a new ChargeBalance.
        List<Fragment> fragments = fm.getFragments();
        if (fragments == null || fragments.isEmpty()) {
            fragments = new ArrayList<Fragment>();
            fragments.add(ChargeBalance.newInstance(chargeMoney));
            fragments.add(RedeemBalance.newInstance());
        }
        homeViewPagerAdapter.setFragments(fragments);
        homeViewPager.setAdapter(homeViewPagerAdapter);
        // The page listener is attached only further down, so this first setCurrentItem triggers
        // no onPageSelected and selectTab has to be called explicitly.
        if (openCharge) {
            homeViewPager.setCurrentItem(0);
            selectTab(0);
            Analytics
                    .onEvent(mContext, "balance_add_original_page", new StrPair("page",
                            openCharge ? "order_pay" : "balance_page"));
        } else {
            homeViewPager.setCurrentItem(1);
            selectTab(1);
        }

        // With two pages, a limit of 1 keeps the unselected page alive while the other is shown.
        homeViewPager.setOffscreenPageLimit(1);
        homeViewPager.setOnPageChangeListener(new PageScrollListener());
        homeViewPager.bringToFront();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.convert:
                // When this changes the page, onPageSelected also calls selectTab, so selectTab
                // runs twice for one tap. When the page is already current, only this direct call
                // runs.
                homeViewPager.setCurrentItem(0);
                selectTab(0);
                break;
            case R.id.pay:
                homeViewPager.setCurrentItem(1);
                selectTab(1);
                break;
            default:
                // Any other clicked view is handled by BaseFragment.
                super.onClick(v);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(ResUtil.getString(R.string.convert_or_pay), R.mipmap.back, 0, 0, 0);
    }

    /**
     * Only page selection matters here; the scroll callbacks are left empty.
     */
    class PageScrollListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int selected) {
            selectTab(selected);
        }
    }

    private void selectTab(int selected) {
        // Returns early when called before initView has found the tab views.
        if (leftText == null || leftLine == null || rightText == null || rightLine == null) {
            return;
        }
        // Positions other than 0 and 1 change nothing.
        switch (selected) {
            case 0:
                leftText.setTextColor(ResUtil.getColor(R.color.yellow_background));
                leftLine.setBackgroundResource(R.color.yellow_background);
                rightText.setTextColor(ResUtil.getColor(R.color.font_dark));
                rightLine.setBackgroundResource(android.R.color.transparent);
                Analytics
                        .onEvent(mContext, "balance_add_charge_slide_to_redeem");
                break;
            case 1:
                rightText.setTextColor(ResUtil.getColor(R.color.yellow_background));
                rightLine.setBackgroundResource(R.color.yellow_background);
                leftText.setTextColor(ResUtil.getColor(R.color.font_dark));
                leftLine.setBackgroundResource(android.R.color.transparent);
                Analytics
                        .onEvent(mContext, "balance_add_redeem_slide_to_charge");
                break;
        }
    }
}
