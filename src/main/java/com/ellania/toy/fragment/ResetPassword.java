/*
 * Lets a user reset a forgotten password by phone: first request a verification code, then submit
 * the phone, the new password and the code. A successful code request posts the fragment itself,
 * as a Runnable, onto the root view. That starts a countdown which disables the request button and
 * re-posts itself once a second. The reset call uses the fragment as its own response listener, so
 * onRequestSucceed here gets the result, logs the user in, records whether the profile is complete
 * and finishes with RESULT_OK.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.customview.InputView;
import com.ellania.toy.helper.PasswordHelper;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.EncryptUtil;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

public class ResetPassword extends BaseFragment implements Runnable {

    /**
     * Countdown length in one-second ticks. count goes back to this value when a countdown ends,
     * so the next request starts from the full length.
     */
    private static final int max_count = 60;

    private View parent;
    private UserApi api;
    private int count = max_count;

    private InputView inputView;

    public ResetPassword() {
    }

    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.reset_password, container, false);
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.request_vcode, R.id.reset}, this);

        api = new UserApi();
        inputView = (InputView) parent.findViewById(R.id.reset_input);
        inputView.setPasswordHint(R.string.input_new_password);
        return parent;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.request_vcode:
                ViewUtil.hideKeyboard(v);
                Analytics.onEvent(getActivity(), "res_click_send");
                requsetVCode();
                break;
            case R.id.reset:
                ViewUtil.hideKeyboard(v);
                Analytics.onEvent(getActivity(), "res_click_reset");
                reset();
                break;
            case R.id.left:
                ViewUtil.hideKeyboard(v);
                this.finish();
                break;
            default:
                ViewUtil.hideKeyboard(v);
                super.onClick(v);
        }
    }

    /**
     * Only the phone is checked, since a code request needs neither the password nor a code. The
     * countdown starts only after the server reports success, so a failed request leaves the
     * button usable.
     */
    private void requsetVCode() {
        if (inputView.phoneIsEmpty()) {
            ToastUtil.toastError(this, R.string.empty_phone);
            return;
        } else if (!inputView.phoneIsMobile()) {
            ToastUtil.toast(this, R.string.phone_error);
            return;
        }
        api.code(inputView.getPhone(), new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                // Runs the first tick through the root view's message queue. run() decrements
                // count at once, so the button first shows 59.
                parent.post(ResetPassword.this);
            }
        });
    }

    private void reset() {
        // Unlike requsetVCode, this does not check that the phone looks like a mobile number. It
        // needs a non-empty phone, a password that passes checkPassword and a non-empty code.
        String vcode = ViewUtil.getTextViewText(parent, R.id.vcode);
        if (inputView.phoneIsEmpty()) {
            ToastUtil.toastError(this, R.string.empty_phone);
            return;
        } else if (!TextUtils.isEmpty(PasswordHelper.checkPassword(inputView.getPassword()))) {
            ToastUtil.toastError(this, PasswordHelper.checkPassword(inputView.getPassword()));
            return;
        } else if (TextUtils.isEmpty(vcode)) {
            ToastUtil.toastError(this, R.string.invalid_vcode);
            return;
        }

        // The progress indicator is shown before the call. The password is sent as its MD5 hash,
        // and this fragment receives the response.
        showProgress(null, null);
        new UserApi().ral(inputView.getPhone(), EncryptUtil.md5(inputView.getPassword()), vcode, this);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(ResUtil.getString(R.string.forget_password), R.drawable.back, 0, 0, 0);
    }

    /**
     * Each tick decrements count first. With max_count 60, ticks show 59 down to 1, a second
     * apart, with the button grey and not clickable. The tick that brings count to 0 restores the
     * original label, the yellow background and clickability, and stops re-posting.
     */
    public void run() {
        count--;
        if (count > 0) {
            TextView t = ViewUtil.setTextView(parent, R.id.request_vcode, ResUtil.getString(R.string.request_vcode_after, count));
            t.setTextColor(ResUtil.getColor(R.color.white));
            t.setBackgroundColor(ResUtil.getColor(R.color.font_darkgray));
            t.setEnabled(false);
            t.setClickable(false);
            parent.postDelayed(this, 1000);
        } else {
            TextView t = ViewUtil.setTextView(parent, R.id.request_vcode, R.string.request_vcode);
            t.setTextColor(ResUtil.getColor(R.color.white));
            t.setBackgroundColor(ResUtil.getColor(R.color.yellow_background));
            t.setEnabled(true);
            t.setClickable(true);
            count = max_count;
        }
    }

    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
        super.onRequestSucceed(request, data);
        ToastUtil.toast(this, R.string.reset_succeed);
        UserUtil.login(inputView.getPhone());
        // Expects the response data to be a JSON object with a boolean "isComplete". The login
        // above is already recorded by the time this field is read.
        boolean isComplete = data.data.getAsJsonObject().get("isComplete").getAsBoolean();
        UserUtil.setComplete(isComplete);
        // An empty Intent goes back with RESULT_OK, so the caller gets no extras from this screen.
        Intent args = new Intent();
        finish(Activity.RESULT_OK, args);
    }

    public void onDestroyView() {
        // Pending requests sent through the api field, such as the code request, are cancelled
        // when the view is torn down.
        if (api != null) {
            api.cancelAll();
        }
        super.onDestroyView();
    }
}
