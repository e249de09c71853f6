/*
 * Lists the user's group-buy orders with pull-to-refresh, a login prompt for signed-out users and
 * a placeholder for no orders or no network. The hasToolbar argument decides whether the toolbar
 * shows and which source tag goes to analytics and to the adapter. onRefresh checks the network,
 * sends one request through a cached listener and swaps the list, loading and placeholder views. A
 * successful login result, request code 1911 or a GroupOrderRefreshEvent all reload through
 * onRefresh. Pending GroupApi requests are cancelled when the view is destroyed.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.ellania.toy.adapter.GroupOrderListAdapter;
import com.ellania.toy.eventbus.GroupOrderRefreshEvent;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.GroupBean;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.GroupApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupOrderList extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private View parent;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager mManager;
    private View empty;
    private GroupOrderListAdapter adapter;
    private GroupApi groupApi;
    private List<GroupBean> orderList;
    /**
     * Analytics tag naming the entry point, attached to the refresh and return events.
     */
    private StrPair originalStrPair;
    private boolean hasToolBar;
    /**
     * Built on the first loadData call and reused for every later request.
     */
    private ToyNetResponseListener listener;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.group_order_list, container, false);

        if (null != getArguments()) {
            // Missing arguments or a missing key both mean no toolbar.
            hasToolBar = getArguments().getBoolean("hasToolbar", false);
        } else {
            hasToolBar = false;
        }

        // For example, opened from GroupList with hasToolbar true, the tag is
        // original_page=myGroup; without it, orderListGroup.
        originalStrPair = new StrPair("original_page", hasToolBar ? "myGroup" : "orderListGroup");

        recyclerView = (RecyclerView) parent.findViewById(R.id.list_view);
        mManager = new LinearLayoutManager(mContext);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setLayoutManager(mManager);
        // The adapter starts with no orders; the same source string is used when the listener has
        // to recreate it.
        adapter = new GroupOrderListAdapter(getActivity(), null, this, hasToolBar ? "myGroup" :  "orderListGroup");

        recyclerView.setAdapter(adapter);

        swipeLayout = (SwipeRefreshLayout) parent.findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.font_orange);
        swipeLayout.setOnRefreshListener(this);
        // Runs last because it toggles the list, swipe layout and login prompt set up above.
        initOrderList();
        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only screens opened with hasToolbar get a title and back icon; otherwise the toolbar
        // view is hidden.
        if (hasToolBar) {
            setToolbar(ResUtil.getString(R.string.group_order_detail), R.drawable.back, 0, 0, 0);
        } else {
            parent.findViewById(R.id.toolbar).setVisibility(View.GONE);
        }
    }

    private void initOrderList() {
        if (UserUtil.getLoginStatus()) {
            ViewUtil.showView(recyclerView, false);
            ViewUtil.showView(swipeLayout, false);
            ViewUtil.goneView(parent.findViewById(R.id.user_not_login), false);
            // When orderList is null, the full-screen loading animation shows before the first
            // refresh.
            if (null == orderList) {
                showLoadingAnimation();
                onRefresh();
            } else {
                adapter.updateOrders(orderList);
            }
        } else {
            ViewUtil.goneView(recyclerView, false);
            ViewUtil.goneView(swipeLayout, false);
            ViewUtil.showView(parent.findViewById(R.id.user_not_login), false);
            // The login button goes to this fragment's onClick, which starts Login for request
            // code 1900.
            ViewUtil.setChildOnClickListener(parent, new int[]{R.id.login}, this);
            hiddenLoadingAnimation();
        }
    }

    @Override
    public void onRefresh() {

        // Without a network no request is sent; the no-network placeholder shows and tapping its
        // image retries this method.
        if (SystemUtil.isNetworkAvailable()) {
            Analytics.onEvent(mContext, "order_list_group_refresh", originalStrPair);
            Analytics.onEvent(getActivity(), "order_list_refresh");

            // isLoadmore false makes a successful result replace the adapter contents instead of
            // appending.
            loadData(String.valueOf(Long.MAX_VALUE), 10, false);

            if (null != swipeLayout) {
                // The spinner stops and pull-to-refresh is disabled while the request is in
                // flight; the failure, error and non-empty success callbacks enable it again.
                swipeLayout.setRefreshing(false);
                swipeLayout.setEnabled(false);
            }

            // Runs after loadData because the request completes asynchronously, so the list and
            // placeholder are hidden while it waits.
            showLoading();
        } else {
            hiddenLoadingAnimation();
            ToastUtil.toastError(this, R.string.no_network);
            showLoadFailed(false);
        }




    }

    private void loadData(String orderId, int len, final boolean isLoadmore) {
        if (null == groupApi) {
            groupApi = new GroupApi();
        }

        // The listener is created only on the first call, so isLoadmore inside it keeps that first
        // call's value for every later request; onRefresh passes false.
        if (null == listener) {
            listener = new ToyNetResponseListener() {
                @Override
                public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                    super.onRequestSucceed(request, data);
                    // The response must hold an orderList array inside its data object.
                    JsonArray jsonArray = data.data.getAsJsonObject().get("orderList").getAsJsonArray();
                    List<GroupBean> newData = GsonHelper.fromJson(jsonArray, new TypeToken<List<GroupBean>>() {
                    }.getType());

                    if (null != newData && !newData.isEmpty()) {
                        // Recreates the adapter with the same source tag if it is missing.
                        if (null == adapter) {
                            adapter = new GroupOrderListAdapter(getActivity(), null, GroupOrderList.this, hasToolBar ? "myGroup" : "orderListGroup");
                            recyclerView.setAdapter(adapter);
                        }

                        if (isLoadmore) {
                            adapter.addOrders(newData);
                        } else {
                            adapter.updateOrders(newData);
                            swipeLayout.setRefreshing(false);
                            swipeLayout.setEnabled(true);
                        }

                        // The list view appears only when the adapter ends up holding at least one
                        // order.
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

                    // Load-more failures leave the current list on screen; only a refresh falls
                    // back to the placeholder.
                    if (!isLoadmore) {
                        showLoadFailed(false);
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setEnabled(true);
                    }
                }

                @Override
                public void onError(Request<ToyResponse> request, DescribableException error) {
                    super.onError(request, error);
                    if (!isLoadmore) {
                        showLoadFailed(false);
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setEnabled(true);
                    }
                }
            };
        }

        groupApi.orderList(listener);

    }

    private void showLoadFailed(final boolean isEmpty) {
        // Stored in the field so showLoading and showListView can hide it afterwards.
        empty = parent.findViewById(R.id.empty);
        ImageView emptyImage = (ImageView) empty.findViewById(R.id.empty_image);

        if (isEmpty) {
            // isEmpty true means the server returned no orders; false means the network or request
            // failed.
            emptyImage.setImageResource(R.mipmap.without_order);
        } else {
            emptyImage.setImageResource(R.mipmap.without_wifi);
        }

        // Tapping the placeholder image retries through onRefresh, which checks the network again.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 1900 is the request code used for the login screen in onClick; only RESULT_OK swaps
            // the prompt for the list and reloads.
            case 1900:
                if (resultCode == Activity.RESULT_OK) {
                    ViewUtil.showView(recyclerView, false);
                    ViewUtil.showView(swipeLayout, false);
                    ViewUtil.goneView(parent.findViewById(R.id.user_not_login), false);
                    onRefresh();
                }
                break;
            // 1911 reloads whatever the result code is.
            case 1911:
                onRefresh();
                break;
            default:
                // Any other request code goes to the base handling.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                startActivityForResult(ReusingActivityHelper.builder(this).setFragment(Login.class, null).build(), 1900);
                break;

            default:
                super.onClick(v);
                // Every click other than login runs the base handling first and then logs the
                // return event with the entry-point tag.
                Analytics.onEvent(mContext, "my_group_return",originalStrPair);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(GroupOrderRefreshEvent e){
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        // groupApi exists only after a request was made, hence the null check before cancelling
        // its requests.
        if (null != groupApi) {
            groupApi.cancelAll();
        }
        super.onDestroyView();
    }
}
