/*
 * Shows a pull-to-refresh list of timed coupons and lets the user claim one. initView starts a
 * loading animation, sets up the RecyclerView with a RobCouponListAdapter that is given this
 * fragment, and fetches the list at once; each pull repeats the same fetch. A fetch fills the
 * adapter from the response's coupon list, title image and share discount. If there is nothing to
 * show, it displays an empty panel whose image tells an empty list apart from a failed request.
 * robCoupon claims one coupon by id and, on success, refreshes the adapter from the updated list
 * in the same response. Both calls share one lazily created CouponApi.
 */
package com.ellania.toy.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.adapter.RobCouponListAdapter;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.TimeHelper;
import com.ellania.toy.model.RobCouponBean;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.CouponApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ToastUtil;

import java.util.List;

public class RobCouponListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private View parent;
    private RecyclerView couponList;
    private LinearLayoutManager mManager;
    private CouponApi couponApi;
    private SwipeRefreshLayout swipeLayout;
    private RobCouponListAdapter adapter;
    /**
     * A panel shown over the list when there is nothing to display; emptyImage inside it shows
     * why.
     */
    private FrameLayout empty;
    private ImageView emptyImage;

    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Started before the views exist, and hidden by whichever callback of the first fetch
        // arrives.
        showLoadingAnimation();
        parent = inflater.inflate(R.layout.get_coupon_list, container, false);
        couponList = (RecyclerView) parent.findViewById(R.id.coupon_list);
        empty = (FrameLayout) parent.findViewById(R.id.empty);
        emptyImage = (ImageView) parent.findViewById(R.id.empty_image);

        mManager = new LinearLayoutManager(mContext);
        couponList.setItemAnimator(new DefaultItemAnimator());
        couponList.setLayoutManager(mManager);
        adapter = new RobCouponListAdapter(this);
        couponList.setAdapter(adapter);
        swipeLayout = (SwipeRefreshLayout) parent.findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.font_orange);
        swipeLayout.setOnRefreshListener(this);
        initRobCouponData();
        return parent;
    }

    /**
     * Serves both the first load and pull-to-refresh, so every callback below hides the loading
     * animation and stops the refresh spinner.
     */
    private void initRobCouponData() {
        Analytics.onEvent(mContext, "coupon_act_refresh");
        if (couponApi == null) {
            couponApi = new CouponApi();
        }
        couponApi.robCouponHome(new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                hiddenLoadingAnimation();
                // The response data is read as an object holding "flashList", "titleImg" and
                // "shareDiscount". The list is parsed with a TypeToken so Gson builds
                // RobCouponBean elements, and the result goes through a raw List cast.
                List<RobCouponBean> robList = (List) GsonHelper.fromJson(data.data.getAsJsonObject().get("flashList"), new TypeToken<List<RobCouponBean>>() {
                }.getType());
                String image = data.data.getAsJsonObject().get("titleImg").getAsString();
                long shareDiscount = data.data.getAsJsonObject().get("shareDiscount").getAsLong();
                // A null or empty list shows the without_group image, and the adapter keeps
                // whatever it held from an earlier load.
                if (robList != null && robList.size() > 0) {
                    adapter.setData(robList, image, shareDiscount);
                    empty.setVisibility(View.GONE);
                } else {
                    emptyImage.setImageResource(R.mipmap.without_group);
                    empty.setVisibility(View.VISIBLE);
                }
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                hiddenLoadingAnimation();
                // Failures and errors both show the without_wifi image, so the user sees a network
                // problem rather than an empty list.
                emptyImage.setImageResource(R.mipmap.without_wifi);
                empty.setVisibility(View.VISIBLE);
                super.onRequestFailed(request, data);
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                hiddenLoadingAnimation();
                emptyImage.setImageResource(R.mipmap.without_wifi);
                empty.setVisibility(View.VISIBLE);
                super.onError(request, error);
                swipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setToolbar(ResUtil.getString(R.string.rob_coupon_list), R.mipmap.back, 0, 0, 0);
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onRefresh() {
        initRobCouponData();
    }

    /**
     * Creates the API on demand in case this runs before any fetch, although initView has normally
     * done so already.
     */
    public void robCoupon(final RobCouponBean bean) {
        if (couponApi == null) {
            couponApi = new CouponApi();
        }
        // bean.id is a string and must hold a decimal integer. Anything else makes
        // Integer.parseInt throw NumberFormatException before any request is sent.
        couponApi.robCoupon(Integer.parseInt(bean.id), new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                // The claim event records the current local time as yyyy-MM-dd HH:mm:ss, a
                // "succeed" state and the coupon's type.
                Analytics.onEvent(mContext, "coupon_act_get_coupon", new StrPair("time", TimeHelper.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")), new StrPair("state", "succeed"), new StrPair("coupon_type", bean.couponType));
                List<RobCouponBean> robList = (List) GsonHelper.fromJson(data.data.getAsJsonObject().get("flashList"), new TypeToken<List<RobCouponBean>>() {
                }.getType());
                String image = data.data.getAsJsonObject().get("titleImg").getAsString();
                String takeToast = data.data.getAsJsonObject().get("takeToast").getAsString();
                // The server's own message about the claim is shown as it comes.
                ToastUtil.toast(takeToast);
                long shareDiscount = data.data.getAsJsonObject().get("shareDiscount").getAsLong();
                // Only a non-empty list replaces the adapter's data. An empty one leaves the old
                // rows in place, and the empty panel is not touched here.
                if (robList != null && robList.size() > 0) adapter.setData(robList, image, shareDiscount);
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                // Failures and errors only defer to the base listener; the list and the empty
                // panel stay as they were.
                super.onRequestFailed(request, data);
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
            }
        });
    }
}
