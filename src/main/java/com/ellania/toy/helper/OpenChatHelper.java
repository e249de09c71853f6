/*
 * contactUs opens the chat at once when both permissions are held, or else asks for both and
 * returns. The asking fragment then hands the answer to handleRequestPermissionsResult, which
 * opens the chat. Both paths end in openChat, which records analytics events and starts the chat
 * screen whether or not ChatHelper has a conversation yet.
 */
package com.ellania.toy.helper;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.ellania.toy.fragment.Chat;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;

/**
 * Opens the customer-service chat from a screen. On Android 6 and later the chat first asks for
 * storage and phone-state access (request code 2, which the screens hand back through
 * handleRequestPermissionsResult); the chat opens when the answer comes, whatever it is.
 */
public class OpenChatHelper {

    private static final int REQUEST_CODE = 2;

    public static void contactUs(Fragment fragment) {
        // One missing permission is enough to ask for both again.
        if (Build.VERSION.SDK_INT >= 23
                && (fragment.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || fragment.getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE);
            return;
        }
        openChat(fragment);
    }

    public static void handleRequestPermissionsResult(Fragment fragment, String[] permissions, int[] grantResults) {
        // Neither the permissions nor the grants are looked at, and neither is the request code,
        // so callers pass only code 2's results here; the chat opens only while the fragment is
        // still attached, since openChat needs its activity.
        if (fragment.getActivity() != null) {
            openChat(fragment);
        }
    }

    private static void openChat(Fragment fragment) {
        Analytics.onEvent(fragment.getActivity(), "custom_service_enter");
        // A null conversation means ChatHelper.initSession has not yet succeeded; the failure is
        // logged, but the chat still opens.
        if (ChatHelper.conversation == null) {
            Analytics.onEvent(fragment.getActivity(), "click_customer_service_fail");
        }
        fragment.startActivity(ReusingActivityHelper.builder(fragment).setFragment(Chat.class, null).build());
    }
}
