/*
 * Receives WeChat's payment result. onCreate and onNewIntent pass the launching intent to the
 * WeChat API, which calls back onResp, and then finish the activity. onResp turns a successful
 * result into one empty message for each pay screen whose handler is registered with App.
 */
package com.ellania.toy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ellania.toy.application.App;
import com.ellania.toy.utils.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat starts this activity with the result of a payment. A success is handed to whichever pay
 * screen has registered its handler with App, under the message that screen waits for; anything
 * else is reported as a failed payment. It shows nothing and finishes at once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /** App handler key and the message what that the screen under that key treats as paid. */
    private static final int[][] PAY_SCREENS = {
            {3, 1933}, // OrderPay
            {4, 1927}, // VipPay
            {5, 1936}, // DepositCharge, ChargeBalance
            {6, 1938}, // GroupOrderPay
    };

    /**
     * Created in onCreate and reused by onNewIntent.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ERR_OK) {
            // Every screen in the table with a registered handler gets its message; screens
            // without one are skipped.
            for (int[] screen : PAY_SCREENS) {
                Handler handler = App.get().getHandler(screen[0]);
                if (handler != null) {
                    handler.sendEmptyMessage(screen[1]);
                }
            }
        } else {
            // ToastUtil shows through the application context, so the message stays on screen
            // after this activity has finished.
            ToastUtil.toast(this, "支付失败");
        }
    }
}
