/*
 * Shows the app version on an about screen with a back toolbar, and reveals the analytics channel
 * after repeated taps on the version text. Taps count up in clickCount; once the limit is reached,
 * the channel is written into the vendor view and the count restarts. A task on the shared
 * scheduled pool clears that text five seconds later, on the UI thread.
 */
package com.ellania.toy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellania.toy.R;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ThreadPoolUtil;
import com.ellania.toy.utils.ViewUtil;
import com.umeng.analytics.AnalyticsConfig;

import java.util.concurrent.TimeUnit;

/**
 * Description: 关于我们的fragment..
 */
public class AboutUs extends BaseFragment {

    /**
     * The check runs before the increment, so starting from 0, taps one to seven only raise
     * clickCount to 7; the eighth tap shows the channel and resets it to 0.
     */
    private static final int CLICK_COUNT = 7;
    /**
     * Kept so that showVendor and its delayed task can update views in the inflated layout.
     */
    private View parent;
    private int clickCount = 0;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.aboutus, container, false);
        ViewUtil.setTextView(parent, R.id.tv_version, SystemUtil.getVersionName());
        // The fragment itself is the listener, so taps on the version reach onClick below.
        ViewUtil.setChildOnClickListener(parent, R.id.tv_version, this);
        return parent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_version:
                // 连续点击版本号后显示渠道
                if (clickCount == CLICK_COUNT) {
                    clickCount = 0;
                    showVendor();
                } else {
                    clickCount++;
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void showVendor() {
        ViewUtil.setTextView(parent, R.id.vendor, "Vendor : " + AnalyticsConfig.getChannel(getActivity()));
        // 5秒后隐藏渠道信息
        ThreadPoolUtil.getInstance().Scheduled().schedule(new Runnable() {
            @Override
            public void run() {
                // This runs on a pool thread five seconds later, when the fragment may already be
                // detached; a null activity skips the update, and otherwise the view change is
                // posted to the UI thread.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Replaces the channel text with one ideographic space (U+3000).
                            ViewUtil.setTextView(parent, R.id.vendor, "\u3000");
                        }
                    });
                }
            }
        }, 5, TimeUnit.SECONDS);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(ResUtil.getString(R.string.about_us), R.drawable.back, 0, 0, 0);
    }
}
