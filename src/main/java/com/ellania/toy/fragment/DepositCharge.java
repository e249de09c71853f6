/*
 * Lets the user pay a deposit or balance charge: an amount typed as digits, a payment method
 * picked from a list, and a protocol checkbox that must be ticked. Submit is enabled only while
 * the amount is non-empty and the box is ticked; on submit the amount is range-checked, scaled by
 * 1000 and passed with the chosen method to PayHelper, which reports back through OnPayListener.
 * The handler registered with App under key 5 also turns message 1936 into a pay success. A
 * positive chargeMoney argument marks a balance charge that ends with a ChargeBalanceSucceed
 * event, while otherwise a ChargeDepositSucceed event is posted after a three-second wait and the
 * screen closes.
 */
package com.ellania.toy.fragment;

import android.content.Context;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.adapter.PaymentAdapter;
import com.ellania.toy.application.App;
import com.ellania.toy.eventbus.ChargeBalanceSucceed;
import com.ellania.toy.eventbus.ChargeDepositSucceed;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.ChargeMoneyBean;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.pay.BasePayHelper;
import com.ellania.toy.pay.PayHelper;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.KeyBoardUtil;
import com.ellania.toy.utils.NavHelper;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SpannableStringUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ThreadPoolUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;
import com.ellania.toy.utils.WeakHandler;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Deposit or balance charging. Choose payment way and input amount of money.
 */
