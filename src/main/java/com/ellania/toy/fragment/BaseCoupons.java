/*
 * Drives a pull-to-refresh, load-more coupon list and leaves the network request to subclasses
 * through loadData(after, listener). A refresh asks with after = 0 and replaces the list, while a
 * load-more asks for coupons after the last loaded one's id and appends them. Both parse the data
 * array, entryFlashCoupon (passed to the adapter) and isEnd (which switches load-more off). The
 * first refresh starts in initView; later ones come from pull-down, a tap on the empty-state image
 * or a CouponExchangeSuccess event.
 */
package com.ellania.toy.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.adapter.CouponAdapter;
import com.ellania.toy.customview.LoadMoreListView;
import com.ellania.toy.eventbus.CouponExchangeSuccess;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.Coupon;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.KeyBoardUtil;
import com.ellania.toy.utils.NavHelper;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseCoupons extends BaseFragment implements AdapterView.OnItemClickListener,
        LoadMoreListView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, View.OnLayoutChangeListener {

    protected View parent;

    protected SwipeRefreshLayout swipeLayout;
    protected LoadMoreListView listView;
    protected CouponAdapter adapter;
    /**
     * Mirrors the loaded rows: the load-more cursor is its last couponId, and onItemClick treats
     * the index just past its end as the rules row.
     */
    protected List<Coupon> coupons = new ArrayList<>();
    protected View empty;
    /**
     * Same EditText as adapter.input, copied once when the adapter is created.
     */
    public EditText input;
    private int screenHeight = 0;
    private int keyHeight = 0;
    private View activityRootView;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    parent = inflater.inflate(R.layout.coupon_list, container, false);
        activityRootView = parent.getRootView();
        //获取屏幕的高度
        screenHeight = getActivity().getWindowManager().getDefaultDisplay()
                .getHeight();
        //阀值设置为屏幕高度的1/3
        keyHeight = screenHeight / 3;
        listView = (LoadMoreListView) parent.findViewById(R.id.list_view);
        listView.setOnLoadListener(this);
        listView.setOnItemClickListener(this);
        // Load-more stays off until a non-empty page arrives with isEnd false.
        listView.setCanLoadMore(false);
        adapter = new CouponAdapter(this);
        listView.setAdapter(adapter);
        input = adapter.input;

        swipeLayout = (SwipeRefreshLayout) parent.findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.font_orange);
        swipeLayout.setOnRefreshListener(this);
        // Starts the first load as soon as the views exist; when offline, onRefresh shows the
        // failed view instead.
        onRefresh();
        // Registered on the root view so that any layout change in the window reaches
        // onLayoutChange.
        activityRootView.addOnLayoutChangeListener(this);
        return parent;
    }

    /**
     * Subclasses send the request and report to listener; after is 0 for a refresh and otherwise
     * the couponId of the last loaded coupon.
     */
    protected abstract void loadData(long after, ToyNetResponseListener listener);

    private void loadData(final boolean isLoadmore) {
        // A load-more asks for the coupons after the last one loaded so far.
        loadData(isLoadmore ? coupons.get(coupons.size() - 1).couponId : 0, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                Boolean isShowBottom = false;
                JsonArray asJsonArray;
                boolean isEnd;
                try {
                    asJsonArray = data.data.getAsJsonObject()
                            .getAsJsonArray("data").getAsJsonArray();
                    isShowBottom = data.data.getAsJsonObject().get("entryFlashCoupon")
                            .getAsBoolean();
                    isEnd = data.data.getAsJsonObject().get("isEnd").getAsBoolean();
                } catch (Exception e) {
                    return;
                }
                // coupons holds every page loaded since the last non-empty refresh.
                List<Coupon> page = GsonHelper.fromJson(asJsonArray, new TypeToken<List<Coupon>>() {
                }.getType());
                if(page != null && !page.isEmpty()) {
                    // Example: a refresh returning 10 coupons with isEnd false stores those 10 and
                    // enables load-more. The next load-more then asks for coupons after the tenth
                    // one's couponId.
                    listView.setCanLoadMore(!isEnd);
                    if (isLoadmore) {
                        coupons.addAll(page);
                        adapter.addCoupon(page, isShowBottom);
                        listView.onLoadMoreComplete();
                    } else {
                        coupons = new ArrayList<>(page);
                        adapter.updateCoupon(page, isShowBottom);
                        swipeLayout.setRefreshing(false);
                    }
                    if (adapter.getCount() > 0) {
                        showListView();
                    }
                } else {
                    // An empty refresh leaves coupons as it was; the adapter gets an empty
                    // addition carrying isShowBottom, and both indicators stop.
                    if(!isLoadmore) {
                        List<Coupon> coupon = new ArrayList<>();
                        adapter.addCoupon(coupon, isShowBottom);
                        listView.onLoadMoreComplete();
                        swipeLayout.setRefreshing(false);
                    }
                    else {
                        listView.onLoadMoreComplete();
                        swipeLayout.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                // A failed load-more only closes the footer and keeps the rows, whereas a failed
                // refresh replaces the list with the no-network image.
                if (isLoadmore) {
                    listView.onLoadMoreComplete();
                } else {
                    showLoadFailed(false);
                    swipeLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                if (isLoadmore) {
                    listView.onLoadMoreComplete();
                } else {
                    showLoadFailed(false);
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Without a network no request is sent, and the toast and failed view are shown instead.
        if (SystemUtil.isNetworkAvailable()) {
            Analytics.onEvent(getActivity(), "coupon_pull_down");
            loadData(false);
        } else {
            ToastUtil.toastError(this, R.string.no_network);
            showLoadFailed(false);
        }
    }

    @Override
    public void onLoadMore() {
        if (SystemUtil.isNetworkAvailable()) {
            loadData(true);
        } else {
            ToastUtil.toastError(this, R.string.no_network);
        }
    }

    /**
     * isEmpty picks the no-coupon image over the no-network one; every call in this class passes
     * false.
     */
    private void showLoadFailed(boolean isEmpty) {
        // Looked up on each call; this also sets the empty field that showLoading and showListView
        // hide.
        empty = parent.findViewById(R.id.empty);
        ImageView emptyImage = (ImageView) empty.findViewById(R.id.empty_image);
        if(isEmpty)
            emptyImage.setImageResource(R.mipmap.without_coupon);
        else {
            emptyImage.setImageResource(R.mipmap.without_wifi);
        }
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image hides the failed view, shows the loading animation and retries
                // the refresh.
                showLoading();
                onRefresh();
            }
        });
        hiddenLoadingAnimation();
        ViewUtil.goneView(listView, false);
        ViewUtil.showView(empty, false);
    }

    private void showLoading() {
        showLoadingAnimation();
        ViewUtil.goneView(listView, false);
        ViewUtil.goneView(empty, false);
    }

    private void showListView() {
        hiddenLoadingAnimation();
        ViewUtil.showView(listView, false);
        ViewUtil.goneView(empty, false);
    }

    /**
     * Runs on the main thread for each posted CouponExchangeSuccess while this fragment is
     * subscribed, and reloads the list from the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshList(CouponExchangeSuccess couponExchangeSuccess){
        onRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row right after the last loaded coupon opens the coupon rules page.
        if(position == coupons.size()) {
            // The rules page opens only when a network is available; otherwise a toast is shown.
            // Rows at other positions are ignored.
            if (SystemUtil.isNetworkAvailable()) {
                Analytics.onEvent(getActivity(), "coupon_click_rules");
                NavHelper.openWeb(getActivity(), ResUtil.getString(R.string.coupon_intro), "https://coupons.example/faq/coupon-guide.html");
            } else {
                ToastUtil.toast(getActivity(), ResUtil.getString(R.string.no_network));
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Fires on every layout change of the root, so focus follows the keyboard: the input gets
        // focus while KeyBoardUtil reports the keyboard shown and loses it otherwise.
        if(adapter != null && adapter.input != null) {
            if (KeyBoardUtil.isKeyBoardShow(getActivity())) {
                adapter.input.requestFocus();
            } else {
                adapter.input.clearFocus();
            }
        }
    }
}
