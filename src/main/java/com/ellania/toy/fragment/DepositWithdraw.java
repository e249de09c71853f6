/*
 * Lets a logged-in user withdraw deposit money to an account. initView wires the amount field, the
 * protocol link and the click targets, leaves submit disabled and fetches the profile. The profile
 * callback fills in the account, avatar, withdrawable amount and description, and sets
 * profileInfo, which gates changeSubmitBthStatus. Typed amounts are multiplied by 1000 before they
 * are compared with profileInfo.depositWithdraw. Submitting checks the agreement, account and
 * amount and asks for confirmation in a dialog; withdraw then sends the request and, on success,
 * opens DepositWithdrawDetail, posts a WithDrawSucceed event and finishes.
 */
package com.ellania.toy.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.customview.CustomDialog;
import com.ellania.toy.eventbus.WithDrawSucceed;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.helper.OpenChatHelper;
import com.ellania.toy.model.ProfileInfo;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.NavHelper;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SpannableStringUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class DepositWithdraw extends BaseFragment {

  private View parent;
  private TextView remainingBalanceProtocol;
  private ImageView agreeButton;
  private TextView canWithdrawMoney;
  private TextView withdrawAccountDes;
  private TextView withdrawDes;
  private TextView withdrawAccount;
  /**
   * Mirrors the account shown in withdrawAccount and is empty when there is none; withdraw sends
   * the text view's content, not this field.
   */
  private String account;
  private EditText convertInput;
  /**
   * Agreement checkbox state, starting checked; agree() toggles it, and it must be true both to
   * enable submit and to pass the submit check.
   */
  private boolean agree = true;
  private TextView submit;
  /**
   * Created lazily in the submit branch before the confirmation dialog, so withdraw can use it;
   * userapi below is a separate instance used only by getUserProfile.
   */
  private UserApi userApi;
  private UserApi userapi;
  /**
   * Null until the profile request succeeds; while it is null, changeSubmitBthStatus does nothing
   * and withdraw_all does not fill the field.
   */
  private ProfileInfo profileInfo;

  @Override
  public View initView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    parent = inflater.inflate(R.layout.fragment_deposit_withdraw, container, false);

    remainingBalanceProtocol = (TextView) parent.findViewById(R.id.remaining_balance_protocol);
    agreeButton = (ImageView) parent.findViewById(R.id.agree);
    canWithdrawMoney = (TextView) parent.findViewById(R.id.can_withdraw_money);
    withdrawAccountDes = (TextView) parent.findViewById(R.id.withdraw_account_des);
    withdrawDes = (TextView) parent.findViewById(R.id.withdraw_des);
    withdrawAccount = (TextView) parent.findViewById(R.id.withdraw_account);
    submit = (TextView) parent.findViewById(R.id.submit);

    convertInput = (EditText) parent.findViewById(R.id.convert_input);

    // The number input class limits typing to digits, so the parse sees whole numbers unless the
    // text is set in code.
    convertInput.setInputType(InputType.TYPE_CLASS_NUMBER);
    convertInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Stripping one leading zero calls setText, which fires this watcher again, so "007"
        // becomes "07", then "7", and only then is the submit state updated. A lone "0" becomes
        // empty, which fails to parse and disables submit.
        String temp = convertInput.getText().toString().trim();
        if (temp.startsWith("0")) {
          convertInput.setText(temp.substring(1, temp.length()));
        } else {
          changeSubmitBthStatus();
        }
      }
    });

    convertInput.requestFocus();

    // The keyboard is requested 500 ms later, from the Timer's own thread, after the field has
    // asked for focus.
    Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      public void run() {
        InputMethodManager inputManager =
            (InputMethodManager) mContext.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(convertInput, 0);
      }
    }, 500);

    remainingBalanceProtocol = (TextView) parent.findViewById(R.id.remaining_balance_protocol);
    // The yajinxieyi text is made clickable. A tap opens the deposit protocol page through
    // NavHelper.openWeb only when the network is up; otherwise it shows the no-network toast.
    // LinkMovementMethod is what lets the span receive taps.
    remainingBalanceProtocol.setText(
        new SpannableStringUtil().setOnClickListener(new SpannableStringUtil.OnATClickListener() {
          @Override
          public void onAtClick() {
            if (!SystemUtil.isNetworkAvailable()) {
              ToastUtil.toast(ResUtil.getString(R.string.no_network));
            } else {
              NavHelper.openWeb(getActivity(),
                  ResUtil.getString(R.string.deposit_protocol),
                  "https://www.funisland.example/faq/user-deposit.html");
            }
          }
        }).getXIEYIString(ResUtil.getString(R.string.yajinxieyi)));
    remainingBalanceProtocol.setMovementMethod(LinkMovementMethod.getInstance());

    ViewUtil.setChildOnClickListener(parent, new int[] {
        R.id.agree,
        R.id.submit,
        R.id.withdraw_all,
        R.id.withdraw_account
    }, this);

    // Stays disabled until the profile has loaded and a valid amount has been typed.
    submit.setEnabled(false);
    getUserProfile();
    return parent;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setToolbar(ResUtil.getString(R.string.deposit_withdraw), R.drawable.back, R.drawable.contact, 0,
        0);
  }

  /**
   * Enables submit only when the amount times 1000 is above 0, no more than depositWithdraw, and
   * the box is checked. With depositWithdraw 5000, typing 5 gives 5000 and enables it, while 6
   * gives 6000 and disables it. Unparseable or empty text disables it.
   */
  public void changeSubmitBthStatus() {
    if (profileInfo != null) {
      try {
        double money = Double.parseDouble(convertInput.getText().toString());
        if (money * 1000 <= profileInfo.depositWithdraw && money * 1000 > 0 && agree) {
          submit.setEnabled(true);
        } else {
          submit.setEnabled(false);
        }
      } catch (Exception e) {
        submit.setEnabled(false);
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Base handling runs first for every click. After that, a fast double tap is ignored, and a
    // logged-out user is sent to Login with request code 1900 instead of reaching the switch.
    super.onClick(v);
    if (!ViewUtil.isFastDoubleClick()) {
      if (!UserUtil.getLoginStatus()) {
        startActivityForResult(ReusingActivityHelper.builder(this)
            .setFragment(Login.class, null)
            .build(), 1900);
      } else {
        switch (v.getId()) {
          case R.id.agree:
            ViewUtil.hideKeyboard(v);
            agree();
            break;

          case R.id.right01:
            OpenChatHelper.contactUs(this);
            break;

          case R.id.submit:
            if (!agree) {
              ToastUtil.toast(ResUtil.getString(R.string.agree_privacy));
              break;
            }
            // If the placeholder text is still showing, no account has been chosen, so the submit
            // stops and shows the same prompt as a toast.
            if ("请输入支付宝账号".equals(withdrawAccount.getText())) {
              ToastUtil.toast("请输入支付宝账号");
              break;
            }
            if (userApi == null) {
              userApi = new UserApi();
            }
            long money = 0;
            try {
              // Uses the same scaling by 1000 as changeSubmitBthStatus; the cast truncates, so
              // 1.2345 becomes 1234.
              money = (long) (Double.parseDouble(convertInput.getText().toString()) * 1000);
              // An out-of-range amount gets a toast, disables submit and logs a fail state; a
              // valid amount logs the scaled amount with a success state.
              if (money > profileInfo.depositWithdraw || money <= 0 || !agree) {
                ToastUtil.toast("输入的金额不能大于可提现金额");
                submit.setEnabled(false);
                Analytics.onEvent(mContext, "deposit_withdraw_click_withdraw", new StrPair("state", "fail"));
              } else {
                submit.setEnabled(true);
                Analytics.onEvent(mContext, "deposit_withdraw_click_withdraw", new StrPair("withdraw_money", money), new StrPair("state", "success"));
              }
            } catch (Exception e) {
              changeSubmitBthStatus();
              ToastUtil.toast("请确认输入的金额无误");
            }

            // Copied into a final local because the positive-button listener captures it. money /
            // 1000 in the message is long division, so 5000 shows as 5.
            final long finalMoney = money;
            new CustomDialog.Builder(mContext).setTitle("请再次核对账号")
                .setMessage(
                    "是否确定将" + money / 1000 + "元押金提现至支付宝账号: " + withdrawAccount.getText().toString()
                        + " ？进入提现流程后无法修改，因账号填写不正确造成的金额损失，恕乐趣岛无法负责。", "", "")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    Analytics.onEvent(mContext, "deposit_withdraw_click_withdraw_cancel");
                  }
                }).setPositiveButton("确定提现", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    Analytics.onEvent(mContext, "deposit_withdraw_click_withdraw_confirm");
                    withdraw(finalMoney);
                  }
                }).create().showDialog();
            break;

          case R.id.withdraw_account:
            Analytics.onEvent(mContext, "deposit_withdraw_click_account");
            // Dialog mode 1 collects an account string. An empty entry restores the placeholder
            // and hides the description line; any other entry is shown and stored in account.
            new CustomDialog.Builder(mContext).setDialogMode(1)
                .setMessage("", "", "")
                .setAccountListener(new CustomDialog.AccountOnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which, String daccount) {
                    if (TextUtils.isEmpty(daccount)) {
                      withdrawAccountDes.setVisibility(View.GONE);
                      withdrawAccount.setText("请输入支付宝账号");
                      account = "";
                    } else {
                      withdrawAccountDes.setVisibility(View.VISIBLE);
                      withdrawAccount.setText(daccount);
                      account = daccount;
                    }
                  }
                }).create().showDialog();
            break;

          case R.id.withdraw_all:
            if (profileInfo != null) {
              // Fills the field with the formatted depositWithdraw value and moves the cursor to
              // its end; the text watcher then re-evaluates submit.
              convertInput.setText(NumberConvertUtils.formatDouble(profileInfo.depositWithdraw));
              convertInput.setSelection(convertInput.getText().toString().length());
              Analytics.onEvent(mContext, "deposit_withdraw_click_all withdraw");
            }
            break;

          default:
            break;
        }
      }
    }
  }

  /**
   * Relies on userApi having been created in the submit case. On success, the account text and the
   * amount go to DepositWithdrawDetail under the keys it reads, WithDrawSucceed is posted, and
   * this screen finishes. Failures and errors only run the base listener's handling.
   */
  private void withdraw(final long withdrawMoney) {
    userApi.depositWithdraw(withdrawAccount.getText().toString(), withdrawMoney,
        new ToyNetResponseListener() {
          @Override
          public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
            super.onRequestSucceed(request, data);
            Bundle bundle = new Bundle();
            bundle.putString("thirdAccount", withdrawAccount.getText().toString());
            bundle.putLong("withdrawMoney", withdrawMoney);
            startActivity(ReusingActivityHelper.builder(mContext).
                setFragment(DepositWithdrawDetail.class, bundle).build());
            EventBus.getDefault().post(new WithDrawSucceed());
            finish();
          }

          @Override
          public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
            super.onRequestFailed(request, data);
          }

          @Override
          public void onError(Request<ToyResponse> request, DescribableException error) {
            super.onError(request, error);
          }
        });

  }

  /**
   * Flips agree, swaps the checkbox image, logs the checked or unchecked event, and re-runs
   * changeSubmitBthStatus so submit follows the box.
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

  /**
   * Shows the loading animation, then fills the page from the profile response. The animation is
   * hidden on success; on failure or error it is hidden only when a cookie is stored, and without
   * a cookie the base handling is skipped too.
   */
  private void getUserProfile() {
    if (userapi == null) {
      userapi = new UserApi();
    }
    showLoadingAnimation();
    userapi.profile(new ToyNetResponseListener() {
      @Override
      public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
        super.onRequestSucceed(request, data);
        // profileInfo is assigned before any of its fields are read; from then on
        // changeSubmitBthStatus can enable submit.
        profileInfo = GsonHelper.fromJson(data.data, ProfileInfo.class);
        if (TextUtils.isEmpty(profileInfo.aliAccount)) {
          withdrawAccountDes.setVisibility(View.GONE);
          withdrawAccount.setText("请输入支付宝账号");
          account = "";
        } else {
          withdrawAccountDes.setVisibility(View.VISIBLE);
          withdrawAccount.setText(profileInfo.aliAccount);
          account = profileInfo.aliAccount;
        }
        ImageHelper.requestCircleImage((ImageView) parent.findViewById(R.id.avatar),
            profileInfo.avatar, R.mipmap.morentouxiang);
        canWithdrawMoney.setText(ResUtil.getString(R.string.price_input,
            NumberConvertUtils.formatDouble(profileInfo.depositWithdraw)));
        // A missing description sets withdrawDes to an empty string.
        withdrawDes.setText(
            TextUtils.isEmpty(profileInfo.depositWithdrawDescription) ? ""
                : profileInfo.depositWithdrawDescription);
        hiddenLoadingAnimation();
      }

      @Override
      public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
        if (!TextUtils.isEmpty(UserUtil.getCookie())) {
          super.onRequestFailed(request, data);
          hiddenLoadingAnimation();
        }
      }

      @Override
      public void onError(Request<ToyResponse> request, DescribableException error) {
        if (!TextUtils.isEmpty(UserUtil.getCookie())) {
          super.onError(request, error);
          hiddenLoadingAnimation();
        }
      }
    });
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull
      String[] permissions, @NonNull
      int[] grantResults) {
    // Permission results with request code 2 are passed to OpenChatHelper; any other code is
    // ignored.
    switch (requestCode) {
      case 2:
        OpenChatHelper.handleRequestPermissionsResult(this, permissions, grantResults);
        break;

      default:
        break;
    }
  }
}
