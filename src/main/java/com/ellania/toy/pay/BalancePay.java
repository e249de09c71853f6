/*
 * Settles a balance payment without any SDK, by comparing the given text with a string resource.
 */
package com.ellania.toy.pay;

import android.app.Activity;

import com.ellania.toy.R;

public class BalancePay extends BasePayHelper {

    public BalancePay(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void pay(String info, OnPayListener mOnPayListener) {

        // info must be non-null; only exactly the balance_pay_succeed text counts as success, and
        // any other text reports failure.
        if (info.equals(activity.getString(R.string.balance_pay_succeed))) {
            mOnPayListener.onPaySucceed(activity.getString(R.string.balance_pay_succeed));
        } else {
            mOnPayListener.onPayFailed(activity.getString(R.string.balance_pay_failed));
        }

    }
}
