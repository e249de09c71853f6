/*
 * Inflates the two fields into itself as a vertical LinearLayout and gives the hosting screen
 * their text, plus checks on the phone entry.
 */
package com.ellania.toy.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ellania.toy.R;
import com.ellania.toy.utils.InputCheckUtil;

/**
 * The phone and password fields of the register and reset-password screens.
 */
public class InputView extends LinearLayout {

    private final EditText phone;
    private final EditText password;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.w_input_view, this, true);
        phone = (EditText) findViewById(R.id.w_input_phone);
        password = (EditText) findViewById(R.id.w_input_password);
    }

    /**
     * Takes a string resource id, so each screen can show its own hint.
     */
    public void setPasswordHint(int resId) {
        password.setHint(resId);
    }

    public boolean phoneIsEmpty() {
        // Text made only of spaces counts as empty, because getPhone trims.
        return TextUtils.isEmpty(getPhone());
    }

    public boolean phoneIsMobile() {
        // The check runs on the trimmed text, so leading or trailing spaces do not fail it.
        return InputCheckUtil.isPhoneNumber(getPhone());
    }

    public String getPhone() {
        return phone.getText().toString().trim();
    }

    public String getPassword() {
        // Not trimmed: spaces in a password are kept as typed.
        return password.getText().toString();
    }
}
