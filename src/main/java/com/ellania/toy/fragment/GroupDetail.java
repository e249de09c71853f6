/*
 * Group-buy detail screen: a web page for the given order and group, plus share, contact and
 * open-group actions. initView reads orderId, groupId and the button flag from the arguments, then
 * starts the share-info request and loads the page; both depend on those ids being read first. The
 * share request fills helper, which the share button needs, so sharing does nothing until that
 * request succeeds. The submit button and request code 1900 both lead to GroupOrderPay with the
 * groupId.
 */
package com.ellania.toy.fragment;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.ellania.toy.R;
import com.ellania.toy.customview.InsideWebView;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.OpenChatHelper;
import com.ellania.toy.helper.ShareHelper;
import com.ellania.toy.netapi.GroupApi;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.HandleLandPageUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ServerUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;

//邀请好友拼团
public class GroupDetail extends BaseFragment {

    private String mOrderId;
    private InsideWebView mWebView;
    private View parent;
    private ImageView mengban;
    private String mGroupId;
    /**
     * Controls whether the submit button shows; without arguments it keeps its false default.
     */
    private boolean showButton;
    private TextView submit;
    /**
     * Null until the share-info request succeeds; the right02 click checks it before sharing.
     */
    private ShareHelper helper;


    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.group_detail, container, false);
        mengban = (ImageView) parent.findViewById(R.id.mengban);
        mengban.setVisibility(View.GONE);
        mWebView = (InsideWebView) parent.findViewById(R.id.webView);

        ViewUtil.setChildOnClickListener(parent, new int[]{
                R.id.submit}, this);

        // Missing keys give empty ids and a visible button; a null Bundle leaves both ids null and
        // the button hidden.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mOrderId = arguments.getString("orderId", "");
            mGroupId = arguments.getString("groupId", "");
            showButton = arguments.getBoolean("showOpengRroupBtn", true);
        }

        submit = (TextView) parent.findViewById(R.id.submit);
        if (showButton) {
            submit.setVisibility(View.VISIBLE);
        } else {
            submit.setVisibility(View.GONE);
        }
        // Both calls use mOrderId and mGroupId, so they must follow the argument reading above.
        getShareData();
        initWebView();
        return parent;
    }

    //获取分享的信息
    private void getShareData() {
        // Each field is read with getAsString, so the response must hold shareUrl, shareImage,
        // shareContent and shareName; the single image goes into a one-element list for
        // ShareHelper. The error and failure overrides only defer to the default handling, so
        // helper stays null and sharing stays unavailable.
        GroupApi groupApi = new GroupApi();
        groupApi.shareInfo(mGroupId, mOrderId, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                JsonObject shareData = data.data.getAsJsonObject();
                String shareUrl = shareData.get("shareUrl").getAsString();
                String shareImage = shareData.get("shareImage").getAsString();
                String shareContent = shareData.get("shareContent").getAsString();
                String shareTitle = shareData.get("shareName").getAsString();
                ArrayList<String> images = new ArrayList<>();
                images.add(shareImage);
                helper = new ShareHelper(getActivity(), false, shareContent, shareTitle, shareUrl, images);
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
            }
        });
    }

    /**
     * Configures the WebView before loading: JavaScript is on, scripts may open windows, and the
     * default cache is used. Page errors show a no-network toast and stop the loading animation,
     * any SSL error cancels the load, and link clicks go to handleWebForward.
     */
    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically( true );
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ToastUtil.toastError(mContext, R.string.no_network);
                hiddenLoadingAnimation();
            }

            @Override public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                                     SslError error) {
                // cancel() refuses the certificate, so the page does not load over that
                // connection.
                handler.cancel();
            }

            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Uri decodes each query value itself. A true result from handleWebForward keeps
                // the WebView from loading it.
                return HandleLandPageUtils.handleWebForward(getActivity(),
                        Uri.parse(url));
            }
        });
        // orderId and groupId are appended with & after the common URL parameters, as stored and
        // without encoding. Example: groupId 12 and orderId 34 end the URL in
        // &orderId=34&groupId=12.
        String url = ServerUtil.getWebAddress() + "/group/detail/page" + ParamBuild.getCommonUrlParam() + "&orderId=" + mOrderId + "&groupId=" + mGroupId;
        L.e(url);
        // The token header is sent with the initial page request.
        mWebView.loadUrl(url, ParamBuild.getTokenHeader());
    }

    @Override
    public void onClick(View v) {
        // Quick repeat taps are ignored before any case runs.
        if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.left:
                    Analytics.onEvent(mContext, "group_dtl_return");
                    finish();
                    break;
                case R.id.right01:
                    OpenChatHelper.contactUs(this);
                    break;
                case R.id.right02:
                    //分享
                    if (helper != null) {
                        helper.invite2GroupBuy(v);
                    }
                    break;
                case R.id.submit:
                    // Without a connection the tap ends after a toast, before analytics or
                    // navigation.
                    if (!SystemUtil.isNetworkAvailable()) {
                        ToastUtil.toast(this, ResUtil.getString(R.string.no_network));
                        return;
                    }
                    Analytics.onEvent(mContext, "group_dtl_click_my_group");
                    // Logged-in users go to GroupOrderPay with the groupId; everyone else is sent
                    // to Login.
                    if (UserUtil.getLoginStatus()) {
                        Bundle mBundle = new Bundle();
                        mBundle.putString("groupId", mGroupId);
                        startActivity(ReusingActivityHelper.builder(this)
                                .setFragment(GroupOrderPay.class, mBundle)
                                .build());
                    } else {
                        startActivity(ReusingActivityHelper.builder(this)
                                .setFragment(Login.class, null)
                                .build());
                    }
                    break;
                default:
                    super.onClick(v);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1900 opens GroupOrderPay with the groupId whatever resultCode is; other
        // codes go to the superclass.
        switch (requestCode) {
            case 1900:
                Bundle mBundle = new Bundle();
                mBundle.putString("groupId", mGroupId);
                startActivity(ReusingActivityHelper.builder(this)
                        .setFragment(GroupOrderPay.class, mBundle)
                        .build());
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the group_detail title with the back, contact and share drawables.
        setToolbar(ResUtil.getString(R.string.group_detail), R.drawable.back, R.drawable.contact, R.drawable.share, 0);
    }

    @Override public void onDestroy() {

        super.onDestroy();
    }
}
