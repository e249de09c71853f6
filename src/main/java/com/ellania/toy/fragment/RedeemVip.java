/*
 * Lets a logged-in user type a membership card code and redeem it for membership on the current
 * account. initView reads the from argument for analytics and sets up the same four-character code
 * formatting and agreement link as the balance screen. When no nickname is stored, it also fetches
 * the profile to fill the name in. Submit is enabled only with a non-empty code and the agreement
 * ticked. onClick confirms through a dialog whose confirm button calls redeem(), and a successful
 * redeem closes the screen.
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
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.ProfileInfo;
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

public class RedeemVip extends BaseFragment {

    /**
     * Filled only by the profile request in initView.
     */
    private ProfileInfo profileInfo;
    private ImageView agreeButton;
    private View parent;
    private TextView remainingBalanceProtocol;
    private boolean agree = true;
    private TextView submit;
    private EditText convertInput;
    /**
     * Read from the from argument; 2 reports the page as mem and any other value as non_mem.
     */
    private int from;
    private UserApi userApi;

    /**
     * The bundle is empty, so getInt("from") in initView returns its default 0, and a screen built
     * here reports non_mem.
     */
    public static BaseFragment newInstance() {
        RedeemVip fragment = new RedeemVip();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.fragment_redeem_vip, container, false);

        if (getArguments() != null)
            from = getArguments().getInt("from");
        Analytics.onEvent(mContext, "mem_redeem_original_page", new StrPair
                ("page", from == 2 ? "mem" : "non_mem"));

        agreeButton = (ImageView) parent.findViewById(R.id.agree);
        remainingBalanceProtocol = (TextView) parent.findViewById(R.id.remaining_balance_protocol);

        submit = (TextView) parent.findViewById(R.id.submit);

        convertInput = (EditText) parent.findViewById(R.id.convert_input);
        convertInput.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        KeyBoardUtil.hideSoftInput(convertInput);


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

                // Same guard as the balance screen: temp is the last text this watcher wrote. The
                // setText below re-enters onTextChanged and stops once the field equals temp.
                if (!temp.equals(s.toString())) {

                    // group the code in blocks of four characters separated by spaces
                    StringBuilder content = new StringBuilder(convertInput.getText().toString().replace
                            (" ", ""));
                    // Inserts a space after every fourth character, stepping by five because each
                    // insert shifts the rest by one. Example: 12 characters ABCDEFGHIJKL get
                    // spaces at i=4 and i=9 and become ABCD EFGH IJKL.
                    for (int i = 4; i < content.length(); i += 5) {
                        content.insert(i, " ");
                    }
                    temp = content.toString();
                    convertInput.setText(content.toString().toUpperCase());
                    // Moves the cursor to the end because setText resets it.
                    convertInput.setSelection(convertInput.getText().toString().length());

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                changeSubmitBthStatus();
            }
        });

        // Tapping the span opens the membership agreement page, or only shows a no-network toast
        // when offline; setMovementMethod below is what makes the span receive taps.
        remainingBalanceProtocol.setText(new SpannableStringUtil().setOnClickListener
                (new SpannableStringUtil.OnATClickListener() {
                    @Override
                    public void onAtClick() {
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toast(ResUtil.getString(R.string.no_network));
                            return;
                        }
                        NavHelper.openWeb(getActivity(), ResUtil.getString(R.string
                                .vip_protocol), "https://www.playrent.example/faq/membership.html");
                    }
                }).getXIEYIString(ResUtil.getString(R.string.huiyuanxieyi)));
        remainingBalanceProtocol.setMovementMethod(LinkMovementMethod.getInstance());

        String name = UserUtil.getUserNickName();
        // With no stored nickname the profile is requested. The setTextView call below runs at
        // once with the empty name, and the success handler replaces it once the response arrives.
        if (TextUtils.isEmpty(name)) {
            if (userApi == null) {
                userApi = new UserApi();
            }
            userApi.profile(new ToyNetResponseListener() {

                @Override
                public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                    super.onRequestSucceed(request, data);

                    // data.data is parsed as ProfileInfo and stored through UserUtil.saveProfile,
                    // with uid turned into a string by concatenation.
                    profileInfo = GsonHelper.fromJson(data.data, ProfileInfo.class);

                    UserUtil.saveProfile(profileInfo.nickname, profileInfo.avatar, profileInfo
                            .redeemDescription, profileInfo.chargeDescription, profileInfo.uid
                            + "");
                    ViewUtil.setTextView(parent, R.id.user_name, profileInfo.nickname);

                }

                @Override
                public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                    // With no cookie this returns before the base handler runs and leaves the
                    // views unchanged. Otherwise the balance_money and balance_text views go
                    // through ViewUtil.goneView and the loading animation is hidden.
                    if(TextUtils.isEmpty(UserUtil.getCookie())) return;
                    super.onRequestFailed(request, data);
                    ViewUtil.goneView(parent.findViewById(R.id.balance_money), false);
                    ViewUtil.goneView(parent.findViewById(R.id.balance_text), false);
                    hiddenLoadingAnimation();
                }

                @Override
                public void onError(Request<ToyResponse> request, DescribableException error) {
                    // Unlike onRequestFailed, the base handler runs here before the cookie check.
                    super.onError(request, error);
                    if(TextUtils.isEmpty(UserUtil.getCookie())) return;
                    ViewUtil.goneView(parent.findViewById(R.id.balance_money), false);
                    ViewUtil.goneView(parent.findViewById(R.id.balance_text), false);
                    hiddenLoadingAnimation();
                }
            });

        }

        ViewUtil.setTextView(parent, R.id.user_name, name);
        ImageHelper.requestCircleImage((ImageView) parent.findViewById(R.id.avatar), UserUtil
                .getUserAvatar(), R.mipmap.morentouxiang);
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.agree, R.id.submit}, this);
        changeSubmitBthStatus();
        return parent;
    }

    /**
     * Enables submit only when the code field is non-empty and agree is true.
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
        // Double taps are dropped, and logged-out users go to Login with request code 1900 before
        // any view action runs.
        if (ViewUtil.isFastDoubleClick())
            return;
        if (!UserUtil.getLoginStatus()) {
            startActivityForResult(ReusingActivityHelper.builder(this).setFragment(Login.class, null).build(), 1900);
            return;
        }
        switch (v.getId()) {
            case R.id.agree:
                ViewUtil.hideKeyboard(v);
                agree();
                break;

            case R.id.submit: {


                // Submit still checks agree; the dialog only asks for confirmation, and redeem()
                // runs from its confirm button.
                if (!agree) {
                    ToastUtil.toast(ResUtil.getString(R.string.agree_privacy));
                    return;
                }
                // userApi may already exist from the profile request in initView. Otherwise it is
                // created here, before the dialog, so redeem() always has one.
                if (userApi == null) {
                    userApi = new UserApi();
                }

                Analytics.onEvent(mContext, "mem_redeem_click_redeem");

                new CustomDialog.Builder(mContext).setTitle("提示").setMessage("是否为当前登录账户 " + UserUtil
                        .getUserNickName() + " 兑换会员资格？", "", "").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.onEvent(mContext, "mem_redeem_alert_cancel_redeem");
                    }
                }).setPositiveButton("确定兑换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.onEvent(mContext, "mem_redeem_alert_confirm_redeem");
                        redeem();
                    }
                }).create().showDialog();

            }
            break;
            default:
                break;
        }
        // Runs after the agree and submit branches and for other ids, but not after the early
        // returns.
        super.onClick(v);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the toolbar title to the redeem membership string with the back icon.
        setToolbar(ResUtil.getString(R.string.redeem_vip), R.mipmap.back, 0, 0, 0);

    }

    private String temp = "";

    private void redeem() {
        // Spaces added by the formatter are stripped before sending; the type argument is 1 here
        // and 2 on the balance screen.
        userApi.redeem(1, convertInput.getText().toString().replace(" ",""), new
                ToyNetResponseListener() {

                    @Override
                    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                        super.onRequestSucceed(request, data);

                        ToastUtil.toast(ResUtil.getString(R.string.redeem_succeed));
                        // Success shows a toast and closes the screen. Failure and error only log
                        // a fail state and leave the typed code in place.
                        finish();
                        Analytics.onEvent(mContext, "mem_redeem_redeem_state", new StrPair
                                ("state", "success"));
                    }

                    @Override
                    public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                        super.onRequestFailed(request, data);
                        Analytics.onEvent(mContext, "mem_redeem_redeem_state", new StrPair
                                ("state", "fail"));
                    }

                    @Override
                    public void onError(Request<ToyResponse> request, DescribableException error) {
                        super.onError(request, error);
                        Analytics.onEvent(mContext, "mem_redeem_redeem_state", new StrPair
                                ("state", "fail"));
                    }
                });
    }


    /**
     * Toggles agree, swaps the tick image, logs check or uncheck, and re-evaluates submit.
     */
    private void agree() {
        agree = !agree;
        agreeButton.setImageResource(agree ? R.mipmap.checked : R.mipmap.uncheck);
        if (agree) {
            Analytics.onEvent(mContext, "mem_redeem_check_protocol");
        } else {
            Analytics.onEvent(mContext, "mem_redeem_uncheck_protocol");
        }
        changeSubmitBthStatus();
        L.i("agree ", agree);
    }
}
