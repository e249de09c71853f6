/*
 * Lets a logged-in user type a stored-value card code and redeem it into their account balance.
 * initView inflates the layout, reformats the code as it is typed and builds the tappable
 * agreement text. The text watcher and agree() both call changeSubmitBthStatus, so the submit
 * button follows the current code and the agreement tick. onClick sends logged-out users to Login
 * first. The submit branch opens a confirmation dialog whose confirm button calls redeem(), which
 * relies on userApi having been created just before the dialog.
 */
package com.ellania.toy.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.customview.CustomDialog;
import com.ellania.toy.eventbus.ChargeBalanceSucceed;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.KeyBoardUtil;
import com.ellania.toy.utils.NavHelper;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SpannableStringUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import org.greenrobot.eventbus.EventBus;

public class RedeemBalance extends BaseFragment {

    private ImageView agreeButton;
    private View parent;
    private TextView remainingBalanceProtocol;
    /**
     * Starts true, so the agreement counts as ticked until the user taps it; both
     * changeSubmitBthStatus and the submit branch of onClick check it.
     */
    private boolean agree = true;
    private TextView submit;
    private EditText convertInput;
    /**
     * Created lazily in the submit branch of onClick, before the dialog that can call redeem(), so
     * redeem() never sees it null.
     */
    private UserApi userApi;

