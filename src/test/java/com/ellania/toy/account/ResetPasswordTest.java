/*
 * Resets USER's password from Login's forgot-password link: the phone and new password are typed,
 * a code is requested, and the server's last code is entered. The server's pwd must then equal a
 * fixed string and the app must be signed in. Given ResetPassword's result, Login finishes at once
 * with RESULT_OK.
 */
package com.ellania.toy.account;

import android.app.Activity;

import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.fragment.Login;
import com.ellania.toy.fragment.ResetPassword;
import com.ellania.toy.utils.UserUtil;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reset a forgotten password with an SMS code; the user is signed in with it. */
public class ResetPasswordTest extends JobTest {

    @Test
    public void aNewPasswordWithTheSmsCodeSignsIn() {
        final Login login = open(Login.class, null);
        login.getView().findViewById(R.id.forget_password).performClick();
        final ResetPassword reset = follow(login.getActivity(), ResetPassword.class);
        type(reset.getView(), R.id.w_input_phone, USER);
        type(reset.getView(), R.id.w_input_password, "newpass1");
        // Here the code is requested by a tap, unlike VCode, which asks for one as it opens.
        reset.getView().findViewById(R.id.request_vcode).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastCode(USER) != null;
            }
        });
        // The code is read back from the server, so the test needs no fixed code.
        type(reset.getView(), R.id.vcode, server.lastCode(USER));
        reset.getView().findViewById(R.id.reset).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reset.getActivity().isFinishing();
            }
        });
        // The fixed string for the new password differs from the one registration stores.
        assertEquals("fcccca750f896af3625966911a276bc8", server.user(USER).pwd);
        assertTrue(UserUtil.getLoginStatus());

        // The seeded profile is complete, so the sign-in screen closes for its caller at once.
        returnResult(login.getActivity(), reset.getActivity());
        // Login itself finishes with RESULT_OK because the seeded profile is complete.
        assertTrue(login.getActivity().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login.getActivity()).getResultCode());
    }
}
