/*
 * Toy list screen that loads pages of toys from ToyApi using the inherited query serialized to
 * JSON plus the name keyword, and shows them in the inherited grid through optionalToyAdapter.
 * onRefresh asks for the first page and replaces the grid; onLoadMore asks for the page after the
 * adapter's start id and appends, with lastToyId keeping the same page from being requested twice
 * in a row. The server's isEnd flag switches further loading off. The cart hooks are left empty,
 * and the right01 button opens BusinessSearch, which reuses this loading.
 */
package com.ellania.toy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.Toy;
import com.ellania.toy.netapi.ToyApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.List;

public class BusinessToyList extends BaseFilterList {

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = super.initView(inflater, container, savedInstanceState);
        // These ids reach onClick here and fall through to the base handler.
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.submit, R.id.tips, R.id.close}, this);
        return parent;
    }

    @Override
    protected void initShoppingCart() {
    }

    @Override
    protected View inflateParent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.business_toy_list, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right01:
                Analytics.onEvent(getActivity(), "search_button_click");
                Bundle bundle = new Bundle();
                startActivity(ReusingActivityHelper.builder(this).setFragment(BusinessSearch.class, bundle).build());
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void openShoppingCart() {
    }

    @Override
    public void onRefresh() {
        if (SystemUtil.isNetworkAvailable()) {
            Log.e("q", query.toString());
            // -1 asks for the first page; lastToyId is reset so the next load more is not taken
            // for a repeat.
            loadData(GsonHelper.toJson(query), -1L, name, false);
            lastToyId = -1L;
        } else {
            ToastUtil.toastError(this, R.string.no_network);
            // No request is sent, so the refresh spinner must be stopped here.
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMore() {
        if (SystemUtil.isNetworkAvailable()) {
            // Example: if the start id is 57 and the previous load more also used 57, nothing is
            // sent; the id is recorded before the reply, so a page that failed is not requested
            // again until the start id changes or a refresh resets it.
            long startToyId = optionalToyAdapter.getStartToyId();
            if (startToyId != lastToyId) {
                loadData(GsonHelper.toJson(query), startToyId, name, true);
                lastToyId = startToyId;
            }
        } else {
            ToastUtil.toastError(this, R.string.no_network);
        }
    }

    protected void loadData(String q, long toyId, String name, final boolean isLoadMore) {
        // Created on first load and reused for later requests.
        if (toyApi == null) {
            toyApi = new ToyApi();
        }
        toyApi.list(q, toyId, name, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                // The reply data must be an object holding a toys array and an isEnd boolean.
                JsonArray jsonArray = data.data.getAsJsonObject().getAsJsonArray("toys").getAsJsonArray();
                boolean isEnd = data.data.getAsJsonObject().get("isEnd").getAsBoolean();
                toys = GsonHelper.fromJson(jsonArray, new TypeToken<List<Toy>>() {
                }.getType());
                gridView.setCanLoadMore(!isEnd);
                optionalToyAdapter.setNoTools();
                // Load more appends; a refresh replaces the grid, stops the spinner and posts the
                // scroll to the top so it runs after the current update.
                if (isLoadMore) {
                    optionalToyAdapter.addToys(toys);
                } else {
                    optionalToyAdapter.updateToys(toys);
                    swipeLayout.setRefreshing(false);
                    gridView.post(new Runnable() {
                        @Override
                        public void run() {
                            gridView.setSelection(0);
                        }
                    });
                }
                // An empty load-more page keeps the list that is already shown.
                if ((toys != null && !toys.isEmpty()) || isLoadMore) {
                    showListView();
                } else {
                    showLoadFailed(true);
                }
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                // Both failure paths stop the spinner and show the failure view without
                // initialising the grid.
                swipeLayout.setRefreshing(false);
                showLoadFailed(false);
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                swipeLayout.setRefreshing(false);
                showLoadFailed(false);
            }
        }, true);
    }

    @Override
    public void addCartWithAnimation(Toy toy, OnAddCartListener onAddCartListener) {
    }

    @Override
    public void showCartInfo() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(ResUtil.getString(R.string.optional_suite), R.drawable.back, R.mipmap.search, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Opens ToyDetail for a result, passing the toy's id under "id".
        Toy toy = (Toy) adapterView.getItemAtPosition(i);
        String tag = "";
        if (toy.isHot) {
            tag += "hot";
        }
        if (toy.isSpecialMoney) {
            tag += "special_offer";
        }
        if (toy.isLatest) {
            tag += "new";
        }
        if (toy.isRecommend) {
            tag += "recommend";
        }
        Bundle bundle = new Bundle();
        bundle.putLong("id", toy.toyId);
        bundle.putInt("from", 1932);
        startActivityForResult(ReusingActivityHelper.builder(this).setFragment(ToyDetail.class, bundle).build(), 1926);
    }


    @Override
    public boolean onBackPressed() {
        // Logs the return event, closes the screen and reports the back press as handled.
        Analytics.onEvent(getActivity(), "toy_list_return");
        finish();
        return true;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

}
