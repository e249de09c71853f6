/*
 * Shows the user's orders in a swipe-to-refresh RecyclerView. It loads the first page from the
 * order API and appends pages of 10 when scrolling stops on the last row. initView reads the
 * arguments and builds the list, then initOrderList picks either the not-logged-in panel or the
 * list; with no preset orders it calls onRefresh, which goes through loadData. Each loadData call
 * captures refreshCount in its own listener, and endLoadMore compares it so that load-more answers
 * from before a reload or onDestroyView are dropped. lastOrderId is the paging cursor; when
 * canChangeOrder is set, requests go to canChangeList and no scroll paging is installed.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.adapter.OrderListAdapter;
import com.ellania.toy.eventbus.RefreshOrderListEvent;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.Order;
import com.ellania.toy.netapi.OrderApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单列表
 */
public class OrderList extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned only in showLoadFailed, so it stays null until the first failed or empty load.
     */
    private View empty;

    private RecyclerView recyclerView;

    private View parent;

    private OrderApi orderApi;

    private LinearLayoutManager mManager;

    private OrderListAdapter adapter;

    /**
     * Orders passed in through the "orders" argument; when present they are shown without any
     * request.
     */
    private List<Order> orderList;

    /**
     * Id of the last order in the latest non-empty answer; while it is null the scroll listener
     * never asks for more.
     */
    private String lastOrderId;

    private SwipeRefreshLayout swipeLayout;

    /**
     * Read from the "onlyExhangeOrder" argument; it switches the source to canChangeList, turns
     * off paging and picks the toolbar title.
     */
    private boolean canChangeOrder;

    private boolean hasToolBar;

    // True while a load-more request is outstanding.
    private boolean loadingMore;

    // Bumped by each first-page load, so an older load-more answer is dropped.
    private int refreshCount;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            orderList = getArguments().getParcelableArrayList("orders");
            canChangeOrder = getArguments().getBoolean("onlyExhangeOrder");
            hasToolBar = getArguments().getBoolean("hasToolbar", false);
        } else {
            hasToolBar = false;
        }

        parent = inflater.inflate(R.layout.order_list, container, false);
        recyclerView = ((RecyclerView) parent.findViewById(R.id.list_view));
        mManager = new LinearLayoutManager(mContext);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mManager);
        // The adapter starts empty; rows arrive through updateOrders or addOrders.
        adapter = new OrderListAdapter(getActivity(), null, this);
        recyclerView.setAdapter(adapter);
        if (!canChangeOrder) {
            // Stopping on the last row asks for the orders after the last one shown.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Pages only when scrolling has stopped, a cursor exists, no page is pending
                    // and the last row is visible, e.g. 10 items with last visible position 9
                    // gives 9 + 1 == 10.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastOrderId != null && !loadingMore
                            && mManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
                        // Set before the request so that repeated idle events cannot send
                        // duplicate page requests; it is cleared by endLoadMore or by a first-page
                        // load.
                        loadingMore = true;
                        loadData(lastOrderId, 10, true);
                    }
                }
            });
        }
        swipeLayout = ((SwipeRefreshLayout) parent.findViewById(R.id.swipe_container));
        swipeLayout.setColorSchemeResources(R.color.font_orange);
        swipeLayout.setOnRefreshListener(this);
        initOrderList();
        return parent;
    }

    /**
     * Shows either the list or the login panel, depending on the stored login status.
     */
    private void initOrderList() {
        final boolean loggedIn = UserUtil.getLoginStatus();
        if (loggedIn) {
            ViewUtil.showView(recyclerView, false);
            ViewUtil.showView(swipeLayout, false);
            ViewUtil.goneView(parent.findViewById(R.id.user_not_login), false);
            // Preset orders skip the network, but lastOrderId stays null, so paging stays off
            // until a refresh returns orders.
            if (orderList == null) {
                showLoadingAnimation();
                onRefresh();
            } else {
                adapter.updateOrders(orderList);
            }
        } else {
            ViewUtil.goneView(recyclerView, false);
            ViewUtil.goneView(swipeLayout, false);
            ViewUtil.showView(parent.findViewById(R.id.user_not_login), false);
            // A tap on login reaches onClick, which opens Login with request code 1900.
            ViewUtil.setChildOnClickListener(parent, new int[]{R.id.login}, this);
            hiddenLoadingAnimation();
        }
    }

    /**
     * Reloads the first page. Long.MAX_VALUE goes in the same order-id parameter that load-more
     * fills with lastOrderId.
     */
    @Override
    public void onRefresh() {
        if (SystemUtil.isNetworkAvailable()) {
            Analytics.onEvent(getActivity(), "order_list_refresh");
            loadData(String.valueOf(Long.MAX_VALUE), 10, false);
            // The swipe gesture stays off while the request runs; the listener turns it back on
            // after a first-page answer with orders, or after a failure or error.
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
                swipeLayout.setEnabled(false);
            }
            showLoading();
        } else {
            // With no network, the no-wifi image is shown, and tapping it retries through
            // onRefresh.
            hiddenLoadingAnimation();
            ToastUtil.toastError(this, R.string.no_network);
            showLoadFailed(false);
        }
    }

    /**
     * orderId is the paging cursor and len the page size; isLoadmore decides whether the answer is
     * appended or replaces the list.
     */
    private void loadData(String orderId, int len, final boolean isLoadmore) {
        if (orderApi == null) {
            orderApi = new OrderApi();
        }
        // A first-page load makes any pending page request stale. For example, a load-more
        // captures 3, a refresh raises refreshCount to 4, and the late page is dropped because 3
        // != 4.
        if (!isLoadmore) {
            refreshCount++;
            loadingMore = false;
        }
        final int count = refreshCount;
        // A new listener for each call, so each answer is read with its own call's isLoadmore.
        ToyNetResponseListener listener = new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                if (endLoadMore(isLoadmore, count)) {
                    return;
                }
                // Expects the orders as an array under "data" inside the response's data object.
                JsonArray json = data.data.getAsJsonObject().getAsJsonArray("data").getAsJsonArray();
                Type type = new TypeToken<List<Order>>() {
                }.getType();
                List<Order> orders = (List<Order>) GsonHelper.fromJson(json, type);
                if (orders != null && !orders.isEmpty()) {
                    // Rebuilds the adapter and reattaches it if it is gone; with no root view
                    // left, it stops after hiding the spinner.
                    if (adapter == null) {
                        adapter = new OrderListAdapter(getActivity(), null, OrderList.this);
                        if (recyclerView == null) {
                            if (parent == null) {
                                hiddenLoadingAnimation();
                                return;
                            }
                            recyclerView = (RecyclerView) parent.findViewById(R.id.list_view);
                        }
                        recyclerView.setAdapter(adapter);
                    }

                    // A page is appended, while a first page replaces the rows and turns the swipe
                    // gesture back on.
                    if (isLoadmore) {
                        adapter.addOrders(orders);
                    } else {
                        adapter.updateOrders(orders);
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setEnabled(true);
                    }
                    // Moves the cursor. If the last order's id is "A", the next scroll-triggered
                    // request is list("A", 10).
                    lastOrderId = orders.get(orders.size() - 1).orderId;

                    if (adapter.getItemCount() > 0) {
                        showListView();
                    }

                    hiddenLoadingAnimation();
                } else if (!isLoadmore) {
                    showLoadFailed(true);
                }
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                if (endLoadMore(isLoadmore, count)) {
                    return;
                }
                // A failed page only clears loadingMore (in endLoadMore), so scrolling can retry.
                if (!isLoadmore) {
                    showLoadFailed(false);
                    swipeLayout.setRefreshing(false);
                    swipeLayout.setEnabled(true);
                }
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                if (endLoadMore(isLoadmore, count)) {
                    return;
                }
                if (!isLoadmore) {
                    showLoadFailed(false);
                    swipeLayout.setRefreshing(false);
                    swipeLayout.setEnabled(true);
                }
            }
        };
        // The exchange list ignores orderId and len.
        if (canChangeOrder) {
            orderApi.canChangeList(listener);
        } else {
            orderApi.list(orderId, len, listener);
        }
    }

    /**
     * Returns true when a load-more answer belongs to a list that has since been reloaded.
     */
    private boolean endLoadMore(boolean isLoadmore, int count) {
        if (!isLoadmore) {
            return false;
        }
        if (count != refreshCount) {
            return true;
        }
        // Runs only for a current load-more answer, and lets the next page be requested.
        loadingMore = false;
        return false;
    }

    /**
     * isEmpty true shows the no-order image; false shows the no-wifi image.
     */
    private void showLoadFailed(boolean isEmpty) {
        empty = parent.findViewById(R.id.empty);
        ImageView emptyImage = (ImageView) empty.findViewById(R.id.empty_image);
        if (isEmpty) {
            emptyImage.setImageResource(R.mipmap.without_order);
        } else {
            emptyImage.setImageResource(R.mipmap.without_wifi);
        }
        // The image doubles as a retry button.
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        hiddenLoadingAnimation();
        ViewUtil.goneView(recyclerView, false);
        ViewUtil.showView(empty, false);
    }

    private void showLoading() {
        showLoadingAnimation();
        ViewUtil.goneView(recyclerView, false);
        ViewUtil.goneView(empty, false);
    }

    private void showListView() {
        hiddenLoadingAnimation();
        ViewUtil.showView(recyclerView, false);
        ViewUtil.goneView(empty, false);
    }

    /**
     * 1900 is the code onClick uses for Login; on RESULT_OK the login panel is swapped for the
     * list before loading. 1911 reloads whatever the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1900:
                if (resultCode == Activity.RESULT_OK) {
                    ViewUtil.showView(recyclerView, false);
                    ViewUtil.showView(swipeLayout, false);
                    ViewUtil.goneView(parent.findViewById(R.id.user_not_login), false);
                    onRefresh();
                }
                break;
            case 1911:
                onRefresh();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                startActivityForResult(ReusingActivityHelper.builder(this)
                        .setFragment(Login.class, null)
                        .build(), 1900);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * With a toolbar, the title depends on canChangeOrder; otherwise the toolbar view is hidden.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (hasToolBar) {
            if (canChangeOrder) {
                setToolbar(ResUtil.getString(R.string.can_exchange_order_list), R.drawable.back, 0, 0, 0);
            } else {
                setToolbar(ResUtil.getString(R.string.order), R.drawable.back, 0, 0, 0);
            }
        } else {
            parent.findViewById(R.id.toolbar).setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the first page when a RefreshOrderListEvent is delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(RefreshOrderListEvent event) {
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        if (orderApi != null) {
            orderApi.cancelAll();
        }
        // Any load-more answer delivered after the cancel carries an old count and is dropped by
        // endLoadMore.
        refreshCount++;
        loadingMore = false;
        super.onDestroyView();
    }
}
