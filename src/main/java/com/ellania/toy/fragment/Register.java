/*
 * Collects a phone number and password for sign-up, then passes to a verification-code screen and,
 * after that, possibly a profile screen. Clicks are routed through onClick. submit checks the
 * phone, the password and the agreement toggle in that order and stops with a toast at the first
 * failure. On success it launches VCode with the phone and password and waits for request 1904. An
 * OK result leads to checkProfile, which either finishes at once or opens Profile under request
 * 1915 and passes that screen's result back through finish.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.customview.InputView;
import com.ellania.toy.helper.PasswordHelper;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.NavHelper;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

public class Register extends BaseFragment implements ReusingActivity.onBackPressedCallback {

    private View parent;
    /**
     * Starts true, so the agreement counts as accepted until the user taps the toggle; agree()
     * flips it and swaps the toggle image to match.
     */
    private boolean agree = true;
    private InputView inputView;

    public Register() {
    }

    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.register, container, false);
        // One listener, this fragment, handles all three views, and onClick tells them apart by
        // id.
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.register, R.id.agree, R.id.agreement}, this);
        inputView = (InputView) parent.findViewById(R.id.input_view);
        TextView mAgreeView = (TextView) parent.findViewById(R.id.agreement);
        // setFlags replaces the paint's existing flags, so the agreement link is drawn underlined
        // and anti-aliased.
        mAgreeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        return parent;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register:
                ViewUtil.hideKeyboard(v);
                Analytics.onEvent(getActivity(), "reg_click_register");
                submit();
                break;
            case R.id.agreement:
                ViewUtil.hideKeyboard(v);
                Analytics.onEvent(getActivity(), "reg_click_user_protocol");
                NavHelper.openWeb(getActivity(), ResUtil.getString(R.string.agreement_text_connect), "https://www.shop.example/agreement.html");
                break;
            case R.id.left:
                ViewUtil.hideKeyboard(v);
                // The toolbar's back button goes through the same confirmation dialog as the
                // system back key.
                this.onBackPressed();
                break;
            case R.id.agree:
                ViewUtil.hideKeyboard(v);
                agree();
                break;
            default:
                super.onClick(v);
        }
    }

    private void submit() {
        if (inputView.phoneIsEmpty()) {
            ToastUtil.toastError(this, R.string.empty_phone);
            return;
        } else if (!inputView.phoneIsMobile()) {
            ToastUtil.toastError(this, R.string.phone_error);
            return;
        } else if (!TextUtils.isEmpty(PasswordHelper.checkPassword(inputView.getPassword()))) {
            ToastUtil.toastError(this, PasswordHelper.checkPassword(inputView.getPassword()));
            return;
        } else if (!agree) {
            ToastUtil.toastError(this, R.string.agree_privacy);
            return;
        }
        // VCode receives the phone and password under the keys "phone" and "password". Request
        // code 1904 is matched in onActivityResult.
        Bundle args = new Bundle();
        args.putString("phone", inputView.getPhone());
        args.putString("password", inputView.getPassword());
        startActivityForResult(ReusingActivityHelper.builder(this).setFragment(VCode.class, args).build(), 1904);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1904:
                // Only an OK result from the code screen moves on; any other result leaves the
                // user on this form to edit and resubmit.
                if (resultCode == Activity.RESULT_OK) checkProfile(false);
                break;
            case 1915:
                // The profile screen's result code and data are forwarded unchanged to whoever
                // opened this fragment.
                finish(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * isLogin only chooses the "editProfile" value passed to Profile: 1900 when true, 1902 when
     * false, and this fragment always passes false. When UserUtil reports the profile complete, no
     * profile screen opens and the fragment finishes with RESULT_OK.
     */
    private void checkProfile(boolean isLogin) {
        if (!UserUtil.isComplete()) {
            Bundle bundle = new Bundle();
            if (isLogin) bundle.putInt("editProfile", 1900);
            else bundle.putInt("editProfile", 1902);
            startActivityForResult(ReusingActivityHelper.builder(this).setFragment(Profile.class, bundle).build(), 1915);
        } else {
            finish(Activity.RESULT_OK);
        }
    }

    private void agree() {
        ImageView agree_button = (ImageView) parent.findViewById(R.id.agree);
        agree = !agree;
        // Example: starting from true, the first tap sets agree to false and shows waitagree; a
        // second tap restores true and the agree image.
        agree_button.setImageResource(agree ? R.mipmap.agree : R.mipmap.waitagree);
        L.i("agree ", agree);
    }

    /**
     * Returns true after only showing a dialog, so the screen closes only when the user confirms.
     * Cancelling keeps the form and what was typed.
     */
    public boolean onBackPressed() {
        Analytics.onEvent(getActivity(), "reg_return");
        DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
            @Override
            public void onPositive(DialogInterface dialog) {
                super.onPositive(dialog);
                Register.this.finish();
            }
        };
        DialogUtils.showConfirm(getActivity(), ResUtil.getString(R.string.close), ResUtil.getString(R.string.register_close_sure), callback);
        return true;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks for the keyboard whenever the host window gains focus, so the fields are ready for
        // typing. This sets the mode on the whole host activity's window, not just on this
        // fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        setToolbar(ResUtil.getString(R.string.register), R.drawable.back, 0, 0, 0);
    }
}
