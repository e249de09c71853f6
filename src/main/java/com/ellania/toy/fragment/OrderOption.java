/*
 * Hosts two order lists in a two-tab ViewPager: OrderList on the left and GroupOrderList on the
 * right. initView binds the tab labels and underlines, then initData either shows the login panel
 * or requests showOrderList. The success, failure and error callbacks all build the pages through
 * createChildView, and only success picks a starting tab. Tab taps, page swipes and
 * WhichOrderListEvent all end in selectTab. askedTab, set by the event, takes precedence over the
 * server's orderListType when the answer arrives.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.adapter.CouponFragmentPageAdapter;
import com.ellania.toy.eventbus.WhichOrderListEvent;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单类型选择页面
 */
public class OrderOption extends BaseFragment {
    private TextView leftText;

    private TextView rightText;

    private View leftLine;

    private View rightLine;

    private ViewPager homeViewPager;

    private String to;
    /**
     * 0 until a WhichOrderListEvent arrives, then the asked list number, where 1 means the left
     * tab and 2 the right.
     */
    private int askedTab;

    private View parent;

    private UserApi userApi;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.order_list_options, container, false);
        if (getArguments() != null) {
            to = getArguments().getString("to");
        }
        leftText = ((TextView) parent.findViewById(R.id.left_text));
        rightText = ((TextView) parent.findViewById(R.id.right_text));
        leftLine = parent.findViewById(R.id.left_line);
        rightLine = parent.findViewById(R.id.right_line);
        homeViewPager = ((ViewPager) parent.findViewById(R.id.viewpager));

        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.left_container, R.id.right_container}, this);
        initData();
        return parent;
    }

    /**
     * Login status decides between the server request and the login panel; a successful login
     * returns through code 1900 and runs this again.
     */
    private void initData() {
        boolean loggedIn = UserUtil.getLoginStatus();
        if (loggedIn) {
            if (userApi == null) {
                userApi = new UserApi();
            }
            userApi.showOrderList(new ToyNetResponseListener() {
                @Override
                public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                    super.onRequestSucceed(request, data);
                    createChildView();
                    // A non-zero askedTab beats the server value, e.g. askedTab 2 with
                    // orderListType 1 opens the right page. Values other than 1 and 2 leave the
                    // pager on its default page.
                    int orderListType = askedTab != 0 ? askedTab : data.data.getAsJsonObject().get("orderListType").getAsInt();
                    if (orderListType == 1) {
                        homeViewPager.setCurrentItem(0);
                        selectTab(0);
                    } else if (orderListType == 2) {
                        homeViewPager.setCurrentItem(1);
                        selectTab(1);
                    }
                }

                @Override
                public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                    super.onRequestFailed(request, data);
                    // Pages are still built on failure, so the lists can load even without the
                    // server's tab choice.
                    createChildView();
                }

                @Override
                public void onError(Request<ToyResponse> request, DescribableException error) {
                    super.onError(request, error);
                    createChildView();
                }
            });
        } else {
            // Logged-out users get the login panel, and its button is routed to onClick.
            ViewUtil.showView(parent.findViewById(R.id.user_not_login), false);
            ViewUtil.setChildOnClickListener(parent, new int[]{R.id.login}, this);
        }
    }

    /**
     * Reuses child fragments the child FragmentManager already holds, for example after a second
     * initData following login. Otherwise it starts with OrderList and GroupOrderList.
     */
    private void createChildView() {
        FragmentManager fm = getChildFragmentManager();
        CouponFragmentPageAdapter homeViewPagerAdapter = new CouponFragmentPageAdapter(fm);
        List<Fragment> fragmentList = fm.getFragments();
        if (fragmentList == null || fragmentList.isEmpty()) {
            fragmentList = new ArrayList<>();
            fragmentList.add(new OrderList());
            fragmentList.add(new GroupOrderList());
        }

        homeViewPagerAdapter.setFragments(fragmentList);
        homeViewPager.setAdapter(homeViewPagerAdapter);
        // With two pages, a limit of 1 keeps both lists alive while the other is shown.
        homeViewPager.setOffscreenPageLimit(1);
        // Swipes reach selectTab through onPageSelected, so the tab styling follows the page.
        homeViewPager.setOnPageChangeListener(new PageScrollListener());
        homeViewPager.bringToFront();
    }

    /**
     * Tab taps move the pager and restyle the tabs directly; login opens Login with code 1900.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_container:
                homeViewPager.setCurrentItem(0);
                selectTab(0);
                break;
            case R.id.login:
                startActivityForResult(ReusingActivityHelper.builder(this)
                        .setFragment(Login.class, null)
                        .build(), 1900);
                break;
            case R.id.right_container:
                homeViewPager.setCurrentItem(1);
                selectTab(1);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Only a successful login (RESULT_OK on 1900) reruns initData.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1900:
                if (resultCode == Activity.RESULT_OK) {
                    initData();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Only page selection matters here; scroll progress is ignored.
     */
    class PageScrollListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            selectTab(index);
        }

    }

    /**
     * Does nothing until initView has bound all four views. Tab 0 highlights the left label and
     * underline, tab 1 the right ones, and each logs an analytics event; other indexes change
     * nothing.
     */
    private void selectTab(int tab) {
        if (leftText != null && leftLine != null && rightText != null && rightLine != null) {
            switch (tab) {
                case 0:
                    leftText.setTextColor(ResUtil.getColor(R.color.yellow_background));
                    leftLine.setBackgroundResource(R.color.yellow_background);
                    rightText.setTextColor(ResUtil.getColor(R.color.font_dark));
                    rightLine.setBackgroundResource(android.R.color.transparent);
                    Analytics.onEvent(mContext, "order_list_group_slide_to_toy");
                    break;
                case 1:
                    rightText.setTextColor(ResUtil.getColor(R.color.yellow_background));
                    rightLine.setBackgroundResource(R.color.yellow_background);
                    leftText.setTextColor(ResUtil.getColor(R.color.font_dark));
                    leftLine.setBackgroundResource(android.R.color.transparent);
                    Analytics.onEvent(mContext, "order_list_toy_slide_to_group");

                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set after the activity exists, with no navigation icon.
        setToolbar(ResUtil.getString(R.string.order), 0, 0, 0, 0);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeTab(WhichOrderListEvent event) {
        // Before the pager has its pages, the asked list is kept for the order-list answer.
        askedTab = event.getWhich();
        // List 1 maps to page 0 and list 2 to page 1; other values only update askedTab.
        switch (event.getWhich()) {
            case 1:
                homeViewPager.setCurrentItem(0);
                selectTab(0);
                break;
            case 2:
                homeViewPager.setCurrentItem(1);
                selectTab(1);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the order-list request so that its answer does not build pages for a torn-down
        // view.
        if (userApi != null) {
            userApi.cancelAll();
        }
        super.onDestroyView();
    }
}
