/*
 * Opens web screens by packing a title, a URL and, for banners, share fields and an id into a
 * Bundle. That Bundle and a fragment class go to ReusingActivityHelper's builder, whose built
 * result is passed to Context.startActivity. Each method picks a different fragment class.
 */
package com.ellania.toy.utils;

import android.content.Context;
import android.os.Bundle;

import com.ellania.toy.fragment.BannerWebFragment;
import com.ellania.toy.fragment.NormalWebFragment;
import com.ellania.toy.fragment.PartyWebFragment;
import com.ellania.toy.reuse.ReusingActivityHelper;

public class NavHelper {
    /**
     * Opens NormalWebFragment with just the title and url keys.
     */
    public static void openWeb(Context context,String title,String url) {
        Bundle args4fragment = new Bundle();
        args4fragment.putString("title", title);
        args4fragment.putString("url", url);
        context.startActivity(
                ReusingActivityHelper.builder(context)
                        .setFragment(NormalWebFragment.class, args4fragment).build()
        );
    }

    /**
     * Puts the same two keys as openWeb, whose order does not matter in a Bundle, but routes them
     * to PartyWebFragment.
     */
    public static void openWebPartyPage(Context context,String title,String url) {
        Bundle args4fragment = new Bundle();
        args4fragment.putString("url", url);
        args4fragment.putString("title", title);
        context.startActivity(
                ReusingActivityHelper.builder(context)
                .setFragment(PartyWebFragment.class, args4fragment).build()
        );
    }

    public static void openWeb4Banner(Context context, String title, String url,
                                      String shareUrl, String shareTitle, String shareImage, String shareContent,
                                      long bannerId) {
        Bundle args4fragment = new Bundle();
        // The banner id is stored as a long under "id", so it must be read back with getLong.
        // Bundle.putString accepts null, so the share strings may be missing.
        args4fragment.putLong("id", bannerId);
        args4fragment.putString("title", title);
        args4fragment.putString("url", url);
        args4fragment.putString("shareUrl", shareUrl);
        args4fragment.putString("shareTitle", shareTitle);
        args4fragment.putString("shareImage", shareImage);
        args4fragment.putString("shareContent", shareContent);
        context.startActivity(
                ReusingActivityHelper.builder(context).setFragment(BannerWebFragment.class, args4fragment).build()
        );
    }
}