public class DepositCharge extends BaseFragment implements AdapterView.OnItemClickListener,
        BasePayHelper.OnPayListener, WeakHandler.IHandler {

    private ImageView agreeButton;
    /**
     * Starts ticked, so submit enables as soon as an amount is typed.
     */
    private boolean agree = true;
    /**
     * Entered amount times 1000; typing 12 gives 12000.
     */
    private long money = 0;
    private PaymentAdapter adapter;
    private EditText payInput;
    private UserApi userApi;
    private List<ChargeMoneyBean> cardList;
    private View submit;
    private TextView remainingBalanceProtocol;
    /**
     * Registered with App in initView and removed with the same key in onDestroy.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Read from the chargeMoney argument; it stays 0 without arguments, which selects the deposit
     * path in onPaySucceed.
     */
    private long chargeMoney;
    private View parent;
    private boolean openCharge;
    /**
     * Time of the last submit that passed the network and protocol checks; it drives the
     * ten-second block and is reset in onResume.
     */
    private long lastClickTime;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pan mode shifts the window instead of resizing the layout when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        parent = inflater.inflate(R.layout.fragment_charge_deposit, container, false);
        App.get().setHandler(handler, 5);

        if (getArguments() != null) {
            chargeMoney = getArguments().getLong("chargeMoney");
        }

        submit = parent.findViewById(R.id.submit);
        // Touches on the scroll area or the root close the keyboard through hiddenSoft.
        parent.findViewById(R.id.scroll).setOnTouchListener(hiddenSoft);
        parent.setOnTouchListener(hiddenSoft);
        payInput = (EditText) parent.findViewById(R.id.pay_input);
        // Number class without decimal or sign flags accepts plain digits, so the amount parsed
        // later is a whole number.
        payInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        agreeButton = (ImageView) parent.findViewById(R.id.agree);
        payInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = payInput.getText().toString().trim();
                // Drops one leading zero; setText runs this watcher again, so "007" becomes "07"
                // and then "7", and a lone "0" becomes empty.
                if (temp.startsWith("0")) {
                    payInput.setText(temp.substring(1, temp.length()));
                }
                // Runs after every edit, so submit follows the input being emptied or filled.
                changeSubmitBthStatus();
            }
        });
        payInput.requestFocus();
        // After 500 ms on the Timer's own thread, the input method is asked to show the keyboard
        // for the focused amount field.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mContext.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(payInput, 0);
            }
        }, 500);
        remainingBalanceProtocol = (TextView) parent.findViewById(R.id.remaining_balance_protocol);
        // Protocol text with a clickable span: with a network it opens the deposit protocol page,
        // otherwise it shows a no-network toast.
        remainingBalanceProtocol.setText(new SpannableStringUtil()
                .setOnClickListener(new SpannableStringUtil.OnATClickListener() {
                    @Override
                    public void onAtClick() {
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toast(ResUtil.getString(R.string.no_network));
                        } else {
                            NavHelper.openWeb(getActivity(),
                                    ResUtil.getString(R.string.deposit_protocol),
                                    "https://www.rentalshop.example/faq/user-deposit.html");
                        }
                    }
                }).getXIEYIString(ResUtil.getString(R.string.yajinxieyi)));
        // LinkMovementMethod is what lets the clickable span receive taps.
        remainingBalanceProtocol.setMovementMethod(LinkMovementMethod.getInstance());

        ViewUtil.setTextView(parent, R.id.user_name, UserUtil.getUserNickName());
        ImageHelper.requestCircleImage((ImageView) parent.findViewById(R.id.avatar), UserUtil
                .getUserAvatar(), R.mipmap.morentouxiang);
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.agree, R.id.submit}, this);
        initPayment();
        // With the input still empty, this starts the submit button disabled.
        changeSubmitBthStatus();
        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(ResUtil.getString(R.string.charge_deposit), R.drawable.back, 0, 0, 0);
    }

    public void changeSubmitBthStatus() {
        // Submit needs both a non-empty amount and a ticked protocol box.
        if (TextUtils.isEmpty(payInput.getText().toString()) || !agree) {
            submit.setEnabled(false);
        } else {
            submit.setEnabled(true);
        }
    }

    private void initPayment() {
        ListView paymentListView = (ListView) parent.findViewById(R.id.payment_list);
        adapter = new PaymentAdapter();
        paymentListView.setAdapter(adapter);
        // Sizes the list to the full height of its rows, so every payment method is laid out
        // inside the scroll area.
        ViewUtil.setListViewHeightBasedOnChildren(paymentListView);
        paymentListView.setOnItemClickListener(this);
    }

    /**
     * Apply to recharge deposit.
     */
    @Override
    public void onClick(View v) {
        // A click that ViewUtil sees as a fast double click is ignored, with no login check and no
        // base handling.
        if (!ViewUtil.isFastDoubleClick()) {
            // The login screen opens when the user is logged out. A submit stops there, other
            // clicks are still handled below.
            if (!UserUtil.getLoginStatus()) {
                startActivityForResult(ReusingActivityHelper.builder(this)
                        .setFragment(Login.class, null).build(), 1900);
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

                    if (!agree) {
                        ToastUtil.toast(ResUtil.getString(R.string.agree_privacy));
                        return;
                    }

                    // A second submit within 10 seconds of the last recorded one is refused; if
                    // the clock moved backwards, timeD is zero or less and the submit goes
                    // through.
                    long time = System.currentTimeMillis();
                    long timeD = time - lastClickTime;
                    if (timeD > 0 && timeD < 10000) {
                        ToastUtil.toast(this, ResUtil.getString(R.string.call_zhifubao));
                        return;
                    }

                    // Recorded before the amount check, so a rejected amount still starts the
                    // ten-second window.
                    lastClickTime = time;

                    try {
                        // Example: "12" gives 12.0 * 1000 = 12000 and passes; "1" gives 1000,
                        // above 990; "999999" gives 999999000, still allowed; "1000000" gives
                        // 1000000000 and is refused. Empty or unparsable text lands in the catch.
                        money = (long) (Double.parseDouble(payInput.getText().toString()) * 1000);
                        if (money > 999999000 || money <= 990) {
                            ToastUtil.toast("可充值金额为1至999999元");
                            return;
                        }
                    } catch (Exception e) {
                        ToastUtil.toast("请确认输入的金额无误");
                        return;
                    }

                    Analytics.onEvent(mContext, "deposit_add_click_charge",
                            new StrPair("charge_money", money),
                            new StrPair("pay_method", adapter.getChooseItemPosition()));
                    // The adapter's selected position is the payment method; the outcome comes
                    // back through onPaySucceed or onPayFailed.
                    PayHelper.getInstance().depositPay(money, adapter.getChooseItemPosition(),
                            getActivity(), this);
                    break;
                default:
                    break;
            }
            // Runs for agree, for a submit that reached the pay call, and for other views; the
            // early returns above skip it.
            super.onClick(v);
        }
    }

    public View.OnTouchListener hiddenSoft = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The touch is consumed only when it closed the keyboard; otherwise it carries on to
            // the view.
            boolean flag = false;
            if (KeyBoardUtil.isKeyBoardShow(getActivity())) {
                KeyBoardUtil.hideSoftInput(payInput);
                flag = true;
            }
            return flag;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Cleared so that after coming back to this screen, for example from a payment page, a new
        // submit is not blocked by the ten-second window.
        lastClickTime = 0;
    }

    @Override
    public void onDestroy() {
        App.get().removeHandler(5);
        super.onDestroy();
    }

    private void agree() {
        // Flips the tick, swaps its image, logs the choice and re-evaluates the submit button.
        agree = !agree;
        agreeButton.setImageResource(agree ? R.mipmap.checked : R.mipmap.uncheck);
        if (agree) {
            Analytics.onEvent(mContext, "deposit_add_check_protocol");
        } else {
            Analytics.onEvent(mContext, "deposit_add_uncheck_protocol");
        }
        changeSubmitBthStatus();
        L.i("agree ", agree);
    }

    /*
     * Called when the payment succeeds.
	 */
    @Override
    public void onPaySucceed(String info) {
        ToastUtil.toast(ResUtil.getString(R.string.charge_succeed));
        Analytics.onEvent(getActivity(), "order_pay_state",
                new StrPair("state", "success"),
                new StrPair("pay_method",
                        adapter.getChooseItemPosition() == 0 ? "zhifubao" : "weixin"));
        // A positive chargeMoney means a balance charge: the event is posted and the screen closes
        // at once.
        if (chargeMoney > 0) {
            // finish charge balance
            EventBus.getDefault().post(new ChargeBalanceSucceed());
            finish();
        } else {
            // Deposit charge: a progress dialog shows while a scheduled task waits three seconds
            // before posting ChargeDepositSucceed, which Deposit answers by reloading.
            showProgress(null, R.string.get_charge_status);

            ThreadPoolUtil.getInstance().Scheduled().schedule(new Runnable() {
                @Override
                public void run() {
                    // The task runs on the scheduler's thread, so the dialog, event and finish are
                    // moved onto the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            EventBus.getDefault().post(new ChargeDepositSucceed());
                            finish();
                        }
                    });
                }
            }, 3, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onPayFailed(String info) {
        ToastUtil.toast("充值失败，请稍后重试");
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Message 1936 from the handler registered with App is treated as a pay success with
            // null info.
            case 1936:
                onPaySucceed(null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stores the chosen method for submit and for the pay analytics, which give position 0 one
        // label and any other position the other.
        adapter.setChooseItemPosition(position);
    }
}
