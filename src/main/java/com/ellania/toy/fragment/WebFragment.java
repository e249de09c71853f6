/*
 * initView inflates the page through setContentView, reads title and url from the arguments, and
 * loads the url into a WebView with JavaScript on, whose link taps go to HandleLandPageUtils
 * first. The title is kept in a field because the toolbar is set only later, in onActivityCreated.
 */
package com.ellania.toy.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellania.toy.R;
import com.ellania.toy.utils.HandleLandPageUtils;

/**
 * A web page under the toolbar: loads the "url" argument, titled by "title". toysuperman:// links
 * open the app's own screens (HandleLandPageUtils.handleWebForward).
 */
public class WebFragment extends BaseFragment {
    protected View parent;
    protected String title;
    protected WebView webView;

    /** The page layout; it holds the toolbar and the WebView "webView". */
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView looks up R.id.webView in whatever this returns, so a subclass that overrides it
        // must keep a view with that id.
        return inflater.inflate(R.layout.web, container, false);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = setContentView(inflater, container, savedInstanceState);
        String url = null;
        if (getArguments() != null) {
            title = getArguments().getString("title", "");
            url = getArguments().getString("url");
        }
        // Missing arguments or a null title give the toolbar an empty title instead of null.
        if (title == null) {
            title = "";
        }
        webView = (WebView) parent.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // true means HandleLandPageUtils took the link and the WebView stays on its page;
                // false lets the WebView load the link itself.
                return HandleLandPageUtils.handleWebForward(getActivity(), Uri.parse(url));
            }
        });
        // Without a url the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(title, R.mipmap.back, 0, 0, 0);
    }
}
