/*
 * Drives the order payment screen: it fetches the pay-check data for the order id passed in the
 * arguments and shows the amounts, the balance toggle, the deposit row, the payment-method list
 * and a countdown to the pay deadline. payCheck is the hub; its response fills every view,
 * restarts the countdown through handleTime and rebuilds the method list, and it runs again after
 * a balance toggle, a failed payment, a charge-success or repay event, or a submit made before any
 * data had arrived. The countdown runs on `handler` messages: each tick calls computeTime and
 * setUi, and once the time is used up the order detail screen replaces this one. Submit picks a
 * payment path from the sign of the third-party amount and hands everything to PayHelper, which
 * reports back through onPaySucceed or onPayFailed. A success can also arrive as message 1933 on
 * the handler registered with App. payCheckInfo, useBalance and the countdown fields are shared by
 * all of these paths.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.adapter.PaymentAdapter;
import com.ellania.toy.application.App;
import com.ellania.toy.eventbus.ChargeBalanceSucceed;
import com.ellania.toy.eventbus.RePayCheckEvent;
import com.ellania.toy.eventbus.RefreshOrderListEvent;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.PayCheckInfo;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.BaseApi;
import com.ellania.toy.netapi.OrderApi;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.pay.BasePayHelper;
import com.ellania.toy.pay.PayHelper;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ThreadPoolUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;
import com.ellania.toy.utils.WeakHandler;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own back-press hook, pay-result listener, payment-list click listener and
 * WeakHandler target, so all of these callbacks act on the same fragment state.
 */
public class OrderPay extends BaseFragment implements ReusingActivity.onBackPressedCallback, BasePayHelper.OnPayListener, AdapterView.OnItemClickListener, WeakHandler.IHandler {

    private ScrollView mScrollView;

    //剩余分钟
    private TextView mMinute;
    //剩余秒
    private TextView mSecond;
    //订单id
    private String mOrderId;
    //来自哪里
    private int from;
    //支付宝 ... 选择项
    private PaymentAdapter adapter;
    //根布局
    private View parent;
    /**
     * Holds the time of the last submit that got past the 10-second guard in onClick. onResume
     * resets it to 0, so the first submit after returning to the screen is always allowed.
     */
    private long lastClickTime;
    //订单请求相关接口
    private OrderApi orderApi;
    //支付校验信息
    private PayCheckInfo payCheckInfo;
    //选中余额
    private ImageView use_balance;
    //余额可用
    private TextView user_balance, user_balance_2;
    //余额支付
    private TextView pay_balance;
    //保证金
    private TextView order_deposit;
    //订单金额
    private TextView order_pay;
    //实付款
    private TextView other_pay, order_pay_2, refund_text;

    /**
     * Only one of these two sections is shown at a time. The sign of payOrder in the pay-check
     * response decides which.
     */
    private LinearLayout pay_layout, refund_layout;
    private RelativeLayout deposit_layout;
    //提交按钮
    private TextView submit;
    //蒙版
    private ImageView mengban;

    private TextView usable_deposit;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated before any lookups, because every findViewById below and in
        // initPayment searches inside `parent`.
        parent = inflater.inflate(R.layout.pay, container, false);
        mScrollView = (ScrollView) parent.findViewById(R.id.mScrollView);
        pay_layout = (LinearLayout) parent.findViewById(R.id.pay_layout);
        refund_layout = (LinearLayout) parent.findViewById(R.id.refund_layout);
        mengban = (ImageView) parent.findViewById(R.id.mengban);
        ViewUtil.setChildOnClickListener(parent, new int[]{
                        R.id.submit,
                        R.id.charge_balance,
                        R.id.charge_balance_2,
                        R.id.balance_layout
                },
                this
        );

        // Registers payHandler with App under key 3, so a message sent there reaches handleMessage
        // below. onDestroy removes the same key.
        App.get().setHandler(payHandler, 3);

