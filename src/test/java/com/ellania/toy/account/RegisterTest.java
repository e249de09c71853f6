/*
 * Registers a new phone number: phone and password are typed on Register, then on VCode the code
 * the server last issued for that phone is entered. Afterwards the app must be signed in with that
 * phone, the server's pwd must match a fixed string and the new user must be incomplete. Given
 * VCode's result, Register opens Profile and stays open without a result.
 */
package com.ellania.toy.account;

import android.app.Activity;

import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.fragment.Login;
import com.ellania.toy.fragment.Profile;
import com.ellania.toy.fragment.Register;
import com.ellania.toy.fragment.VCode;
import com.ellania.toy.utils.UserUtil;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Register with phone, SMS code and password, then on to Profile. */
public class RegisterTest extends JobTest {

    @Test
    public void registersWithTheStandInsSmsCodeAndLeadsOnToProfile() {
        // A number other than USER, so a new user record is created.
        final String phone = "13912345678";
        Login login = open(Login.class, null);
        login.getView().findViewById(R.id.register).performClick();
        Register register = follow(login.getActivity(), Register.class);
        type(register.getView(), R.id.w_input_phone, phone);
        type(register.getView(), R.id.w_input_password, "abc12345");
        register.getView().findViewById(R.id.register).performClick();

        final VCode vcode = follow(register.getActivity(), VCode.class);
        // The first code is asked for as the screen opens; the stand-in makes it.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // lastCode stays null until a code has been requested for this phone.
                return server.lastCode(phone) != null;
            }
        });
        type(vcode.getView(), R.id.vcode, server.lastCode(phone));
        vcode.getView().findViewById(R.id.submit).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vcode.getActivity().isFinishing();
            }
        });
        assertTrue(UserUtil.getLoginStatus());
        assertEquals(phone, UserUtil.getUserPhone());
        // The pwd kept on the server must equal this fixed string, not the typed text.
        assertEquals("d6b0ab7f1c8ab8f514db9a6d85de160a", server.user(phone).pwd);
        assertFalse(server.user(phone).complete);

        // A new profile is incomplete: Register leads on to Profile, opened as from register.
        returnResult(register.getActivity(), vcode.getActivity());
        Profile profile = follow(register.getActivity(), Profile.class);
        // The editProfile argument is compared as it stands.
        assertEquals(1902, profile.getArguments().getInt("editProfile"));
        // Register neither finishes nor sets a result; RESULT_CANCELED is the default result code.
        assertFalse(register.getActivity().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(register.getActivity()).getResultCode());
    }
}
