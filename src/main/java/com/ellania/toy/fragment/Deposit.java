/*
 * Shows the logged-in user's deposit details in a pull-to-refresh list, or a login prompt when
 * logged out. initData picks the view state, and onRefresh checks the network before loadData asks
 * UserApi for the details through one shared response listener. A successful response is parsed
 * into a DepositBean and shown through a new DepositAdapter, while failures switch to a retry
 * image that calls onRefresh again. Returning from a successful login (request 1900), or a
 * ChargeDepositSucceed or WithDrawSucceed event on the main thread, reloads the data, and
 * onDestroyView cancels pending requests.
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
import com.ellania.toy.R;
import com.ellania.toy.adapter.DepositAdapter;
import com.ellania.toy.eventbus.ChargeDepositSucceed;
import com.ellania.toy.eventbus.WithDrawSucceed;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.DepositBean;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the user's deposit details.
 */
public class Deposit extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    private View parent;
    /**
     * Failure view, looked up only in showLoadFailed, so it stays null until the first failure.
     */
    private View empty;
    private UserApi userApi;
    private LinearLayoutManager mManager;
    private RecyclerView recyclerView;
    private DepositAdapter adapter;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Built on the first load and reused by every later request.
     */
    private ToyNetResponseListener listener;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.my_deposit, container, false);
        recyclerView = (RecyclerView) parent.findViewById(R.id.list_view);
        mManager = new LinearLayoutManager(mContext);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mManager);

        swipeLayout = (SwipeRefreshLayout) parent.findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.font_orange);
        swipeLayout.setOnRefreshListener(this);

        initData();
        return parent;
    }

    private void initData() {
        if (UserUtil.getLoginStatus()) {
            ViewUtil.showView(recyclerView, false);
            ViewUtil.showView(swipeLayout, false);
            // Logged in: the list is shown, the login prompt is hidden, and data loads at once.
            ViewUtil.goneView(parent.findViewById(R.id.user_not_login), false);
            onRefresh();
        } else {
            ViewUtil.goneView(recyclerView, false);
            ViewUtil.goneView(swipeLayout, false);
            ViewUtil.showView(parent.findViewById(R.id.user_not_login), false);
            // Logged out: only the login button listens, and its click opens Login with request
            // code 1900.
            ViewUtil.setChildOnClickListener(parent, new int[]{R.id.login}, this);
        }
    }

    @Override
    public void onRefresh() {
        if (SystemUtil.isNetworkAvailable()) {
            Analytics.onEvent(getActivity(), "order_list_refresh");
            // The only call passes false, so each load here is a full refresh whose failures show
            // the retry image.
            loadData(10, false);
            swipeLayout.setRefreshing(false);
            // The swipe gesture stays disabled while the request runs; every listener callback
            // enables it again, so pulls cannot stack requests.
            swipeLayout.setEnabled(false);
        } else {
            ToastUtil.toastError(this, R.string.no_network);
            // Without a network no request is made: an error toast appears and the no-network
            // image offers a retry.
            showLoadFailed(false);
        }
    }

    private void loadData(int len, final boolean isLoadmore) {
        showLoading();
        if (userApi == null) {
            userApi = new UserApi();
        }

        if (listener == null) {
            // Because the listener is built only on the first call, it keeps that call's
            // isLoadmore value for all later requests.
            listener = new ToyNetResponseListener() {
                @Override
                public void onRequestSucceed(Request<ToyResponse> request,
                        ToyResponse data) {
                    super.onRequestSucceed(request, data);
                    // The response's data field is parsed as JSON into a DepositBean; a null
                    // result goes to the failure branch when not loading more.
                    DepositBean depositBean = GsonHelper.fromJson(data.data, DepositBean.class);
                    if (depositBean != null) {
                        Analytics.onEvent(mContext, "balance_money",
                                new StrPair("balance_money",
                                        NumberConvertUtils.formatDouble(depositBean.depositBalance)));
                        // A fresh adapter per response replaces the old one, so the list always
                        // shows the latest bean.
                        adapter = new DepositAdapter(mContext, depositBean);
                        Analytics.onEvent(mContext, "deposit_page_enter",
                                new StrPair("deposit_avaliable", depositBean.getDepositUsable()),
                                new StrPair("deposit_total", depositBean.getDepositBalance()),
                                new StrPair("deposit_withdraw", depositBean.getDepositWithdraw()));
                        recyclerView.setAdapter(adapter);
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setEnabled(true);
                        // The list is revealed only when the adapter reports at least one item.
                        if (adapter.getItemCount() > 0) {
                            showRecyclerView();
                        }
                    } else if (!isLoadmore) {
                        showLoadFailed(false);
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setEnabled(true);
                    }
                }

                @Override
                public void onRequestFailed(Request<ToyResponse> request,
                        ToyResponse data) {
                    super.onRequestFailed(request, data);
                    if (!isLoadmore) {
                        showLoadFailed(false);
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setEnabled(true);
                    }
                }

                @Override
                public void onError(Request<ToyResponse> request,
                        DescribableException error) {
                    super.onError(request, error);
                    if (!isLoadmore) {
                        showLoadFailed(false);
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setEnabled(true);
                    }
                }
            };
        }
        userApi.depositDetail(listener);
    }

    private void showLoadFailed(boolean isEmpty) {
        // Looked up on every call, and the retry listener on the image is replaced each time.
        empty = parent.findViewById(R.id.empty);
        ImageView emptyImage = (ImageView) empty.findViewById(R.id.empty_image);
        // True picks the no-orders image and false the no-network image; every call here passes
        // false.
        if (isEmpty) {
            emptyImage.setImageResource(R.mipmap.without_order);
        } else {
            emptyImage.setImageResource(R.mipmap.without_wifi);
        }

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
        // Hides both the list and the failure view while the request runs; showRecyclerView or
        // showLoadFailed later swaps the loading animation for one of them.
        showLoadingAnimation();
        ViewUtil.goneView(recyclerView, false);
        ViewUtil.goneView(empty, false);

    }

    private void showRecyclerView() {
        hiddenLoadingAnimation();
        ViewUtil.showView(recyclerView, false);
        ViewUtil.goneView(empty, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(ResUtil.getString(R.string.mine_deposit), R.mipmap.back, 0, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1900:
                // Only a successful login (RESULT_OK) swaps the prompt for the list and reloads; a
                // cancelled login leaves the prompt in place.
                if (resultCode == Activity.RESULT_OK) {
                    ViewUtil.showView(recyclerView, false);
                    ViewUtil.showView(swipeLayout, false);
                    ViewUtil.goneView(parent.findViewById(R.id.user_not_login), false);
                    onRefresh();
                }
                break;
            default:
                // Other request codes fall through to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                startActivityForResult(ReusingActivityHelper.builder(this)
                        .setFragment(Login.class, null).build(), 1900);
                Analytics.onEvent(mContext, "balance_click_charge");
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // userApi is still null if no load ever started, for example while logged out, so the
        // cancel is skipped.
        if (userApi != null) {
            userApi.cancelAll();
        }
        super.onDestroyView();
    }

    /**
     * DepositCharge posts this after a successful deposit charge and a three-second wait; the
     * details reload on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(ChargeDepositSucceed event) {
        onRefresh();
    }

    /**
     * Reloads the details after a successful withdrawal.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(WithDrawSucceed event) {
        onRefresh();
    }

}
