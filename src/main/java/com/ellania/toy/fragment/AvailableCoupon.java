/*
 * Supplies BaseCoupons with pages of available coupons from CouponApi, and refreshes when a child
 * activity started with request code 1921 returns RESULT_OK.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.Intent;

import com.ellania.toy.netapi.CouponApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;

public class AvailableCoupon extends BaseCoupons {
    private CouponApi couponApi;

    @Override
    protected void loadData(long after, ToyNetResponseListener listener) {
        if (this.couponApi == null) {
            this.couponApi = new CouponApi();
        }
        // Asks for 10 coupons following the after cursor; the response goes to the listener
        // BaseCoupons passed in.
        this.couponApi.list(after, 10, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1921:
                // The list is refreshed only on success.
                if (resultCode == Activity.RESULT_OK) {
                    onRefresh();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void onDestroyView() {
        // Requests still pending are cancelled before the view is destroyed.
        if (this.couponApi != null) {
            this.couponApi.cancelAll();
        }
        super.onDestroyView();
    }
}
