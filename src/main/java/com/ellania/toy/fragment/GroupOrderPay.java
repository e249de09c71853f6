/*
 * Runs the payment screen for a group-buy order. It loads an HTML order summary into a WebView
 * while a pay check request fetches the amount, the pay type (deposit or balance) and any captain
 * discount; the loading animation hides once both have finished. The submit button passes the ids,
 * the amount and the chosen payment row to PayHelper, which reports back through onPaySucceed or
 * onPayFailed. Success can also arrive as a message on the handler registered with App. Success
 * opens the order detail screen after a delay and closes this one, failure re-runs the pay check,
 * and EventBus events can swap in new order ids or ask for a fresh check.
 */
package com.ellania.toy.fragment;

import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.adapter.PaymentAdapter;
import com.ellania.toy.application.App;
import com.ellania.toy.customview.CustomDialog;
import com.ellania.toy.customview.InsideWebView;
import com.ellania.toy.eventbus.GroupBuyCloseGroupOrderDetail;
import com.ellania.toy.eventbus.GroupOrderPayEvent;
import com.ellania.toy.eventbus.GroupOrderRefreshEvent;
import com.ellania.toy.eventbus.RePayCheckEvent;
import com.ellania.toy.eventbus.RefreshOrderListEvent;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.GroupApi;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.pay.BasePayHelper;
import com.ellania.toy.pay.PayHelper;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.HandleLandPageUtils;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ServerUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ThreadPoolUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.ViewUtil;
import com.ellania.toy.utils.WeakHandler;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupOrderPay extends BaseFragment implements ReusingActivity.onBackPressedCallback, BasePayHelper.OnPayListener,
        AdapterView.OnItemClickListener, WeakHandler.IHandler {
    private PaymentAdapter adapter;
    private View parent;
    private TextView submit;
    /**
     * Set only by setOrderId from a GroupOrderPayEvent and passed on to the detail screen after
     * success; it stays null if no such event has arrived.
     */
    private String mMBOrderId;
    private String mOrderId;
    private String mGroupId;
    private ScrollView mScrollView;
    private ImageView mengban;
    /**
     * Time of the last accepted submit tap in milliseconds; zero means no tap is being guarded,
     * which onResume restores.
     */
    private long lastClickTime;
    private TextView pay;
    private TextView payType;
    /**
     * Registered with App in initView and removed in onDestroy under the same key, so messages
     * routed there reach handleMessage while this screen lives.
     */
    private WeakHandler payHandler = new WeakHandler(this);
    private InsideWebView mWebView;
    /**
     * Amount from the pay check, passed unchanged to the pay helper and formatted for display; it
     * stays 0 until a check succeeds.
     */
    private long payMoney;
    private GroupApi groupApi;
    /**
     * Set by every outcome of the pay check, success or not, so that together with webFinish the
     * loading animation can always be hidden.
     */
    private boolean returnDataSucceed;
    private boolean webFinish;
    private long captainDiscount;
    private TextView captainDiscountTextView;
    private boolean isCaptain = false;
    /**
     * Pay type from the check: 0 selects the deposit label and the share flag on success, any
     * other value selects the balance label.
     */
    private int type;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showLoadingAnimation();
        parent = inflater.inflate(R.layout.group_pay, container, false);
        mScrollView = (ScrollView) parent.findViewById(R.id.mScrollView);
        mengban = (ImageView) parent.findViewById(R.id.mengban);
        mengban.setVisibility(View.GONE);
        pay = (TextView) parent.findViewById(R.id.pay);
        payType = (TextView) parent.findViewById(R.id.pay_type);
        captainDiscountTextView = (TextView) parent.findViewById(R.id.captain_discount);
        mWebView = (InsideWebView) parent.findViewById(R.id.webView);
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.submit}, this);
        App.get().setHandler(payHandler, 6);
        // The ids are read before initWebView and payCheck because both put them into their
        // requests; without arguments they stay null.
        if (getArguments() != null) {
            mGroupId = getArguments().getString("groupId", "");
            mOrderId = getArguments().getString("orderId", "");
        }
        submit = (TextView) parent.findViewById(R.id.submit);
        initWebView();
        initPayment();
        payCheck();
        return parent;
    }

    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Marks the page side as done; the animation hides only if the pay check has also
                // returned.
                mScrollView.setEnabled(true);
                webFinish = true;
                checkHidden();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed load still counts as finished, so the loading animation does not stay
                // up.
                ToastUtil.toastError(mContext, R.string.no_network);
                webFinish = true;
                checkHidden();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The forward handler reads each query value decoded by Uri, so escaped
                // separators stay inside their value.
                return HandleLandPageUtils.handleWebForward(getActivity(), Uri.parse(url));
            }
        });
        // The ids are appended as they are, and the request carries the token header from
        // ParamBuild.
        String url = ServerUtil.getWebAddress() + "/group/pay/info/page" + ParamBuild.getCommonUrlParam() +
                "&orderId=" + mOrderId + "&groupId=" + mGroupId;
        L.e(url);
        mWebView.loadUrl(url, ParamBuild.getTokenHeader());
    }

    private void payCheck() {
        groupApi = new GroupApi();
        groupApi.payCheck(mGroupId, mOrderId, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                // All four fields are read from the response's data object; payMoney feeds the
                // amount label, the submit text and later the pay call.
                payMoney = data.data.getAsJsonObject().get("payMoney").getAsLong();
                type = data.data.getAsJsonObject().get("payType").getAsInt();
                isCaptain = data.data.getAsJsonObject().get("isCaptain").getAsBoolean();
                captainDiscount = data.data.getAsJsonObject().get("captainDiscount").getAsLong();
                payType.setText(type == 0 ? "支付定金" : "支付尾款");
                pay.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(payMoney)));
                // The discount line shows only for a captain on a non-deposit payment. Integer
                // division drops the remainder, so a captainDiscount of 5500 shows as 5.
                if (isCaptain && type != 0) {
                    captainDiscountTextView.setVisibility(View.VISIBLE);
                    captainDiscountTextView.setText("团长已减" + captainDiscount / 1000);
                } else {
                    captainDiscountTextView.setVisibility(View.GONE);
                }
                returnDataSucceed = true;
                submit.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(payMoney)) +
                        "   立即支付");
                checkHidden();
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                // Failure and error also set the flag, so the screen stops loading even though no
                // amount was received.
                returnDataSucceed = true;
                checkHidden();
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                returnDataSucceed = true;
                checkHidden();
            }
        });
    }

    /**
     * Called from all four completion paths; whichever side finishes second hides the animation.
     */
    private void checkHidden() {
        if (returnDataSucceed && webFinish) {
            hiddenLoadingAnimation();
        }
    }

    private void initPayment() {
        ListView paymentListView = (ListView) parent.findViewById(R.id.payment_list);
        adapter = new PaymentAdapter();
        paymentListView.setAdapter(adapter);
        // Row 0 is selected by default; the chosen row index is what groupBuyPay and the analytics
        // events receive.
        adapter.setChooseItemPosition(0);
        ViewUtil.setListViewHeightBasedOnChildren(paymentListView);
        paymentListView.setOnItemClickListener(this);
        mScrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onClick(View v) {
        if (ViewUtil.isFastDoubleClick()) return;
        switch (v.getId()) {
            // Shows the same leave-confirmation dialog as the back key.
            case R.id.left:
                onBackPressed();
                break;
            case R.id.submit:
                if (!SystemUtil.isNetworkAvailable()) {
                    ToastUtil.toast(GroupOrderPay.this, ResUtil.getString(R.string.no_network));
                    return;
                }
                // A second tap within 10 seconds of an accepted one is refused with a toast.
                // Example: taps at 1000 and 5000 ms give timeD 4000 and the second is blocked; a
                // tap at 12000 ms gives 11000 and starts payment. A zero or negative difference is
                // not blocked.
                long time = System.currentTimeMillis();
                long timeD = time - lastClickTime;
                if (timeD > 0 && timeD < 10000) {
                    ToastUtil.toast(GroupOrderPay.this, ResUtil.getString(R.string.call_zhifubao));
                    return;
                } else {
                    lastClickTime = time;
                    PayHelper.getInstance().groupBuyPay(mGroupId, mOrderId, payMoney, adapter
                            .getChooseItemPosition(), getActivity(), this);
                    Analytics.onEvent(mContext, "group_order_pay_pay", new StrPair("real_pay_money",
                            pay.getText().toString()), new StrPair("pay_type", payType.getText().toString()));
                }
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the stamp lets the user pay again right after coming back to this screen,
        // instead of waiting out the 10-second guard.
        lastClickTime = 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(ResUtil.getString(R.string.pay_order), R.drawable.back, 0, 0, 0);
    }

    @Override
    public boolean onBackPressed() {
        // The back key is always consumed. Leaving happens only through the dialog's negative
        // button, while the positive button just logs an event and keeps the user here.
        new CustomDialog.Builder(getContext())
                .setTitle("提示")
                .setMessage(ResUtil.getString(R.string.group_order_pay_close_sure), "", "")
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.onEvent(mContext, "group_order_pay_return");
                    }
                })
                .create()
                .showDialog();
        return true;
    }

    @Override
    public void onPaySucceed(String info) {
        ToastUtil.toast(this, "支付成功");
        Analytics.onEvent(getActivity(), "order_pay_state", new StrPair("state", "success"), new StrPair
                ("pay_method", adapter.getChooseItemPosition()));
        showProgress(null, R.string.get_order_status);
        // Waits 3 seconds, then switches to the UI thread to post the refresh and close events,
        // open GroupOrderDetail with the ids and finish this screen.
        ThreadPoolUtil.getInstance().Scheduled().schedule(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        EventBus.getDefault().post(new GroupOrderRefreshEvent());
                        EventBus.getDefault().post(new GroupBuyCloseGroupOrderDetail());
                        Bundle args = new Bundle();
                        args.putString("mbOrderId", mMBOrderId);
                        args.putString("orderId", mOrderId);
                        args.putString("groupId", mGroupId);
                        args.putBoolean("groupShowShare", type == 0); // 支付定金成功,跳转的时候需要显示分享到朋友圈
                        startActivity(ReusingActivityHelper.builder(GroupOrderPay.this).setFragment
                                (GroupOrderDetail.class, args).build());
                        GroupOrderPay.this.finish();
                    }
                });
            }
        }, 3, TimeUnit.SECONDS);
        // Posted at once, before the delayed navigation runs.
        EventBus.getDefault().post(new RefreshOrderListEvent());
    }

    @Override
    public void onPayFailed(String info) {
        Analytics.onEvent(getActivity(), "order_pay_state", new StrPair("state", "fail"),
                new StrPair("pay_method", adapter.getChooseItemPosition()));
        // Re-running the check refreshes the amount and type labels after a failed attempt.
        payCheck();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setChooseItemPosition(position);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // A message with this what value takes the same success path as the pay helper
            // callback, with no info string.
            case 1938:
                onPaySucceed(null);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the key 6 handler set in initView.
        App.get().removeHandler(6);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void repayCheck(RePayCheckEvent event) {
        payCheck();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOrderId(GroupOrderPayEvent e) {
        // Later payments and the success navigation use the new ids; the already loaded page keeps
        // the ids it was built with.
        mMBOrderId = e.getMbOrderId();
        mOrderId = e.getOrderId();
    }
}
