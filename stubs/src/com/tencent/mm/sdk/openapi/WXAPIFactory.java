// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served; WeChat is absent here): makes
// the app's handle on WeChat. With WeChat absent, shares are not sent (sendReq answers false). A
// PayReq still gets an answer, as the billing result: cancelled (errCode -2), or, after a test's
// PayReq.setPaid(true), paid (errCode 0) once the trade is settled at the stand-in server
// (Consts.host + "/pay/notify", out_trade_no = prepayId). The answer is delivered as WeChat does,
// by starting the app's own <package>.wxapi.WXPayEntryActivity, which passes its intent to
// handleIntent.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.ellania.toy.consts.Consts;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    static final String ERR_CODE = "_wxapi_baseresp_errcode";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                final String trade = ((PayReq) req).prepayId;
                final boolean paid = PayReq.isPaid();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean ok = paid && PayTask.settle(Consts.host + "/pay/notify", trade);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                                intent.putExtra(ERR_CODE, ok ? BaseResp.ERR_OK : BaseResp.ERR_USER_CANCEL);
                                if (!(context instanceof Activity)) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                context.startActivity(intent);
                            }
                        });
                    }
                }).start();
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ERR_USER_CANCEL);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
