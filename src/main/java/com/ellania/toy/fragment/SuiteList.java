/*
 * Shows a pull-to-refresh list of suites fetched from the network and opens a detail screen when
 * one is tapped. initView builds the RecyclerView and SwipeRefreshLayout, then calls onRefresh,
 * which checks connectivity and either calls loadData or shows the failure view. On success, the
 * response listener flattens the groups into suiteList, hands that list to the adapter and
 * switches to the list view. An empty result, a failed request or an error shows the failure view
 * instead, and every outcome stops the refresh spinner. onItemClick reads the same suiteList, and
 * onDestroyView cancels pending requests.
 */
package com.ellania.toy.fragment;

import android.os.Build;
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
import com.ellania.toy.adapter.DividerListItemDecoration;
import com.ellania.toy.adapter.SuiteAdapter;
import com.ellania.toy.application.App;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.Suite;
import com.ellania.toy.model.SuiteGroup;
import com.ellania.toy.netapi.SuiteApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class SuiteList extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        SuiteAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private SuiteAdapter recycleAdapter;
    private SwipeRefreshLayout swipeLayout;
    private View parent;
    private View empty;
    private SuiteApi suiteApi;
    /**
     * Suites from every group, flattened in response order; null until the first successful load
     * and replaced as a whole on each later success.
     */
    private List<Suite> suiteList;

    public SuiteList() {
    }

    @SuppressWarnings("deprecation")
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.suite_list, container, false);
        recyclerView = (RecyclerView) parent.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // From LOLLIPOP_MR1 up the themed getDrawable overload is used; older versions fall back
        // to the deprecated one-argument form, hence the @SuppressWarnings on this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            recyclerView.addItemDecoration(new DividerListItemDecoration(
                    this.getResources().getDrawable(R.drawable.divider, App.get().getTheme())));
        } else {
            recyclerView.addItemDecoration(new DividerListItemDecoration(
                    this.getResources().getDrawable(R.drawable.divider)));
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycleAdapter = new SuiteAdapter();
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recycleAdapter);

        swipeLayout = (SwipeRefreshLayout) parent.findViewById(R.id.refreshLayout);
        swipeLayout.setColorSchemeResources(R.color.font_orange);
        swipeLayout.setOnRefreshListener(this);

        // Starts the first load as soon as the views exist; swipeLayout must already be assigned
        // because the no-network path calls setRefreshing on it.
        onRefresh();
        return parent;
    }

    @Override
    public void onRefresh() {
        if (SystemUtil.isNetworkAvailable()) {
            loadData();
        } else {
            ToastUtil.toastError(this, R.string.no_network);
            swipeLayout.setRefreshing(false);
            showLoadFailed();
        }
    }

    private void loadData() {
        // Created once and reused, so the single cancelAll call in onDestroyView reaches every
        // request this fragment started.
        if (suiteApi == null) {
            suiteApi = new SuiteApi();
        }
        suiteApi.list(new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                // Expects data.data to be an object whose "data" member is an array of suite
                // groups.
                JsonArray asJsonArray = data.data.getAsJsonObject().getAsJsonArray("data").getAsJsonArray();
                List<SuiteGroup> suiteGroupList = GsonHelper.fromJson(asJsonArray, new TypeToken<List<SuiteGroup>>() {
                }.getType());
                // A new list is built on each success, for example groups holding 3 and 2 suites
                // give 5 items at positions 0 to 4, first group first.
                suiteList = new ArrayList<>();
                for (SuiteGroup suiteGroup : suiteGroupList) {
                    suiteList.addAll(suiteGroup.suites);
                }
                swipeLayout.setRefreshing(false);
                // An empty result is shown the same way as a failed load, with the retry image.
                if (suiteList.isEmpty()) {
                    showLoadFailed();
                } else {
                    recycleAdapter.setSuiteList(suiteList);
                    // The click listener is attached only here, after suiteList has been filled.
                    recycleAdapter.setOnItemClickListener(SuiteList.this);
                    showListView();
                }
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                showLoadFailed();
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                showLoadFailed();
                swipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes the flattened suiteList that was handed to the adapter, so it counts
        // across group boundaries.
        Suite suite = suiteList.get(position);
        if (suite != null) {
            // SuiteDetail reads these values under the keys "id", "stockMes" and "sw"; renaming a
            // key here means changing it there too.
            Bundle bundle = new Bundle();
            bundle.putLong("id", suite.suiteId);
            bundle.putString("stockMes", suite.depotName);
            bundle.putInt("sw", suite.sw);
            startActivity(ReusingActivityHelper.builder(this).setFragment(SuiteDetail.class, bundle).build());
        }
    }

    private void showLoadFailed() {
        // The empty view is looked up and its click handler reset on every call. Tapping the image
        // shows the loading state and retries through onRefresh, which comes back here if the
        // network is still unavailable.
        empty = parent.findViewById(R.id.empty);
        ImageView emptyImage = (ImageView) empty.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.mipmap.without_wifi);
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                onRefresh();
            }
        });
        hiddenLoadingAnimation();
        ViewUtil.goneView(recyclerView, false);
        ViewUtil.showView(empty, false);
    }

    /**
     * Hides both the list and the empty view while a retry is in flight, so only the loading
     * animation is visible.
     */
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar("超人套餐", R.drawable.back, 0, 0, 0);
    }

    @Override
    public void onDestroyView() {
        // Cancels requests still pending on this fragment's SuiteApi before the view goes away,
        // since their callbacks touch swipeLayout and recyclerView.
        if (suiteApi != null) {
            suiteApi.cancelAll();
        }
        super.onDestroyView();
    }

}
