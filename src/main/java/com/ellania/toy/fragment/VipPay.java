/*
 * Drives the membership-card checkout screen. On view creation it reads the plan parameters from
 * the fragment arguments and calls TimesCardApi.buyCheck for a sequence id and card description.
 * On success it chains submit to get the order id and total, redrawing the summary after each
 * reply. The submit button either stacks a purchase, asks for a city, or refuses, and buyVip
 * passes seqId, orderId, city and the selected payment row to PayHelper, with this fragment as the
 * result listener. A WeakHandler registered with App under key 4 lets a message with what 1927
 * reuse the onPaySucceed path until onDestroyView removes it.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.adapter.PaymentAdapter;
import com.ellania.toy.application.App;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.CardIntro;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.TimesCardApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.pay.BasePayHelper;
import com.ellania.toy.pay.PayHelper;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.NavHelper;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.Pref;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ThreadPoolUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;
import com.ellania.toy.utils.VipAddressDialog;
import com.ellania.toy.utils.WeakHandler;

import java.util.concurrent.TimeUnit;

public class VipPay extends BaseFragment implements ReusingActivity.onBackPressedCallback, BasePayHelper.OnPayListener, AdapterView.OnItemClickListener, WeakHandler.IHandler {
    /**
     * Read from the "validityPeriod" argument; a non-zero value lets a non-member reach the city
     * dialog instead of the refusal dialog.
     */
    private int validityPeriod;//开通时长
    /**
     * Sent to both buyCheck and submit.
     */
    private int tcType;
    /**
     * Passed only to submit.
     */
    private int type;
    /**
     * Set from the buyCheck reply and needed by both submit and payVipCard.
     */
    private String seqId;
    /**
     * Set only from the submit reply.
     */
    private String orderId;
    /**
     * Stays 0 until submit succeeds, so the first initOrder pass formats a price of 0.
     */
    private long totalMoney;
    private CardIntro cardIntro;

    private PaymentAdapter adapter;
    private TimesCardApi timesCardApi;

    private View parent;

    /**
     * Time in milliseconds of the last accepted buyVip call; onResume resets it to 0 so a new
     * attempt is accepted right away.
     */
    private long lastClickTime;
    /**
     * Only the values 1925 and 1928 produce a pay-click event in buyVip, each with its own
     * original_page label.
     */
    private int from;//记录界面的来源
    /**
     * Messages posted to this handler reach handleMessage while this fragment is alive.
     */
    private WeakHandler handler = new WeakHandler(this);

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.vip_card_pay, container, false);
        // Registered under key 4; onDestroyView removes the same key, so the two must stay in
        // step.
        App.get().setHandler(handler, 4);
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.more_permission, R.id.submit}, this);
        // The animation stays up until initOrder hides it, which needs a successful buyCheck
        // reply.
        showLoadingAnimation();
        // Without arguments, all four ints keep their default of 0.
        if (getArguments() != null) {
            validityPeriod = getArguments().getInt("validityPeriod");
            tcType = getArguments().getInt("tcType");
            type = getArguments().getInt("type");
            from = getArguments().getInt("from");
        }
        checkOrder();
        return parent;
    }

    /**
     * Two chained requests. submit is sent only from inside buyCheck's success callback because it
     * needs seqId. initOrder therefore runs twice: first with the card intro and totalMoney still
     * 0, then again once orderId and totalMoney arrive, so the price is refreshed.
     */
    private void checkOrder() {
        // Created lazily and reused by both requests; onDestroyView cancels everything pending on
        // it.
        if (timesCardApi == null) {
            timesCardApi = new TimesCardApi();
        }
        timesCardApi.buyCheck(tcType, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse toyResponse) {
                super.onRequestSucceed(request, toyResponse);
                // Expects data to be a JSON object holding "seqId" and "intro".
                seqId = toyResponse.data.getAsJsonObject().get("seqId").getAsString();
                cardIntro = GsonHelper.fromJson(toyResponse.data.getAsJsonObject().get("intro"), CardIntro.class);
                // Renders the card description now, without waiting for the order reply.
                initOrder();
                timesCardApi.submit(seqId, tcType, type, new ToyNetResponseListener() {
                    @Override
                    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse toyResponse) {
                        super.onRequestSucceed(request, toyResponse);
                        orderId = toyResponse.data.getAsJsonObject().get("orderId").getAsString();
                        totalMoney = toyResponse.data.getAsJsonObject().get("totalMoney").getAsLong();
                        initOrder();
                    }
                });
            }
        });
    }

    /**
     * Builds two HTML blocks. Each entry gets a colored marker glyph in front and "<br>" after it.
     * For card permissions with a param list, content is used as a format string and each param is
     * wrapped in an orange font tag. For example, content "Borrow %s toys" with param ["3"] gives
     * "Borrow <font color="#ed6f37"> 3</font> toys". An entry whose param list size is not 1, 2 or
     * 3 adds nothing. Ends by rebuilding the payment list and hiding the loading animation.
     */
    private void initOrder() {
        ViewUtil.setTextView(parent, R.id.phone, Html.fromHtml("<font color=\"#fed030\">\ufe61 </font>" + cardIntro.phone));
        String permission = "";
        for (CardIntro.CardPermission card : cardIntro.cardPermission) {
            if (card.param == null) {
                permission += "<font color=\"#fed030\">\ufe61 </font>";
                permission += card.content;
                permission += "<br>";
                continue;
            }

            switch (card.param.size()) {
                case 1:
                    permission += "<font color=\"#fed030\">\ufe61 </font>";
                    permission += String.format(card.content, "<font color=\"#ed6f37\"> " + card.param.get(0) + "</font>");
                    permission += "<br>";
                    break;
                case 2:
                    permission += "<font color=\"#fed030\">\ufe61 </font>";
                    permission += String.format(card.content, "<font color=\"#ed6f37\"> " + card.param.get(0) + "</font>", "<font color=\"#ed6f37\"> " + card.param.get(1) + "</font>");
                    permission += "<br>";
                    break;
                case 3:
                    permission += "<font color=\"#fed030\">\ufe61 </font>";
                    permission += String.format(card.content, "<font color=\"#ed6f37\"> " + card.param.get(0) + "</font>", "<font color=\"#ed6f37\"> " + card.param.get(1) + "</font>", "<font color=\"#ed6f37\"> " + card.param.get(2) + "</font>");
                    permission += "<br>";
                    break;
            }
        }

        // Drops the last 4 characters, which are the "<br>" added after the final entry.
        permission = permission.substring(0, permission.length() - 4);
        ViewUtil.setTextView(parent, R.id.card_permission, Html.fromHtml(permission));

        permission = "";
        for (CardIntro.MemberPermission mem : cardIntro.memberPermission) {
            permission += "<font color=\"#fed030\">\ufe61 </font>";
            permission += mem.content;
            permission += "<br>";
        }
        permission = permission.substring(0, permission.length() - 4);
        ViewUtil.setTextView(parent, R.id.member_permission, Html.fromHtml(permission));
        // Formats totalMoney through NumberConvertUtils.formatDouble into the price_input string.
        ViewUtil.setTextView(parent, R.id.total_price, ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(totalMoney)));
        initPayment();
        hiddenLoadingAnimation();
    }

    /**
     * Each call creates a new PaymentAdapter, so the second initOrder pass replaces the one from
     * the first. The ListView is sized to the total height of its children, and row clicks go to
     * onItemClick.
     */
    private void initPayment() {
        ListView paymentListView = (ListView) parent.findViewById(R.id.payment_list);
        adapter = new PaymentAdapter();
        paymentListView.setAdapter(adapter);
        ViewUtil.setListViewHeightBasedOnChildren(paymentListView);
        paymentListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                onBackPressed();
                break;
            case R.id.more_permission:
                Analytics.onEvent(getActivity(), "mem_buy_click_description");//会员购买页:点击查看更多特权

                NavHelper.openWeb(getActivity(), ResUtil.getString(R.string.more_permission), "https://www.playhouse.example/faq/membership.html");
                break;
            case R.id.submit:
                // Checked first, so no path below runs while offline.
                if (!SystemUtil.isNetworkAvailable()) {
                    ToastUtil.toast(this, ResUtil.getString(R.string.no_network));
                    break;
                }

                L.e("isMember", UserUtil.isMember() + "/" + Pref.get("ISEXPIRE").getBoolean("isExpire", false));

                // Members skip the city choice and pass -1 as the city id. Non-members with a
                // non-zero validityPeriod choose a city first. Everyone else gets a single-button
                // dialog whose confirm closes the screen.
                if (UserUtil.isMember()) {//叠加
                    buyVip(-1);
                } else if (validityPeriod != 0 || (UserUtil.isMember() && !Pref.get("ISEXPIRE").getBoolean("isExpire", false))) {
                    vipAddress();
                } else {//非叠加,且当前为非会员用户时.
                    DialogUtils.showSingleConfirm(getActivity(), ResUtil.getString(R.string.app_tip), ResUtil.getString(R.string.can_not_buy), new DialogUtils.BaseConfirmCallback() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            super.onPositive(dialog);
                            finish();
                        }
                    });
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * The two fixed items map by index to the city ids passed to buyVip; any other index does
     * nothing.
     */
    private void vipAddress() {
        VipAddressDialog dialog = new VipAddressDialog();
        String[] items = {"北京", "上海"};//目前写死.
        dialog.show("请问您要开通哪里的会员服务？", items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        buyVip(110000);
                        break;
                    case 1:
                        buyVip(200000);
                        break;
                }
            }
        }, getActivity().getFragmentManager());
    }


    /**
     * Two guards come first. Calls less than 10 s after the last accepted one only show a toast:
     * with lastClickTime 1000, now 5000 gives a diff of 4000 and is blocked, while now 12000 gives
     * 11000 and is accepted, setting lastClickTime to 12000. A zero or negative diff is accepted.
     * After the guards, an analytics event is logged for known origins and the payment is started.
     */
    private void buyVip(int choiceCityId) {
        // 10秒内重复点击时只给出提示
        final long nowTime = System.currentTimeMillis();
        long diff = nowTime - lastClickTime;
        if (diff > 0 && diff < 10000L) {
            ToastUtil.toast(this, ResUtil.getString(R.string.call_zhifubao));
            return;
        } else {
            lastClickTime = nowTime;
        }
        //快速重复点击时不发起支付
        if (ViewUtil.isFastDoubleClick()) {
            return;
        }

        switch (from) {
            case 1925:
                Analytics.onEvent(getActivity(), "mem_buy_click_pay",
                        new StrPair("original_page", "non_mem_page"),
                        new StrPair("money",
                                ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(totalMoney))),
                        new StrPair("member_permissions", GsonHelper.toJson(cardIntro))
                );//会员购买页:点击页面中的继续支付
                break;
            case 1928:
                Analytics.onEvent(getActivity(), "mem_buy_click_pay",
                        new StrPair("original_page", "mem_dtl"),
                        new StrPair("money",
                                ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(totalMoney))),
                        new StrPair("member_permissions", GsonHelper.toJson(cardIntro))
                );
                break;
        }
        // Requires adapter, which exists only after initPayment has run from a successful buyCheck
        // reply; the chosen row position selects the payment method.
        PayHelper.getInstance().payVipCard(seqId, orderId, choiceCityId, adapter.getChooseItemPosition(), getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        lastClickTime = 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(ResUtil.getString(R.string.buy_vip_card), R.drawable.back, 0, 0, 0);
    }

    @Override
    public boolean onBackPressed() {
        DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
            @Override
            public void onPositive(DialogInterface dialog) {
                super.onPositive(dialog);
                Analytics.onEvent(getActivity(), "mem_buy_return");// 会员支付页:点击返回关闭Dialog
                finish();
            }
        };
        DialogUtils.showConfirm(getActivity(), ResUtil.getString(R.string.close), ResUtil.getString(R.string.order_pay_close_sure), callback);
        return true;
    }

    @Override
    public void onPaySucceed(String status) {
        ToastUtil.toast(this, "支付成功");
        Analytics.onEvent(getActivity(), "mem_buy_pay_state", new StrPair("state", "success"));
        showProgress(null, R.string.get_order_status);
        ThreadPoolUtil.getInstance().Scheduled().schedule(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        finish(Activity.RESULT_OK);
                    }
                });
            }
        }, 3, TimeUnit.SECONDS);
    }

    @Override
    public void onPayFailed(String errCode) {
        Analytics.onEvent(getActivity(), "mem_buy_pay_state", new StrPair("state", "fail"));
    }

    @Override
    public void onDestroyView() {
        if (timesCardApi != null) {
            timesCardApi.cancelAll();
        }
        App.get().removeHandler(4);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                Analytics.onEvent(getActivity(), "mem_buy_choose_zhifubao");//选择支付宝支付
                break;
            case 1:
                Analytics.onEvent(getActivity(), "mem_buy_choose_weixin");//选择微信支付
                break;
        }
        adapter.setChooseItemPosition(position);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1927:
                onPaySucceed(null);
                break;
        }
    }
}
