/*
 * Shows the user's balance and its transaction details in a pull-to-refresh list, or a login
 * prompt when logged out. initData chooses between the two. onRefresh checks the network and calls
 * loadData, which shows the loading state and sends UserApi.balanceDetail through a listener built
 * once and reused. That listener stores userBalance, passes it and the parsed details to the
 * adapter, and switches between the list and failure views. A login returning RESULT_OK on request
 * 1900, or a ChargeBalanceSucceed event, calls onRefresh again.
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
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.adapter.BalanceDetailAdapter;
import com.ellania.toy.eventbus.ChargeBalanceSucceed;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.BalanceDetailBean;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BalanceDetail extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private BalanceDetailAdapter adapter;
    private View empty;
    private ToyNetResponseListener listener;
    private LinearLayoutManager mManager;
    private RecyclerView recyclerView;
    private View parent;
    private SwipeRefreshLayout swipeLayout;
    private UserApi userApi;
    private long userBalance;

    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.parent = inflater.inflate(R.layout.balance_detail, container, false);
        this.recyclerView = (RecyclerView) this.parent.findViewById(R.id.list_view);
        this.mManager = new LinearLayoutManager(this.mContext);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setLayoutManager(this.mManager);
        this.adapter = new BalanceDetailAdapter(getActivity());
        this.recyclerView.setAdapter(this.adapter);
        this.swipeLayout = (SwipeRefreshLayout) this.parent.findViewById(R.id.swipe_container);
        this.swipeLayout.setColorSchemeResources(R.color.font_orange);
        this.swipeLayout.setOnRefreshListener(this);
        // Called only after recyclerView and swipeLayout are assigned, because both branches of
        // initData use them.
        initData();
        return this.parent;
    }

    private void initData() {
        if (UserUtil.getLoginStatus()) {
            ViewUtil.showView(this.recyclerView, false);
            ViewUtil.showView(this.swipeLayout, false);
            ViewUtil.goneView(this.parent.findViewById(R.id.user_not_login), false);
            onRefresh();
            return;
        }
        ViewUtil.goneView(this.recyclerView, false);
        ViewUtil.goneView(this.swipeLayout, false);
        ViewUtil.showView(this.parent.findViewById(R.id.user_not_login), false);
        // The login button routes to this fragment's onClick.
        ViewUtil.setChildOnClickListener(this.parent, new int[]{R.id.login}, this);
    }

    public void onRefresh() {
        if (SystemUtil.isNetworkAvailable()) {
            Analytics.onEvent(getActivity(), "order_list_refresh");
            loadData(10, false);
            // The pull spinner stops and pulling is disabled until the response arrives. The
            // refresh paths of the listener enable it again.
            this.swipeLayout.setRefreshing(false);
            this.swipeLayout.setEnabled(false);
            return;
        }
        // Offline: toast, then the failure view with the no-network image, which the user can tap
        // to retry.
        ToastUtil.toastError(this, R.string.no_network);
        showLoadFailed(false);
    }

    private void loadData(int len, boolean isLoadmore) {
        showLoading();
        if (this.userApi == null) {
            this.userApi = new UserApi();
        }
        // The listener is built on the first call and reused afterwards, so isLoadmore is fixed by
        // that first call. Every call shown passes false, so each response replaces the list.
        if (this.listener == null) {
            final boolean isLoadMoreFinal = isLoadmore;
            this.listener = new ToyNetResponseListener() {
                public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                    super.onRequestSucceed(request, data);
                    // The response data is read as an object holding a long userBalance and a
                    // details array.
                    BalanceDetail.this.userBalance = data.data.getAsJsonObject().get("userBalance").getAsLong();
                    Analytics.onEvent(BalanceDetail.this.mContext, "balance_money", new StrPair("balance_money", NumberConvertUtils.formatDouble(BalanceDetail.this.userBalance)));
                    List<BalanceDetailBean> details = (List<BalanceDetailBean>) GsonHelper.fromJson(data.data.getAsJsonObject().getAsJsonArray("details").getAsJsonArray(), new TypeToken<List<BalanceDetailBean>>() {
                    }.getType());
                    BalanceDetail.this.adapter.setUserBalance(BalanceDetail.this.userBalance);
                    if (isLoadMoreFinal) {
                        BalanceDetail.this.adapter.addOrders(details);
                    } else {
                        BalanceDetail.this.adapter.updateOrders(details);
                        BalanceDetail.this.swipeLayout.setRefreshing(false);
                        BalanceDetail.this.swipeLayout.setEnabled(true);
                    }
                    // The list is shown only when the adapter has items after the update. With
                    // none, the views stay as showLoading left them.
                    if (BalanceDetail.this.adapter.getItemCount() > 0) {
                        BalanceDetail.this.showRecyclerView();
                    }
                }

                public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                    super.onRequestFailed(request, data);
                    // Refresh failures show the failure view and re-enable pulling. Load-more
                    // failures would leave the list as it is.
                    if (!isLoadMoreFinal) {
                        BalanceDetail.this.showLoadFailed(false);
                        BalanceDetail.this.swipeLayout.setRefreshing(false);
                        BalanceDetail.this.swipeLayout.setEnabled(true);
                    }
                }

                public void onError(Request<ToyResponse> request, DescribableException error) {
                    super.onError(request, error);
                    if (!isLoadMoreFinal) {
                        BalanceDetail.this.showLoadFailed(false);
                        BalanceDetail.this.swipeLayout.setRefreshing(false);
                        BalanceDetail.this.swipeLayout.setEnabled(true);
                    }
                }
            };
        }
        this.userApi.balanceDetail(this.listener);
    }

    private void showLoadFailed(boolean isEmpty) {
        // The empty view is looked up here; showLoading and showRecyclerView hide this same field.
        this.empty = this.parent.findViewById(R.id.empty);
        ImageView emptyImage = (ImageView) this.empty.findViewById(R.id.empty_image);
        // true picks the no-order image, false the no-wifi image. Every call shown passes false.
        if (isEmpty) {
            emptyImage.setImageResource(R.mipmap.without_order);
        } else {
            emptyImage.setImageResource(R.mipmap.without_wifi);
        }
        // Tapping the image retries through onRefresh, which checks the network again.
        emptyImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BalanceDetail.this.onRefresh();
            }
        });
        hiddenLoadingAnimation();
        ViewUtil.goneView(this.recyclerView, false);
        ViewUtil.showView(this.empty, false);
    }

    private void showLoading() {
        showLoadingAnimation();
        ViewUtil.goneView(this.recyclerView, false);
        ViewUtil.goneView(this.empty, false);
    }

    private void showRecyclerView() {
        hiddenLoadingAnimation();
        ViewUtil.showView(this.recyclerView, false);
        ViewUtil.goneView(this.empty, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(ResUtil.getString(R.string.balance), R.mipmap.back, 0, 0, 0);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1900:
                // A login that returns RESULT_OK swaps the login prompt for the list and
                // loads it.
                if (resultCode == Activity.RESULT_OK) {
                    ViewUtil.showView(this.recyclerView, false);
                    ViewUtil.showView(this.swipeLayout, false);
                    ViewUtil.goneView(this.parent.findViewById(R.id.user_not_login), false);
                    onRefresh();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // Login is started with request code 1900, which onActivityResult uses to show and
                // load the list.
                startActivityForResult(ReusingActivityHelper.builder(this).setFragment(Login.class, null).build(), 1900);
                Analytics.onEvent(this.mContext, "balance_click_charge");
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    public void onDestroyView() {
        // Pending balance requests are cancelled before the view is destroyed.
        if (this.userApi != null) {
            this.userApi.cancelAll();
        }
        super.onDestroyView();
    }

    /**
     * A ChargeBalanceSucceed event reloads the list on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(ChargeBalanceSucceed event) {
        onRefresh();
    }
}
