/*
 * Lets the user top up their account balance. It loads preset amounts from the server into a grid,
 * keeps that grid in step with a free-text amount field, and submits the amount with the chosen
 * payment method through PayHelper. The agree toggle and the input text together decide whether
 * submit is enabled. Payment results come back through the OnPayListener callbacks, or as a
 * message on the handler registered with App. Success posts ChargeBalanceSucceed before the page
 * closes. An amount passed to newInstance pre-fills the field and makes success close the page at
 * once.
 */
package com.ellania.toy.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.adapter.PaymentAdapter;
import com.ellania.toy.application.App;
import com.ellania.toy.eventbus.ChargeBalanceSucceed;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.ChargeMoneyBean;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.pay.BasePayHelper;
import com.ellania.toy.pay.PayHelper;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.KeyBoardUtil;
import com.ellania.toy.utils.NavHelper;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SpannableStringUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ThreadPoolUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;
import com.ellania.toy.utils.WeakHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 账户充值页面
 */
public class ChargeBalance extends BaseFragment implements AdapterView.OnItemClickListener, BasePayHelper.OnPayListener, WeakHandler.IHandler {
    /**
     * Bundle key under which newInstance stores the preset amount and initView reads it back.
     */
    private static final String CHARGE_MONEY = "chargeMoney";
    /**
     * Starts true, so the agreement counts as accepted until agree() toggles it.
     */
    private boolean agree = true;

    private PaymentAdapter adapter;
    private ImageView agreeButton;
    private TextView remainingBalanceProtocol;
    private View parent;

    private EditText payInput;
    /**
     * Amount parsed at submit time, which is the input times 1000 with the fraction truncated. It
     * is also reported in the success and failure analytics.
     */
    private long money = 0;
    /**
     * Time of the last accepted submit, used by the 10-second repeat guard. onResume resets it to
     * 0.
     */
    private long lastClickTime;
    /**
     * Preset amount from the arguments. It is zero when none was given, and that picks the delayed
     * path in onPaySucceed.
     */
    private long chargeMoney;
    private View submit;
    private boolean openCharge;
    private GridView gv;
    private ChargeMoneyAdapter gvAdapter;
    /**
     * Full card list from the server. displayList holds only the cardType 1 entries shown in the
     * grid, and ChargeMoneyAdapter builds it.
     */
    private List<ChargeMoneyBean> cardList;
    private UserApi userApi;
    public ArrayList<ChargeMoneyBean> displayList;
    /**
     * Registered with App under slot 5 in initView and removed in onDestroy, so handleMessage
     * receives messages only while the fragment lives.
     */
    private WeakHandler handler = new WeakHandler(this);

    /**
     * A chargeMoney of 0 behaves the same as giving no preset amount.
     */
    public static BaseFragment newInstance(long chargeMoney) {
        ChargeBalance fragment = new ChargeBalance();
        Bundle bundle = new Bundle();
        bundle.putLong(CHARGE_MONEY, chargeMoney);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.fragment_charge_balance, container, false);
        // Slot 5 must match the removeHandler(5) call in onDestroy.
        App.get().setHandler(handler, 5);
        if (getArguments() != null) {
            chargeMoney = getArguments().getLong(CHARGE_MONEY);
        }
        // The loading animation stays up until one of the three callbacks in loadMoneyTabList
        // hides it.
        showLoadingAnimation();
        submit = parent.findViewById(R.id.submit);
        payInput = (EditText) parent.findViewById(R.id.pay_input);
        payInput.setInputType(InputType.TYPE_CLASS_PHONE);
        KeyBoardUtil.hideSoftInput(payInput);

        payInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Marks as checked every grid entry whose formatted amount equals the typed text
                // exactly. Typing an amount that matches a card highlights it, and any other text
                // clears all highlights. Before the card list loads, displayList is null; the
                // resulting exception is caught and ignored, so typing still works.
                try {
                    for (ChargeMoneyBean item : displayList) {
                        if (NumberConvertUtils.formatDouble(item.chargeMoney).equals(payInput.getText().toString())) {
                            item.isChecked = true;
                        } else {
                            item.isChecked = false;
                        }
                    }
                    gvAdapter.notifyDataSetChanged();
                    payInput.setSelection(payInput.getText().toString().length());
                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit, so clearing the field disables submit.
                changeSubmitBthStatus();
            }
        });
        gv = (GridView) parent.findViewById(R.id.gv);
        // The same listener on the scroll view, the root and the grid lets a tap anywhere outside
        // the field close the keyboard.
        parent.findViewById(R.id.scroll).setOnTouchListener(hiddenSoft);
        parent.setOnTouchListener(hiddenSoft);
        gv.setOnTouchListener(hiddenSoft);

        agreeButton = (ImageView) parent.findViewById(R.id.agree);
        remainingBalanceProtocol = (TextView) parent.findViewById(R.id.remaining_balance_protocol);
        remainingBalanceProtocol.setText(new SpannableStringUtil()
                        .setOnClickListener(new SpannableStringUtil.OnATClickListener() {
                            @Override
                            public void onAtClick() {//余额使用须知
                                if (SystemUtil.isNetworkAvailable()) {
                                    NavHelper.openWeb(getActivity(), ResUtil.getString(R.string.balance_protocol), "https://www.shop.example/faq/user-balance.html");
                                } else {
                                    ToastUtil.toast(ResUtil.getString(R.string.no_network));
                                }
                            }
                        })
                        .getXIEYIString(
                                ResUtil.getString(R.string.yuexieyi) + (TextUtils.isEmpty(UserUtil.getChargeDes()) ? "" : "，") + UserUtil.getChargeDes())
        );
        remainingBalanceProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        ViewUtil.setTextView(parent, R.id.user_name, UserUtil.getUserNickName());
        ImageHelper.requestCircleImage((ImageView) parent.findViewById(R.id.avatar), UserUtil.getUserAvatar(), R.mipmap.morentouxiang);

        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.agree, R.id.submit}, this);
        // The payment list must exist before submit and onPaySucceed read
        // adapter.getChooseItemPosition().
        initPayment();
        loadMoneyTabList();
        changeSubmitBthStatus();
        return parent;
    }

    /**
     * 适配提交按钮状态
     */
    public void changeSubmitBthStatus() {
        // Submit is enabled only when the field has text and the agreement is accepted. The amount
        // itself is validated only on submit.
        if (!TextUtils.isEmpty(payInput.getText().toString()) && agree) {
            submit.setEnabled(true);

        } else {
            submit.setEnabled(false);
        }
    }

    private void initPayment() {
        ListView paymentListView = (ListView) parent.findViewById(R.id.payment_list);
        adapter = new PaymentAdapter();
        paymentListView.setAdapter(adapter);
        ViewUtil.setListViewHeightBasedOnChildren(paymentListView);
        paymentListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!ViewUtil.isFastDoubleClick()) {
            // When the user is not logged in, the login screen opens with request code 1900. A
            // submit tap stops here, while an agree tap still goes on to toggle.
            if (!UserUtil.getLoginStatus()) {
                startActivityForResult(ReusingActivityHelper.builder(this)
                        .setFragment(Login.class, null)
                        .build(), 1900);
                if (v.getId() == R.id.submit) {
                    return;
                }
            }

            switch (v.getId()) {
                case R.id.agree:
                    ViewUtil.hideKeyboard(v);
                    agree();
                    break;
                case R.id.submit:
                    if (!SystemUtil.isNetworkAvailable()) {
                        ToastUtil.toast(this, ResUtil.getString(R.string.no_network));
                        return;
                    }

                    //阅读并同意
                    if (!agree) {
                        ToastUtil.toast(ResUtil.getString(R.string.agree_privacy));
                        return;
                    }
                    // Repeat guard: after a submit at t, another submit at t+4000 ms is refused
                    // with a toast, while one at t+10000 ms or later goes through. A negative
                    // difference, as when the clock moved back, is also let through.
                    long time = System.currentTimeMillis();
                    long timeD = time - lastClickTime;
                    if (timeD > 0 && timeD < TimeUnit.SECONDS.toMillis(10)) {
                        ToastUtil.toast(this, ResUtil.getString(R.string.call_zhifubao));
                        return;
                    }
                    lastClickTime = time;
                    try {
                        // Example: "12.5" gives 12500 and passes the check. "0" gives 0 and is
                        // refused, as is anything above 999999990 after scaling. Non-numeric text
                        // throws and shows the second toast.
                        money = (long) (Double.parseDouble(payInput.getText().toString()) * 1000);
                        if (money > 999999990 || money <= 0) {
                            ToastUtil.toast("可充值金额为0.01至999999.99元");
                            return;
                        }
                    } catch (Exception e) {
                        ToastUtil.toast("请确认输入的金额无误");
                        return;
                    }
                    //选中的cardType额度
                    int item = -100;
                    // cardList is null when the list request failed, and an empty list is used
                    // instead.
                    for (ChargeMoneyBean entity : cardList == null ? new ArrayList<ChargeMoneyBean>() : cardList) {
                        if (entity.chargeMoney == money) {
                            item = entity.limitType;
                            break;
                        }
                    }
                    Analytics.onEvent(mContext, "balance_add_click_charge", new StrPair("charge_money", money), new StrPair("pay_method", adapter.getChooseItemPosition()));
                    PayHelper.getInstance().remainingBanlancePay(item, money, adapter.getChooseItemPosition(), getActivity(), this);
                    break;
            }
            // Reached after a submit that got through all the checks, or after an agree toggle. It
            // is not reached after any early return above.
            super.onClick(v);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the repeat guard on return, for example from the payment screen, so a new submit
        // is allowed immediately.
        lastClickTime = 0;
    }

    @Override
    public void onDestroy() {
        App.get().removeHandler(5);
        super.onDestroy();

    }

    /**
     * Consumes the touch when the keyboard is visible, so that tap only closes the keyboard and
     * does not reach the touched view. Otherwise the touch passes through.
     */
    public View.OnTouchListener hiddenSoft = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (KeyBoardUtil.isKeyBoardShow(getActivity())) {
                KeyBoardUtil.hideSoftInput(payInput);
                return true;
            }
            return false;
        }
    };

    private void agree() {
        // Flips the state, swaps the icon, logs which way it went, and refreshes the submit
        // button, since submit depends on agree.
        agree = !agree;
        agreeButton.setImageResource(agree ? R.mipmap.checked : R.mipmap.uncheck);

        if (agree) {
            Analytics.onEvent(mContext, "balance_add_check_protocol");
        } else {
            Analytics.onEvent(mContext, "balance_add_uncheck_protocol");
        }

        changeSubmitBthStatus();
        L.i("agree ", agree);
    }

    @Override
    public void onPaySucceed(String info) {
        ToastUtil.toast(ResUtil.getString(R.string.charge_succeed));
        // Payment method label: position 0 is reported under one label and any other position
        // under the other.
        Analytics.onEvent(getActivity(), "order_pay_state", new StrPair("state", "success"), new StrPair("pay_method", adapter.getChooseItemPosition() == 0 ? "zhifubao" : "weixin"));
        //传入了充值金额时直接finish
        if (chargeMoney > 0) {
            EventBus.getDefault().post(new ChargeBalanceSucceed());
            finish();
        } else {
            showProgress(null, R.string.get_charge_status);
            //延迟3秒后处理充值结果
            ThreadPoolUtil.getInstance().Scheduled().schedule(new Runnable() {
                @Override
                public void run() {
                    // The scheduled task runs on a pool thread, so UI work is switched back to the
                    // UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            Analytics.onEvent(mContext, "balance_add_redeem_state", new StrPair("state", "success"), new StrPair("charge_money", money));
                            if (UserUtil.getHasInBalance()) {
                                EventBus.getDefault().post(new ChargeBalanceSucceed());
                                finish();
                            } else {
                                EventBus.getDefault().post(new ChargeBalanceSucceed());
                                //跳转到余额明细
                                startActivity(ReusingActivityHelper
                                        .builder(mContext)
                                        .setFragment(BalanceDetail.class, null)
                                        .build());
                                finish();
                            }
                        }
                    });

                }
            }, 3, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onPayFailed(String info) {
        Analytics.onEvent(mContext, "balance_add_redeem_state", new StrPair("state", "fail"), new StrPair("charge_money", money));
    }

    @Override
    public void handleMessage(Message msg) {
        // A message with what 1936 is handled as a successful payment with a null info string.
        // Other codes are ignored.
        switch (msg.what) {
            case 1936:
                onPaySucceed(null);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only stores the position. Submit and the success analytics read it back later.
        adapter.setChooseItemPosition(position);
    }

    /**
     * 获取充值卡列表
     */
    private void loadMoneyTabList() {
        // Created lazily, so repeated loads reuse one UserApi.
        if (userApi == null) {
            userApi = new UserApi();
        }
        userApi.chargeMoneyTabList(new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                // Expects data.data to be an object holding a cards array. A different shape
                // throws inside this callback.
                cardList = GsonHelper.fromJson(data.data.getAsJsonObject().get("cards").getAsJsonArray(), new TypeToken<List<ChargeMoneyBean>>() {
                }.getType());
                // Creating the adapter fills displayList and checks its first entry. It must run
                // before displayList is read below and before setText triggers onTextChanged.
                gvAdapter = new ChargeMoneyAdapter();
                gv.setAdapter(gvAdapter);
                ViewUtil.setGridViewHeightBasedOnChildren(gv, 3, 5);
                if (displayList.size() > 0) {
                    // Pre-fills the first card's amount. Because onTextChanged matches by text,
                    // that card stays checked.
                    payInput.setText(NumberConvertUtils.formatDouble(displayList.get(0).chargeMoney));
                    changeSubmitBthStatus();
                }
                // A preset amount overrides the first card's amount. If it matches no card, all
                // highlights are cleared.
                if (chargeMoney > 0) {
                    payInput.setText(NumberConvertUtils.formatDouble(chargeMoney));
                }
                hiddenLoadingAnimation();
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                // On an error the grid stays empty, but a preset amount is still filled in.
                if (chargeMoney > 0) {
                    payInput.setText(NumberConvertUtils.formatDouble(chargeMoney));
                }
                hiddenLoadingAnimation();
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                if (chargeMoney > 0) {
                    payInput.setText(NumberConvertUtils.formatDouble(chargeMoney));
                }
                hiddenLoadingAnimation();
            }
        });
    }

    /**
     * Grid adapter over displayList. Each cell shows an amount and, when the return amount is
     * positive, that return amount as well.
     */
    public class ChargeMoneyAdapter extends BaseAdapter {

        public ChargeMoneyAdapter() {
            // Entries are appended to any existing list. Only cardType 1 cards are shown, and the
            // first of them starts checked.
            if (displayList == null) {
                displayList = new ArrayList<>();
            }
            for (ChargeMoneyBean item : cardList) {
                if (item.cardType == 1) {
                    displayList.add(item);
                }
            }
            if (displayList.size() > 0) {
                displayList.get(0).isChecked = true;
            }
        }

        @Override
        public int getCount() {
            return displayList.size();
        }

        @Override
        public Object getItem(int position) {
            return displayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.charge_monty_tab, parent, false);
                holder.man = (TextView) convertView.findViewById(R.id.man);
                holder.fanxian = (LinearLayout) convertView.findViewById(R.id.fanxian);
                holder.chargeMoney = (TextView) convertView.findViewById(R.id.chargeMoney);
                holder.returnMoney = (TextView) convertView.findViewById(R.id.returnMoney);
                holder.choose = (ImageView) convertView.findViewById(R.id.choose);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ChargeMoneyBean bean = displayList.get(position);
            // Tapping a cell fills the input with its amount and checks every entry that shares
            // its limitType.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payInput.setText(NumberConvertUtils.formatDouble(bean.chargeMoney));
                    for (ChargeMoneyBean item : displayList) {
                        if (bean.limitType == item.limitType) {
                            item.isChecked = true;
                        } else {
                            item.isChecked = false;
                        }
                    }
                    Analytics.onEvent(mContext, "balance_add_click_denomination", new StrPair("denomination", bean.chargeMoney + "返" + bean.returnMoney));
                    notifyDataSetChanged();
                    changeSubmitBthStatus();
                }
            });

            // INVISIBLE keeps the label's space in the cell, while GONE removes the return block
            // entirely when returnMoney is zero or less.
            if (bean.returnMoney <= 0) {
                holder.man.setVisibility(View.INVISIBLE);
                holder.fanxian.setVisibility(View.GONE);
            } else {
                holder.man.setVisibility(View.VISIBLE);
                holder.fanxian.setVisibility(View.VISIBLE);
            }

            holder.chargeMoney.setText(NumberConvertUtils.formatDouble(bean.chargeMoney));
            holder.returnMoney.setText(NumberConvertUtils.formatDouble(bean.returnMoney));

            if (bean.isChecked) {
                holder.choose.setVisibility(View.VISIBLE);
            } else {
                holder.choose.setVisibility(View.GONE);
            }
            return convertView;
        }


        private final class ViewHolder {
            public TextView man;
            public LinearLayout fanxian;
            public TextView chargeMoney;
            public TextView returnMoney;
            public ImageView choose;
        }
    }
}
