/*
 * Checks the form, then sends the phone, the MD5 hash of the password, an empty SMS code and the
 * saved city code through UserApi.lor, with this fragment as the callback. A success stores the
 * completeness flag and the signed-in phone in UserUtil, and checkProfile then either opens
 * Profile or finishes with RESULT_OK. Register, ResetPassword and Profile are started for results
 * under their own request codes, and onActivityResult routes each back: Register and Profile hand
 * their result on, and a reset goes through checkProfile.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.customview.InputView;
import com.ellania.toy.helper.PasswordHelper;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.EncryptUtil;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.io.UnsupportedEncodingException;

/**
 * Sign-in with phone and password. An empty SMS code makes the lor request a password sign-in.
 * It leads to Register and ResetPassword; whichever signs the user in, the screen closes with
 * RESULT_OK, after Profile when the profile is not complete.
 */
public class Login extends BaseFragment {

    private View parent;
    private InputView inputView;

    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.login, container, false);
        // All three buttons report to onClick below.
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.login, R.id.register, R.id.forget_password}, this);
        inputView = (InputView) parent.findViewById(R.id.login_input);
        return parent;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                ViewUtil.hideKeyboard(v);
                submit();
                break;
            case R.id.register:
                // Request code 1903; a RESULT_OK from Register is handed straight on in
                // onActivityResult.
                startActivityForResult(ReusingActivityHelper.builder(this).setFragment(Register.class, null).build(), 1903);
                break;
            case R.id.forget_password:
                // Request code 1906; a RESULT_OK from ResetPassword leads to checkProfile.
                startActivityForResult(ReusingActivityHelper.builder(this).setFragment(ResetPassword.class, null).build(), 1906);
                break;
            default:
                super.onClick(v);
        }
    }

    private void submit() {
        // Checks run in this order and stop at the first failure, each with its own toast: empty
        // phone, a number that is not a mobile one, then PasswordHelper's rule, whose non-empty
        // result is the message shown.
        if (inputView.phoneIsEmpty()) {
            ToastUtil.toastError(this, R.string.empty_phone);
            return;
        } else if (!inputView.phoneIsMobile()) {
            ToastUtil.toastError(this, R.string.phone_error);
            return;
        } else if (!TextUtils.isEmpty(PasswordHelper.checkPassword(inputView.getPassword()))) {
            ToastUtil.toastError(this, PasswordHelper.checkPassword(inputView.getPassword()));
            return;
        }
        showProgress(null, null);
        // An unset city code is sent as "".
        String cityCode = getActivity().getSharedPreferences("City", Context.MODE_PRIVATE).getString("cityCode", "");
        try {
            // Only the MD5 hash of the password is sent; the server's answer comes back to this
            // fragment's onRequestSucceed.
            new UserApi().lor(inputView.getPhone(), EncryptUtil.md5(inputView.getPassword()), "", cityCode, this);
        } catch (UnsupportedEncodingException e) {
            // md5 failed, so no request was sent and the progress dialog has to be closed here.
            dismissProgressDialog();
            L.e("login", e.getMessage());
        }
    }

    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
        super.onRequestSucceed(request, data);
        // Stored before checkProfile, which decides from UserUtil.isComplete; the flag is read
        // from the "isComplete" field of the response's data object.
        UserUtil.setComplete(data.data.getAsJsonObject().get("isComplete").getAsBoolean());
        // The phone is read again from the form.
        UserUtil.login(inputView.getPhone());
        checkProfile();
    }

    private void checkProfile() {
        if (!UserUtil.isComplete()) {
            Bundle bundle = new Bundle();
            // Opens Profile under request code 1915 with "editProfile" set to 1900.
            bundle.putInt("editProfile", 1900);
            startActivityForResult(ReusingActivityHelper.builder(this).setFragment(Profile.class, bundle).build(), 1915);
        } else {
            finish(Activity.RESULT_OK);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1903:
            case 1915:
                // Only RESULT_OK closes this screen, passing on the code and the returned Intent;
                // a cancel leaves the sign-in form open.
                if (resultCode == Activity.RESULT_OK) finish(resultCode, data);
                break;
            case 1906:
                // A successful reset goes through the same completeness check as a sign-in.
                if (resultCode == Activity.RESULT_OK) checkProfile();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(ResUtil.getString(R.string.lb_login), R.drawable.back, 0, 0, 0);
    }
}