    /**
     * Passes an empty argument bundle; nothing in this class reads arguments.
     */
    public static BaseFragment newInstance() {

        RedeemBalance fragment = new RedeemBalance();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.fragment_redeem_balance, container, false);
        remainingBalanceProtocol = (TextView) parent.findViewById(R.id.remaining_balance_protocol);
        agreeButton = (ImageView) parent.findViewById(R.id.agree);
        submit = (TextView) parent.findViewById(R.id.submit);
        convertInput = (EditText) parent.findViewById(R.id.convert_input);
        convertInput.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        KeyBoardUtil.hideSoftInput(convertInput);
//父布局点击隐藏键盘
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyBoardUtil.hideSoftInput(convertInput);

            }
        });

        convertInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // temp holds the last text this watcher wrote. The setText below fires
                // onTextChanged again, and this comparison stops that loop once the field equals
                // temp. Lower-case input takes one extra pass, because temp keeps the lower-case
                // form while the field gets the upper-case one.
                if (!temp.equals(s.toString())) {

                    // group the code in blocks of four characters separated by spaces
                    StringBuilder content = new StringBuilder(convertInput.getText().toString().replace
                            (" ", ""));
                    for (int i = 4; i < content.length(); i += 5) {
                        content.insert(i, " ");
                    }
                    temp = content.toString();
                    convertInput.setText(content.toString().toUpperCase());
                    // setText resets the cursor, so it is moved back to the end to let typing
                    // continue.
                    convertInput.setSelection(convertInput.getText().toString().length());

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the reformatting ones, so the button tracks the
                // text as it now stands.
                changeSubmitBthStatus();
            }
        });

        // Tapping the span opens the balance agreement page in the app's web view, or only shows a
        // no-network toast when offline. The redeem description from UserUtil is appended after a
        // separator only when it is non-empty.
        remainingBalanceProtocol.setText(new SpannableStringUtil().setOnClickListener
                (new SpannableStringUtil.OnATClickListener() {
                    @Override
                    public void onAtClick() {
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toast(ResUtil.getString(R.string.no_network));
                            return;
                        }
                        NavHelper.openWeb(getActivity(), ResUtil.getString(R.string.balance_protocol), "https://www.playrent.example/faq/user-balance.html");
                    }
                }).getXIEYIString(ResUtil.getString(R.string.yuexieyi) + (TextUtils.isEmpty(UserUtil.getRedeemDes()) ? "" : "，") + UserUtil.getRedeemDes()));

        // Without LinkMovementMethod the span in this text would not receive taps.
        remainingBalanceProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        ViewUtil.setTextView(parent, R.id.user_name, UserUtil.getUserNickName());
        ImageHelper.requestCircleImage((ImageView) parent.findViewById(R.id.avatar), UserUtil
                .getUserAvatar(), R.mipmap.morentouxiang);
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.agree, R.id.submit}, this);
        // Sets the button state once before any typing, using the initial field text and agree.
        changeSubmitBthStatus();
        return parent;
    }

    /**
     * Enables submit only when the code field is non-empty and agree is true; any other
     * combination disables it.
     */
    public void changeSubmitBthStatus() {

        if (TextUtils.isEmpty(convertInput.getText().toString()) || !agree) {
            submit.setEnabled(false);
        } else {
            submit.setEnabled(true);
        }

    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any other check.
        if (ViewUtil.isFastDoubleClick())
            return;
        // Logged-out users are sent to Login with request code 1900, and no action for the tapped
        // view runs.
        if (!UserUtil.getLoginStatus()) {
            startActivityForResult(ReusingActivityHelper.builder(this).setFragment(Login.class, null).build(), 1900);
            return;
        }

        switch (v.getId()) {
            case R.id.agree:
                ViewUtil.hideKeyboard(v);
                agree();
                break;

            // A second agree check guards this path. Showing the dialog does not redeem; only its
            // confirm button calls redeem().
            case R.id.submit: {
                if (!agree) {
                    ToastUtil.toast(ResUtil.getString(R.string.agree_privacy));
                    return;
                }
                if (userApi == null) {
                    userApi = new UserApi();
                }

                Analytics.onEvent(mContext, "balance_add_click_redeem");

                new CustomDialog.Builder(mContext).setTitle("提示").setMessage("是否确定将该储值卡中的金额兑换到当前登录的账号" + UserUtil
                        .getUserNickName() + "中？", "", "").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.onEvent(mContext, "balance_add_alert_cancel_redeem");
                    }
                }).setPositiveButton("确定兑换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.onEvent(mContext, "balance_add_alert_cancel_redeem");
                        redeem();
                    }
                }).create().showDialog();
            }
            break;
            default:
                break;
        }
        // Reached after the agree and submit branches and for other ids, but not after the early
        // returns above.
        super.onClick(v);
    }

    private String temp = "";

    /**
     * Sends the code with the formatter's spaces removed, so the server gets only the typed
     * characters, along with the type argument 2 (RedeemVip passes 1).
     */
    private void redeem() {
        userApi.redeem(2, convertInput.getText().toString().replace(" ",""), new
                ToyNetResponseListener() {

                    @Override
                    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                        super.onRequestSucceed(request, data);
                        ToastUtil.toast(ResUtil.getString(R.string.redeem_succeed));
                        Analytics.onEvent(mContext, "balance_add_redeem_state", new StrPair
                                ("state", "success"));
                        // Both branches post ChargeBalanceSucceed and close this screen; when
                        // UserUtil.getHasInBalance() is false, the BalanceDetail screen is opened
                        // first.
                        if (UserUtil.getHasInBalance()) {
                            EventBus.getDefault().post(new ChargeBalanceSucceed());
                            finish();

                        } else {
                            EventBus.getDefault().post(new ChargeBalanceSucceed());
                            startActivity(ReusingActivityHelper.builder(mContext)
                                    .setFragment(BalanceDetail.class, null)
                                    .build());
                            finish();
                        }
                    }

                    @Override
                    public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                        // Failure and error only log a fail state; the field keeps its text, so
                        // the user can submit again.
                        super.onRequestFailed(request, data);
                        Analytics.onEvent(mContext, "balance_add_redeem_state", new StrPair
                                ("state", "fail"));
                    }

                    @Override
                    public void onError(Request<ToyResponse> request, DescribableException error) {
                        super.onError(request, error);
                        Analytics.onEvent(mContext, "balance_add_redeem_state", new StrPair
                                ("state", "fail"));
                    }
                });
    }


    /**
     * Flips agree, swaps the tick image, logs the new state and re-evaluates the submit button.
     */
    private void agree() {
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
}
