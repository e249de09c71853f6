/*
 * Thin static wrapper over the Umeng MobclickAgent SDK. init must run first: it starts the agent
 * with a build-specific app key and the channel read from AnalyticsConfig. The remaining methods
 * forward page, lifecycle and custom events straight to the agent.
 */
package com.ellania.toy.utils;

import android.content.Context;

import com.ellania.toy.model.StrPair;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 统计工具类
 */
public class Analytics {

    /**
     * 初始化
     *
     * @param ctx
     */
    public static void init(Context ctx) {

        // Release builds and all other builds start the agent with different app keys.
        if (SystemUtil.isRelease()) {
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(ctx, "YOUR_UMENG_APPKEY_RELEASE", AnalyticsConfig.getChannel(ctx)));     //统计
        } else {
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(ctx, "YOUR_UMENG_APPKEY_DEBUG", AnalyticsConfig.getChannel(ctx)));                           //调试版的id
        }

        // Only release builds turn off automatic activity duration tracking and debug mode; other
        // builds keep the SDK defaults.
        if (SystemUtil.isRelease()) {
            MobclickAgent.openActivityDurationTrack(false);
            MobclickAgent.setDebugMode(false);
        }
        // 捕获未处理的异常
        MobclickAgent.setCatchUncaughtExceptions(true);

    }

    /**
     * 基本的自定义打点方式
     *
     * @param pageName
     */
    public static void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    public static void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    public static void onPause(Context ctx) {
        MobclickAgent.onPause(ctx);
    }

    public static void onResume(Context ctx) {
        MobclickAgent.onResume(ctx);
    }

    /**
     * 自定义事件统计
     *
     * @param eventId
     */
    public static void onEvent(Context ctx, String eventId) {
        MobclickAgent.onEvent(ctx, eventId);
    }

    public static void onEvent(Context ctx, String eventId, StrPair... pairs) {
        // Each pair maps its left value to its right value; a repeated key keeps the last pair's
        // value, and passing no pairs sends an empty map.
        HashMap<String, String> map = new HashMap<String, String>();
        for (StrPair pair : pairs) {
            map.put(pair.getLeft(), pair.getRight());
        }
        MobclickAgent.onEvent(ctx, eventId, map);
    }

}
