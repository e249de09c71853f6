/*
 * Settings screen with four actions: clearing caches, opening the about page, logging out and
 * checking for an update. Clearing and logging out ask for confirmation in a dialog first. Cache
 * clearing and the update check show a progress dialog, which their completion paths dismiss. The
 * update check reports back through the OnVersionChecked methods, and back navigation comes
 * through the ReusingActivity back callback.
 */
package com.ellania.toy.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.ellania.toy.R;
import com.ellania.toy.application.App;
import com.ellania.toy.helper.CacheHelper;
import com.ellania.toy.helper.UpdateHelper;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

public class Settings extends BaseFragment implements UpdateHelper.OnVersionChecked, ReusingActivity.onBackPressedCallback {

    private View parent;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.settings, container, false);
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.cache_container, R.id.aboutus_container,
                R.id.logout, R.id.update_container}, this);
        // Cache size and logout visibility are computed when the view is built; showCacheSize runs
        // again after a clear.
        showCacheSize();
        showLogout();
        return parent;
    }

    private void showLogout() {
        // The logout row is visible only for a logged-in user.
        if (UserUtil.getLoginStatus()) {
            ViewUtil.showView(parent.findViewById(R.id.logout_layout), false);
        } else {
            ViewUtil.goneView(parent.findViewById(R.id.logout_layout), false);
        }
    }

    private void showCacheSize() {
        // Errors while measuring the cache are caught, so the screen still opens with the size
        // text left as the layout set it.
        try {
            ViewUtil.setTextView(parent, R.id.cache_size, CacheHelper.getAllCacheSize());
        } catch (Exception e) {
            L.e("get cache size error");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cache_container:
                Analytics.onEvent(getActivity(), "set_click_clear_cache");
                clearCache();
                break;
            case R.id.aboutus_container:
                Analytics.onEvent(getActivity(), "set_click_about_us");
                // Opens AboutUs, with no arguments, in a reusing activity built from this
                // fragment.
                startActivity(ReusingActivityHelper.builder(this).
                        setFragment(AboutUs.class, null).
                        build());
                break;
            case R.id.logout:
                logout();
                break;
            case R.id.left:
                onBackPressed();
                break;
            case R.id.update_container:
                // The progress dialog stays up until onNewVersion, onNoNewVersion or
                // onGetVersionFailed dismisses it.
                showProgress(null, R.string.check_update);
                Analytics.onEvent(getActivity(), "set_click_logout");
                UpdateHelper.checkUpdate(this, true);
                break;
        }
    }

    private void logout() {
        DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
            @Override
            public void onPositive(DialogInterface dialog) {
                super.onPositive(dialog);
                // The phone number is read before logout and written back after it, so the same
                // number is stored afterwards whatever logout does to it.
                String phone = UserUtil.getUserPhone();
                UserUtil.logout(App.get(), true);
                UserUtil.saveUserPhone(phone);
            }
        };
        DialogUtils.showConfirm(getActivity(), ResUtil.getString(R.string.logout), ResUtil.getString(R.string.logout_sure), callback);
    }

    private void clearCache() {
        DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
            @Override
            public void onPositive(DialogInterface dialog) {
                super.onPositive(dialog);
                Analytics.onEvent(getActivity(), "set_click_confirm_clear_cache");
                doClearCache();
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                Analytics.onEvent(getActivity(), "set_click_cancel_clear_cache");
                super.onNegative(dialog);
            }
        };
        DialogUtils.showConfirm(getActivity(), ResUtil.getString(R.string.clear_cache), ResUtil.getString(R.string.clear_cache_sure), callback);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any progress dialog is dismissed when the screen pauses.
        dismissProgressDialog();
    }

    private void doClearCache() {
        showProgress(null, R.string.clear_cache);
        // Glide's memory cache has to be cleared on the main thread, so it is cleared here; the
        // disk work in CacheHelper.clearCache runs in doInBackground.
        Glide.get(App.get()).clearMemory();
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                CacheHelper.clearCache();
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the main thread, so the dialog is closed, the size
                // recomputed and the toast shown there.
                super.onPostExecute(result);
                dismissProgressDialog();
                showCacheSize();
                ToastUtil.toast(Settings.this, R.string.clear_cache_finished);
            }
        };
        task.execute();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(ResUtil.getString(R.string.setting), R.drawable.back, 0, 0, 0);
    }

    @Override
    public void onNewVersion(UpdateHelper.Version vs, boolean isForce) {
        UpdateHelper.showNewVersion(getActivity(), vs, isForce);
        dismissProgressDialog();
    }

    @Override
    public void onNoNewVersion() {
        // With no new version, showNewVersion is still called, with a null version and no forced
        // update.
        UpdateHelper.showNewVersion(getActivity(), null, false);
        dismissProgressDialog();
    }

    @Override
    public void onGetVersionFailed() {
        // A failed check only closes the progress dialog.
        dismissProgressDialog();
    }

    @Override
    public boolean onBackPressed() {
        // Back logs an event, closes the screen and returns true to mark the press handled.
        Analytics.onEvent(getActivity(), "set_return");
        finish();
        return true;
    }
}
