/*
 * Supplies data for the unavailable-coupon list in the shared coupon base: loadData asks a lazily
 * created CouponApi for 10 coupons after the given cursor, and onDestroyView cancels its
 * outstanding requests.
 */
package com.ellania.toy.fragment;

import com.ellania.toy.netapi.CouponApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;

public class NotAvailableCoupon extends BaseCoupons{
    private CouponApi couponApi;

    @Override
    protected void loadData(long after, ToyNetResponseListener listener) {
        if (couponApi == null) {
            couponApi = new CouponApi();
        }
        couponApi.unavailable(after, 10, listener);
    }

    @Override
    public void onDestroyView() {
        if (couponApi != null) {
            couponApi.cancelAll();
        }
        super.onDestroyView();
    }
}