        // Without arguments, mOrderId stays null and `from` stays 0. Any `from` other than 1911 is
        // then treated as the order-submit path for analytics and back navigation.
        if (getArguments() != null) {
            mOrderId = getArguments().getString("orderId");
            from = getArguments().getInt("from");
        }

        mMinute = (TextView) parent.findViewById(R.id.minute);
        mSecond = (TextView) parent.findViewById(R.id.second);

        order_pay = (TextView) parent.findViewById(R.id.order_pay);
        user_balance = (TextView) parent.findViewById(R.id.user_balance);
        use_balance = (ImageView) parent.findViewById(R.id.use_balance);
        pay_balance = (TextView) parent.findViewById(R.id.pay_balance);
        order_pay_2 = (TextView) parent.findViewById(R.id.order_pay_2);
        refund_text = (TextView) parent.findViewById(R.id.refund_text);
        user_balance_2 = (TextView) parent.findViewById(R.id.user_balance_2);
        deposit_layout = (RelativeLayout) parent.findViewById(R.id.deposit_layout);
        order_deposit = (TextView) parent.findViewById(R.id.order_deposit);
        usable_deposit = (TextView) parent.findViewById(R.id.usable_deposit);
        other_pay = (TextView) parent.findViewById(R.id.other_pay);
        submit = (TextView) parent.findViewById(R.id.submit);
        // Called last because its response writes into every view looked up above.
        payCheck();
        return parent;
    }

    /**
     * Sends the order id with the current useBalance flag, so the server returns amounts worked
     * out for that choice. Each call builds a new OrderApi and shows the loading animation until a
     * response or an error arrives.
     */
    private void payCheck() {
        showLoadingAnimation();
        orderApi = new OrderApi();
        orderApi.payCheck(mOrderId, useBalance, new BaseApi.Listener<ToyResponse>() {
            @Override
            public void onResponse(Request<ToyResponse> request, ToyResponse data) {
                // Replaces any earlier pay-check data. Everything below reads only this fresh
                // object.
                payCheckInfo = GsonHelper.fromJson(data.data, PayCheckInfo.class);
                if (!TextUtils.isEmpty(payCheckInfo.getBalanceLockedInOtherMsg())) {
                    ToastUtil.toast(payCheckInfo.getBalanceLockedInOtherMsg());
                }
                // Restarts the countdown from the deadline in the new data. handleTime first
                // clears any pending tick, so repeated fetches never run two countdowns.
                handleTime();
                // With no usable deposit, the deposit row is hidden and the first-time overlay
                // uses the image variant made for that layout.
                if (payCheckInfo.getUsableDeposit() <= 0) {
                    deposit_layout.setVisibility(View.GONE);
                    mengban.setImageResource(R.mipmap.order_pay_mengban_2);
                } else {
                    deposit_layout.setVisibility(View.VISIBLE);
                    mengban.setImageResource(R.mipmap.order_pay_mengban_1);
                }
                mengban.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtil.goneView(mengban, true);
                    }
                });
                // A positive payOrder shows the pay section and sets the balance flag and icon
                // from the server's isUseBalance. When isBalanceCanUse is 0, the icon is then
                // overridden with the disabled image. Zero shows the refund section without its
                // text. A negative value shows the refund section with its text and hides the
                // overlay.
                if (payCheckInfo.getPayOrder() > 0) {
                    pay_layout.setVisibility(View.VISIBLE);
                    refund_layout.setVisibility(View.GONE);
                    if (payCheckInfo.getIsBalanceCanUse() == 0) {
                        changeBalanceStatus();
                        use_balance.setImageResource(R.mipmap.choose_unable);
                    } else {
                        changeBalanceStatus();
                    }
                } else if (payCheckInfo.getPayOrder() == 0) {
                    refund_layout.setVisibility(View.VISIBLE);
                    pay_layout.setVisibility(View.GONE);
                    refund_text.setVisibility(View.GONE);
                } else {
                    refund_layout.setVisibility(View.VISIBLE);
                    pay_layout.setVisibility(View.GONE);
                    refund_text.setVisibility(View.VISIBLE);
                    mengban.setVisibility(View.GONE);
                }
                // The overlay is shown at most once. The first response that reaches here records
                // that it was shown, and every later response hides it.
                if (UserUtil.isOrderPayMengBanHadShow()) {
                    mengban.setVisibility(View.GONE);
                } else {
                    UserUtil.setOrderPayMengbanHadShow();
                }
                order_pay.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(payCheckInfo.getPayOrder())));
                user_balance.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(payCheckInfo.getUsableBalance())));
                if (useBalance) {
                    pay_balance.setVisibility(View.VISIBLE);
                } else {
                    pay_balance.setVisibility(View.INVISIBLE);
                }
                pay_balance.setText(ResUtil.getString(R.string.discount_price_input, NumberConvertUtils.formatDouble(payCheckInfo.getBalanceCanUse())));
                // order_pay_2 shows payOrder with its sign flipped. For payOrder 30 it fills the
                // price template with -30. For payOrder -12 it fills the discount template with
                // 12.
                if (payCheckInfo.getPayOrder() >= 0) {
                    order_pay_2.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(-payCheckInfo.getPayOrder())));
                } else {
                    order_pay_2.setText(ResUtil.getString(R.string.discount_price_input, NumberConvertUtils.formatDouble(-payCheckInfo.getPayOrder())));
                }
                refund_text.setText(payCheckInfo.getBalanceReuseMsg());
                user_balance_2.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(payCheckInfo.getUsableBalance())));
                order_deposit.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(payCheckInfo.getDeposit())));
                usable_deposit.setText(ResUtil.getString(R.string.discount_price_input, NumberConvertUtils.formatDouble(payCheckInfo.getUsableDeposit())));
                other_pay.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(payCheckInfo.getThirdPay())));
                submit.setText(payCheckInfo.getBtnOKMsg());
                // The payment list is rebuilt with a new adapter on every response, so the
                // selected method resets according to the new thirdPay.
                initPayment();
                hiddenLoadingAnimation();
            }

            // On error the previous payCheckInfo is kept, or it stays null if nothing has loaded
            // yet, so the submit and toggle checks behave the same as before the call.
            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                ToastUtil.toast("服务器故障");
                hiddenLoadingAnimation();
            }
        });
    }

    /**
     * Aligns useBalance with the server's isUseBalance, so the next payCheck sends the server's
     * choice rather than the last local toggle.
     */
    private void changeBalanceStatus() {
        if (payCheckInfo.getIsUseBalance() == 0) {
            useBalance = false;
            use_balance.setImageResource(R.mipmap.moren_unchoose);
        } else {
            useBalance = true;
            use_balance.setImageResource(R.mipmap.moren);
        }
    }

    /**
     * Splits the time left until payBefore into hours, minutes and seconds, using integer division
     * of whole seconds. For a deadline 3930 s away this gives 1 h, 5 min and 30 s. For a deadline
     * 5 s in the past, temp is -5, so hours and minutes are 0 and seconds is -5. All three parts
     * are then ≤ 0, and the first tick opens the order detail. Only minutes and seconds are
     * displayed.
     */
    private void handleTime() {
        handler.removeCallbacksAndMessages(null);
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss");
        L.e("******:" + formatter.format(payCheckInfo.getPayBefore()));
        L.e("******2:" + formatter.format(System.currentTimeMillis()));
        long temp = payCheckInfo.getPayBefore() - System.currentTimeMillis();
        temp = temp / 1000;
        hours = temp / 3600;
        minutes = temp % 3600 / 60;
        seconds = temp % 60;
        L.e("******2:" + minutes);
        L.e("******2:" + seconds);
        mMinute.setText(String.valueOf(minutes));
        mSecond.setText(String.valueOf(seconds));

        // The first tick fires one second after the initial values are drawn.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * When thirdPay ≤ 0, the selected position is set to -100 rather than to a list index.
     * Otherwise the first row, position 0, is preselected.
     */
    private void initPayment() {
        ListView paymentListView = (ListView) parent.findViewById(R.id.payment_list);
        adapter = new PaymentAdapter();
        paymentListView.setAdapter(adapter);
        if (payCheckInfo.getThirdPay() <= 0) {
            adapter.setChooseItemPosition(-100);
        } else {
            adapter.setChooseItemPosition(0);
        }
        // The list sits inside a ScrollView, so its height is set from its children. After that
        // the view scrolls back to the top.
        ViewUtil.setListViewHeightBasedOnChildren(paymentListView);
        paymentListView.setOnItemClickListener(this);
        mScrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onClick(View v) {
        if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.balance_layout:
                    // Toggling is ignored until the pay info has come, and when the server says
                    // balance can't be used. Each toggle re-fetches the pay info with the new flag.
                    if (payCheckInfo != null && payCheckInfo.getIsBalanceCanUse() != 0) {
                        useBalance = !useBalance;
                        if (useBalance) {
                            use_balance.setImageResource(R.mipmap.moren);
                            payCheck();
                        } else {
                            use_balance.setImageResource(R.mipmap.moren_unchoose);
                            payCheck();
                        }
                    }
                    break;

                // Opens BalanceOption with the charge flag set and a zero charge amount. A
                // ChargeBalanceSucceed event, when delivered, triggers a new payCheck through
                // refresh.
                case R.id.charge_balance:
                case R.id.charge_balance_2:
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("order_pay_open_balance_charge", true);
                    bundle.putLong("chargeMoney", 0);
                    startActivity(ReusingActivityHelper.builder(mContext).setFragment(BalanceOption.class, bundle).build());
                    Analytics.onEvent(mContext, "order_pay_click_redeem_charge");
                    break;

                case R.id.left:
                    onBackPressed();
                    break;

                // Submit is guarded three ways: network availability, a 10-second window since the
                // last accepted submit, and loaded pay data. For example, taps at 0 ms and 4000
                // ms: the second gives timeD 4000, so it gets the toast and is dropped. timeD > 0
                // lets the first tap through, when lastClickTime is 0, and also a clock that moved
                // backwards.
                case R.id.submit:
                    if (!SystemUtil.isNetworkAvailable()) {
                        ToastUtil.toast(this, ResUtil.getString(R.string.no_network));
                        return;
                    }
                    long time = System.currentTimeMillis();
                    long timeD = time - lastClickTime;
                    if (timeD > 0 && timeD < 10000) {
                        ToastUtil.toast(this, ResUtil.getString(R.string.call_zhifubao));
                        return;
                    }
                    lastClickTime = time;
                    // Without pay data, a submit only starts a fetch. The user must submit again
                    // once it has loaded.
                    if (payCheckInfo == null) {
                        payCheck();
                        return;
                    }
                    // A negative thirdPay asks for confirmation with the refund message before
                    // paying. Zero pays with method -1, so the list is ignored. A positive value
                    // pays with the method selected in the list.
                    if (payCheckInfo.getThirdPay() < 0) {
                        DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {

                            @Override
                            public void onPositive(DialogInterface dialog) {
                                super.onPositive(dialog);
                                PayHelper.getInstance().pay(payCheckInfo.getPayOrder(), payCheckInfo.getUsableBalance(), payCheckInfo.getDeposit(), payCheckInfo.getUsableDeposit(), useBalance, payCheckInfo.getSeqId(), mOrderId, -1, getActivity(), OrderPay.this);
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                super.onNegative(dialog);
                            }
                        };
                        DialogUtils.showDIYConfirm(getActivity(), ResUtil.getString(R.string.title), payCheckInfo.getRefundMsg(), callback, "取消", "确定");
                    } else if (payCheckInfo.getThirdPay() == 0) {
                        PayHelper.getInstance().pay(payCheckInfo.getPayOrder(), payCheckInfo.getUsableBalance(), payCheckInfo.getDeposit(), payCheckInfo.getUsableDeposit(), useBalance, payCheckInfo.getSeqId(), mOrderId, -1, getActivity(), this);
                    } else {
                        PayHelper.getInstance().pay(payCheckInfo.getPayOrder(), payCheckInfo.getUsableBalance(), payCheckInfo.getDeposit(), payCheckInfo.getUsableDeposit(), useBalance, payCheckInfo.getSeqId(), mOrderId, adapter.getChooseItemPosition(), getActivity(), this);
                    }
                    // pay_method is "balance" only when the server reported isUseBalance as 1. In
                    // the analytics event, position 0 is labelled zhifubao and every other
                    // position weixin.
                    String pay_method = "";
                    if (payCheckInfo != null) {
                        if (payCheckInfo.getIsUseBalance() == 1) {
                            pay_method = "balance";
                        } else {
                            pay_method = "";
                        }

                    }
                    // rest_time reports the countdown's current minutes and seconds, not a fresh
                    // calculation from the deadline.
                    Analytics.onEvent(mContext, "order_pay_pay", new StrPair("original_page", from == 1911 ? "order_detail" : "order_submit"),
                            new StrPair("pay_method", adapter.getChooseItemPosition() == 0 ? "zhifubao/" + pay_method : "weixin/" + pay_method), new StrPair("rest_time", minutes + "分" + seconds + "秒")
                    );
                    break;
                default:
                    super.onClick(v);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing lastClickTime lets the user submit again at once after returning from another
        // screen.
        lastClickTime = 0;
        // Restarts the countdown that onPause stopped, counted again from the pay deadline.
        if (payCheckInfo != null) {
            handleTime();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(ResUtil.getString(R.string.pay_order), R.drawable.back, 0, 0, 0);
    }

    /**
     * Wraps this fragment for the App registration made in initView. Its messages are delivered to
     * handleMessage below.
     */
    private WeakHandler payHandler = new WeakHandler(this);

    /**
     * The countdown state is set by handleTime and decremented by computeTime. `days` is never
     * assigned here, so it stays 0.
     */
    private long hours;
    private long minutes;
    private long seconds;
    private long days;


    /**
     * Starts as true, so the first payCheck asks for balance use. After each response it follows
     * the server through changeBalanceStatus, or it flips on a user toggle.
     */
    private boolean useBalance = true;

    /**
     * Bound to the looper of the thread that constructs the fragment. Message 0 is the one-second
     * countdown tick, and each tick schedules the next.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // When the countdown reaches zero, or the deadline had already passed (no part
                    // above zero), the screen is replaced by the order detail.
                    if (hours <= 0 && minutes <= 0 && seconds <= 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", mOrderId);
                        startActivity(ReusingActivityHelper
                                .builder(App.get())
                                .setFragment(OrderDetail.class, bundle)
                                .build());
                        // Closes this screen after starting the order detail, so back navigation
                        // from the detail does not return to an expired payment.
                        finish();
                    } else {
                        // The next tick is scheduled only while computeTime returns true.
                        // Otherwise the countdown stops without opening the detail.
                        if (computeTime()) {
                            setUi();
                            handler.sendEmptyMessageDelayed(0, 1000);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Decrements one second, borrowing through minutes, hours and days. For example, 2:00 becomes
     * seconds -1, which is then set to 59 with minutes 1, giving 1:59, and 1:00:00 becomes
     * 0:59:59. It returns false only when the borrow pushes days below zero.
     */
    private boolean computeTime() {
        seconds--;
        if (seconds < 0) {
            minutes--;
            seconds = 59;
            if (minutes < 0) {
                minutes = 59;
                hours--;
                if (hours < 0) {
                    hours = 23;
                    days--;
                    if (days < 0) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Redraws only minutes and seconds. Hours are counted but never displayed.
     */
    private void setUi() {
        mMinute.setText(String.valueOf(minutes));
        mSecond.setText(String.valueOf(seconds));
    }

    /**
     * Always consumes the back press and asks for confirmation first. On confirm, arriving from
     * 1911 just finishes. Any other origin also opens the order detail for this order before
     * finishing.
     */
    @Override
    public boolean onBackPressed() {
        DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
            @Override
            public void onPositive(DialogInterface dialog) {
                super.onPositive(dialog);
                if (from == 1911) {
                    Analytics.onEvent(getActivity(), "order_pay_return", new StrPair("original_page", "order_detail"));
                } else {
                    Analytics.onEvent(getActivity(), "order_pay_return", new StrPair("original_page", "order_submit"));
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", mOrderId);
                    startActivity(ReusingActivityHelper
                            .builder(OrderPay.this)
                            .setFragment(OrderDetail.class, bundle)
                            .build());
                }
                finish();
            }
        };
        DialogUtils.showConfirm(getActivity(), ResUtil.getString(R.string.close), ResUtil.getString(R.string.order_pay_close_sure), callback);
        return true;
    }

    /**
     * Records the success, then shows a progress dialog for 3 s on the shared scheduler before
     * opening the order detail and finishing with RESULT_OK. The scheduled task hops back to the
     * UI thread for those view and navigation calls. The order-list refresh event is posted at
     * once, before the delay ends.
     */
    @Override
    public void onPaySucceed(String info) {
        ToastUtil.toast(this, "支付成功");
        String pay_method = "";
        if (payCheckInfo != null) {
            if (payCheckInfo.getIsUseBalance() == 1) {
                pay_method = "balance";
            } else {
                pay_method = "";
            }
        }
        // Here pay_method is the adapter position joined to the balance label, for example
        // "0balance".
        Analytics.onEvent(getActivity(), "order_pay_state", new StrPair("state", "success"), new StrPair("pay_method", adapter.getChooseItemPosition() + pay_method));
        showProgress(null, R.string.get_order_status);
        ThreadPoolUtil.getInstance().Scheduled().schedule(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", mOrderId);
                        startActivity(ReusingActivityHelper
                                .builder(OrderPay.this)
                                .setFragment(OrderDetail.class, bundle)
                                .build());
                        finish(Activity.RESULT_OK);
                    }
                });
            }
        }, 3, TimeUnit.SECONDS);
        EventBus.getDefault().post(new RefreshOrderListEvent());
    }

    /**
     * Fetches the pay-check data again after a failure, so the screen and the next submit use the
     * server's current amounts and seqId.
     */
    @Override
    public void onPayFailed(String info) {
        Analytics.onEvent(getActivity(), "order_pay_state", new StrPair("state", "fail"), new StrPair("pay_method", adapter.getChooseItemPosition()));
        ToastUtil.toast(this, "支付失败");
        payCheck();
    }

    /**
     * payCheckInfo is set here, because the list and its listener are created only in a successful
     * response. With no third-party amount, the selection stays at -100 whatever row is tapped.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (payCheckInfo.getThirdPay() <= 0) {
            adapter.setChooseItemPosition(-100);
        } else {
            adapter.setChooseItemPosition(position);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 支付成功
            case 1933:
                // Passes a null info string. onPaySucceed never reads its argument.
                onPaySucceed(null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // Stops the countdown while the screen is paused; onResume starts it again.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }

    /**
     * Removes the App registration for key 3, so payment messages stop reaching this fragment's
     * handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        App.get().removeHandler(3);
    }

    /**
     * Runs on the main thread when a ChargeBalanceSucceed event is delivered, and re-fetches the
     * pay-check data so the new balance shows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(ChargeBalanceSucceed event) {
        payCheck();
    }

    /**
     * Runs on the main thread when a RePayCheckEvent is delivered, and re-fetches the pay-check
     * data with the current balance flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void repayCheck(RePayCheckEvent event) {
        payCheck();
    }
}
