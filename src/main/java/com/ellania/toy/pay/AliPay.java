/*
 * Runs an Alipay payment off the calling thread and reports the result back through a handler. pay
 * stores the listener and starts a thread that calls PayTask.pay with the order string. The thread
 * posts the raw result to mHandler, which parses it with PayResult and calls the listener's
 * success or failure method. The listener field is shared, so a second pay call replaces the
 * listener that a still-pending result will reach.
 */
package com.ellania.toy.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

public class AliPay extends BasePayHelper {

    /**
     * Tag for result messages; the handler ignores messages with any other what value.
     */
    private static final int SDK_PAY_FLAG = 2015;

    public AliPay(Activity activity) {
        this.activity = activity;
    }

    /**
     * The no-argument constructor binds it to the looper of the thread that builds this AliPay, so
     * handleMessage and the listener calls run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        mOnPayListener.onPaySucceed(resultInfo);
                    } else {
                        // 其余状态均按支付失败处理
                        mOnPayListener.onPayFailed(resultInfo);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void pay(final String info, OnPayListener mOnPayListener) {
        this.mOnPayListener = mOnPayListener;
        // A null or empty order string returns here, and neither listener method is ever called.
        if (TextUtils.isEmpty(info)) {
            return;
        }
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(info);
                // The raw result string travels in msg.obj and is parsed by PayResult in
                // handleMessage.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付，结果通过 mHandler 回到主线程
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
