/*
 * Base for the payment channels: each subclass keeps its Activity and implements pay, which
 * reports through OnPayListener.
 */
package com.ellania.toy.pay;

import android.app.Activity;

public abstract class BasePayHelper {

    protected Activity activity;
    protected OnPayListener mOnPayListener;


    public interface OnPayListener {
        void onPaySucceed(String info);
        void onPayFailed(String info);
    }
    abstract void pay(String info, OnPayListener mOnPayListener);
}
