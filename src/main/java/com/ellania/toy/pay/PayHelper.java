/*
 * Starts payments by first asking the server to create a payment, then handing the returned
 * payment data to the matching channel helper. Each public method calls one API (order, member
 * card, recharge, deposit or group buy) with a ToyNetResponseListener. On success it reads the
 * channel from the reply and passes Alipay's info string, or WeChat's JSON re-serialized, to
 * AliPay or WXPay, which report to the caller's OnPayListener. Failures mostly show a toast; only
 * pay also sends balance outcomes through BalancePay. One lazily created instance is shared
 * through getInstance.
 */
package com.ellania.toy.pay;

import android.app.Activity;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.ellania.toy.R;
import com.ellania.toy.eventbus.GroupOrderPayEvent;
import com.ellania.toy.eventbus.RePayCheckEvent;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.netapi.GroupApi;
import com.ellania.toy.netapi.OrderApi;
import com.ellania.toy.netapi.TimesCardApi;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class PayHelper {

    private PayHelper() {
    }

    /**
     * Holder idiom: the JVM initializes PayHelperHolder on first access, so the instance is
     * created lazily and once, without locking.
     */
    public static PayHelper getInstance() {
        return PayHelperHolder.mOnlyInstance;
    }

    private static class PayHelperHolder {
        private static final PayHelper mOnlyInstance = new PayHelper();
    }

    /**
     * These values are sent to the APIs and compared with the channel field the server returns.
     */
    public interface PAY_CHANNEL {
        int Ali = 0;
        int WeiChat = 1;
        int Balance = -1;
    }

    /**
     * @param channel       支付渠道  0:支付宝 1:微信 -1: 余额支付
     * @param mOnPayListener 支付回调接口
     */
    public void pay(long payOrder, long usableBalance, long deposit, long usableDeposit,boolean useBalance, String seqId, String orderId, int channel, final Activity activity, final BasePayHelper.OnPayListener mOnPayListener) {
        // Built from the requested channel before the request so that all three callbacks can use
        // it; an unknown channel leaves it null.
        final BasePayHelper payHelper;
        switch (channel) {
            case PAY_CHANNEL.Ali:
                payHelper = new AliPay(activity);
                break;
            case PAY_CHANNEL.WeiChat:
                payHelper = new WXPay(activity);
                break;
            case PAY_CHANNEL.Balance:
                payHelper = new BalancePay(activity);
                break;
            default:
                payHelper = null;
                break;
        }

        OrderApi orderApi = new OrderApi();
        // The amounts and flags go to the server unchanged; this method does no arithmetic on
        // them.
        orderApi.pay(payOrder, usableBalance, deposit, usableDeposit, useBalance, seqId, orderId, channel, new ToyNetResponseListener() {

            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);

                // This local channel shadows the parameter: the server's value picks the payload
                // format, while payHelper still comes from the requested channel. With reply 0,
                // the info string goes to AliPay; with 1, the whole data object is turned back
                // into JSON text for WXPay to parse.
                int channel = data.data.getAsJsonObject().get("channel").getAsInt();
                if (channel == PAY_CHANNEL.Ali) {
                    String info = data.data.getAsJsonObject().get("info").getAsString();
                    payHelper.pay(info, mOnPayListener);
                } else if (channel == PAY_CHANNEL.WeiChat) {
                    JsonObject info = data.data.getAsJsonObject();
                    String infoString = GsonHelper.toJson(info);
                    payHelper.pay(infoString, mOnPayListener);
                } else if (channel == PAY_CHANNEL.Balance) {
                    // No third-party step remains for balance: passing the success text makes
                    // BalancePay report success.
                    payHelper.pay(activity.getString(R.string.balance_pay_succeed), mOnPayListener);
                }
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                // These three codes are handled apart from other failures: the server message is
                // shown and a RePayCheckEvent is posted, while super's handling and the listener
                // are skipped.
                if (data.code == 159 || data.code == 160 || data.code == 161) {
                    ToastUtil.toast(data.msg);
                    EventBus.getDefault().post(new RePayCheckEvent());
                } else {
                    super.onRequestFailed(request, data);
                    // Here channel is the requested one. Balance failures reach the listener
                    // through BalancePay with the failure text; other channels only get a toast,
                    // and the listener is not called.
                    if (channel == PAY_CHANNEL.Balance) {
                        payHelper.pay(activity.getString(R.string.balance_pay_failed), mOnPayListener);
                    } else {
                        ToastUtil.toast(activity, "支付失败");
                    }
                }
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                // Same split as in onRequestFailed: an error on a balance payment is reported to
                // the listener as a failure.
                if (channel == PAY_CHANNEL.Balance) {
                    payHelper.pay(activity.getString(R.string.balance_pay_failed), mOnPayListener);
                } else {
                    ToastUtil.toast(activity, "支付失败");
                }
            }
        });
    }

    /**
     * Pays a member card order; the helper is built only after the server replies, and only for
     * Alipay or WeChat.
     */
    public void payVipCard(String seqId,String orderId,final int choiceCityId,final int channel, final Activity activity, final BasePayHelper.OnPayListener mOnPayListener) {

        TimesCardApi timesCardApi = new TimesCardApi();
        // A null or empty orderId is sent as "-1".
        timesCardApi.memberPay(seqId, orderId == null ||"".equals(orderId) ? "-1" : orderId, channel, choiceCityId, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);

                final BasePayHelper payHelper;
                switch (channel) {
                    case PAY_CHANNEL.Ali:
                        payHelper = new AliPay(activity);
                        break;
                    case PAY_CHANNEL.WeiChat:
                        payHelper = new WXPay(activity);
                        break;
                    default:
                        payHelper = null;
                        break;
                }

                // A null helper means an unsupported channel: nothing is paid and the listener is
                // not called.
                if (payHelper != null) {
                    // As in pay, channel and info are read directly from data, not from a nested
                    // payInfo object.
                    int channel = data.data.getAsJsonObject().get("channel").getAsInt();
                    if (channel == PAY_CHANNEL.Ali) {
                        String info = data.data.getAsJsonObject().get("info").getAsString();
                        payHelper.pay(info, mOnPayListener);
                    } else if (channel == PAY_CHANNEL.WeiChat) {
                        JsonObject info = data.data.getAsJsonObject();
                        String infoString = GsonHelper.toJson(info);
                        payHelper.pay(infoString, mOnPayListener);
                    }
                }
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                // Shows the server's own message rather than a fixed text; the listener is not
                // told.
                ToastUtil.toast(activity, data.msg);
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                ToastUtil.toast(activity, "支付失败");
            }
        });
    }

    /**
     * 充值支付
     *
     * @param channel       支付渠道  0:支付宝 1:微信
     * @param mOnPayListener 支付回调接口
     */
    public void remainingBanlancePay(int lt, long money, final int channel, final Activity activity, final BasePayHelper.OnPayListener mOnPayListener) {
        // Recharges the balance through Alipay or WeChat; lt and money are passed to
        // UserApi.charge as given.
        UserApi userApi = new UserApi();
        userApi.charge(lt, money, channel, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);

                final BasePayHelper payHelper;
                switch (channel) {
                    case PAY_CHANNEL.Ali:
                        payHelper = new AliPay(activity);
                        break;
                    case PAY_CHANNEL.WeiChat:
                        payHelper = new WXPay(activity);
                        break;
                    default:
                        payHelper = null;
                        break;
                }

                if (payHelper != null) {
                    // Recharge replies nest the payment fields under payInfo, so the WeChat branch
                    // serializes payInfo rather than the whole data object.
                    int channel = data.data.getAsJsonObject().get("payInfo").getAsJsonObject().get("channel").getAsInt();
                    if (channel == PAY_CHANNEL.Ali) {
                        String info = data.data.getAsJsonObject().get("payInfo").getAsJsonObject().get("info").getAsString();
                        payHelper.pay(info, mOnPayListener);
                    } else if (channel == PAY_CHANNEL.WeiChat) {
                        JsonObject info = data.data.getAsJsonObject().get("payInfo").getAsJsonObject();
                        String infoString = GsonHelper.toJson(info);
                        payHelper.pay(infoString, mOnPayListener);
                    }
                }
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                // Failures here only toast; mOnPayListener is not called on this path.
                ToastUtil.toast(activity, "支付失败");
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                ToastUtil.toast(activity, "支付失败");
            }
        });
    }

    /**
     * 充值押金
     *
     * @param mOnPayListener 支付回调接口
     */
    public void depositPay(long money, final int channel, final Activity activity, final BasePayHelper.OnPayListener mOnPayListener) {
        // Deposit top-up: the reply shape and the handling are the same as in
        // remainingBanlancePay, but the request goes through depositCharge.
        UserApi userApi = new UserApi();
        userApi.depositCharge(money, channel, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);

                final BasePayHelper payHelper;
                switch (channel) {
                    case PAY_CHANNEL.Ali:
                        payHelper = new AliPay(activity);
                        break;
                    case PAY_CHANNEL.WeiChat:
                        payHelper = new WXPay(activity);
                        break;
                    default:
                        payHelper = null;
                        break;
                }

                if (payHelper != null) {
                    int channel = data.data.getAsJsonObject().get("payInfo").getAsJsonObject().get("channel").getAsInt();
                    if (channel == PAY_CHANNEL.Ali) {
                        String info = data.data.getAsJsonObject().get("payInfo").getAsJsonObject().get("info").getAsString();
                        payHelper.pay(info, mOnPayListener);
                    } else if (channel == PAY_CHANNEL.WeiChat) {
                        JsonObject info = data.data.getAsJsonObject().get("payInfo").getAsJsonObject();
                        String infoString = GsonHelper.toJson(info);
                        payHelper.pay(infoString, mOnPayListener);
                    }
                }
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                // As with recharge, the listener is not told of failures.
                ToastUtil.toast(activity, "支付失败");
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                ToastUtil.toast(activity, "支付失败");
            }
        });
    }

    /**
     *
     * @param groupId 团id
     * @param money 支付金额
     * @param channel 支付通道 0:支付宝 1:微信
     * @param mOnPayListener 支付回调接口
     */
    public void groupBuyPay(String groupId, String orderId, long money, final int channel, final Activity activity, final BasePayHelper.OnPayListener mOnPayListener) {

        // Group-buy payment; the reply carries both order ids plus the payment data under payInfo.
        GroupApi groupApi = new GroupApi();
        groupApi.pay(groupId, orderId, money, channel, new ToyNetResponseListener() {

            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);

                //拼团订单Id
                String mbOrderId = data.data.getAsJsonObject().get("mbOrderId").getAsString();
                // This orderId from the reply shadows the parameter, so the event carries the
                // server's ids, not the ones passed in.
                String orderId = data.data.getAsJsonObject().get("orderId").getAsString();

                // Posted before the helper is chosen, so it goes out for every successful reply,
                // even when the channel is unsupported or the payment later fails.
                EventBus.getDefault().post(new GroupOrderPayEvent(orderId,mbOrderId));

                final BasePayHelper payHelper;
                switch (channel) {
                    case PAY_CHANNEL.Ali:
                        payHelper = new AliPay(activity);
                        break;
                    case PAY_CHANNEL.WeiChat:
                        payHelper = new WXPay(activity);
                        break;
                    default:
                        payHelper = null;
                        break;
                }

                if (payHelper != null) {
                    // Like recharge, channel and info are nested under payInfo.
                    int channel = data.data.getAsJsonObject().get("payInfo").getAsJsonObject().get("channel").getAsInt();
                    if (channel == PAY_CHANNEL.Ali) {
                        String info = data.data.getAsJsonObject().get("payInfo").getAsJsonObject().get("info").getAsString();
                        payHelper.pay(info, mOnPayListener);
                    } else if (channel == PAY_CHANNEL.WeiChat) {
                        JsonObject info = data.data.getAsJsonObject().get("payInfo").getAsJsonObject();
                        String infoString = GsonHelper.toJson(info);
                        payHelper.pay(infoString, mOnPayListener);
                    }
                }


            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                // The listener is not called on failure; only a toast is shown.
                ToastUtil.toast(activity, "支付失败");
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                ToastUtil.toast(activity, "支付失败");
            }
        });
    }
}
