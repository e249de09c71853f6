/*
 * Stores only the token string, under one key, and rebuilds an Oauth2AccessToken from it on read,
 * so no other field of the token is kept. Each write replaces the token kept before.
 */
package com.ellania.toy.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo sign-in token in its own preferences file, so a later share can pass it instead
 * of signing in again.
 */
public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "weibo_access_token";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    /** Returns null when no token has been kept. */
    public static Oauth2AccessToken readAccessToken(Context context) {
        // The key's absence, not an empty value, is what marks that no token is kept.
        String token = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_ACCESS_TOKEN, null);
        return token == null ? null : new Oauth2AccessToken(token);
    }

    /** A null token (a sign-in that returned none) keeps nothing. */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (token == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_ACCESS_TOKEN, token.getToken());
        // apply writes to disk in the background, but the new value is visible to reads at once.
        editor.apply();
    }
}
