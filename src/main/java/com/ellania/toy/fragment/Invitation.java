/*
 * Shows the invitation screen: a server page in a WebView plus invitation data fetched through
 * UserApi, and turns toysuperman: links clicked in that page into shares by SMS contacts, QQ,
 * Qzone, Weibo, WeChat chat or Moments, or into a QR code popup. initView first registers the
 * share SDKs and starts a background download of the WeChat thumbnail icon into external storage.
 * It then starts the invitation request and the page load, which run concurrently. The request
 * fills invitationInfo, which the share builders, the SMS screen and the QR popup all read, so
 * those actions throw into the link handler's catch until it returns. Two flags, one for each
 * async source, gate checkHidden so the loading animation goes away only after both have finished.
 */
package com.ellania.toy.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.zxing.WriterException;
import com.ellania.toy.R;
import com.ellania.toy.application.App;
import com.ellania.toy.customview.InsideWebView;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.AccessTokenKeeper;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.QRCodeHelper;
import com.ellania.toy.model.InvitationInfo;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.BitmapUtils;
import com.ellania.toy.utils.PackageUtil;
import com.ellania.toy.utils.Pref;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.consts.Consts;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.ViewUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class Invitation extends BaseFragment {

    /**
     * Root inflated in initView; the request callbacks, showLoadFailed and the QR popup anchor all
     * find their views through it.
     */
    private View parent;
    private Context mContext;
    /**
     * Created anew by initQRCode on each successful invitation response, and null until the first
     * one.
     */
    private PopupWindow popupWindow;
    private View shareLayout;
    private UserApi userApi;
    /**
     * Parsed from the invitation response and null until then; supplies the share URL, titles and
     * the text for each platform.
     */
    private InvitationInfo invitationInfo;
    /**
     * WeChat, QQ and Weibo clients, assigned once per view creation in configPlatforms.
     */
    private IWXAPI api;
    private Tencent mTencent;
    private IWeiboShareAPI mWeiboShareAPI;

    private InsideWebView mWebView;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // mContext is the host activity and is used to create the SDK clients, show toasts and
        // start the contact screen, so it must be set before configPlatforms runs.
        mContext = getActivity();
        parent = inflater.inflate(R.layout.invitation, container, false);
        mWebView = (InsideWebView) parent.findViewById(R.id.webView);
        configPlatforms();
        //下载微信图标
        new Thread() {
            @Override
            public void run() {
                try {
                    // The address comes from preferences under shareWeixinUrl and falls back to a
                    // fixed CDN address when that key is unset.
                    URL url = new URL(Pref.get().getString("shareWeixinUrl", "https://cdn.example/sh/icon.png"));
                    URLConnection con = url.openConnection();
                    // Only the connect phase is limited, to 5000 ms; no read timeout is set here.
                    con.setConnectTimeout(5 * 1000);
                    InputStream is = con.getInputStream();
                    byte[] bs = new byte[2048];
                    File path = new File(Invitation.this.path);
                    // Creates the directory chain on first use; the mkdirs result is not checked,
                    // so a failure surfaces later as an exception from the stream and is caught.
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    File file = new File(Invitation.this.path, name);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // FileOutputStream truncates an existing file, so each run replaces the icon
                    // with the new bytes, copied 2048 at a time until read returns -1.
                    OutputStream os = new FileOutputStream(file.getPath());
                    int len;
                    while ((len = is.read(bs)) != -1) {
                        os.write(bs, 0, len);
                    }
                    os.close();
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // The request and the page load run concurrently and their callbacks can arrive in either
        // order, which is why checkHidden waits for both flags.
        getCode();
        initWebView();
        return parent;
    }

    /**
     * Also called by the retry tap in showLoadFailed. One UserApi is reused across retries, so
     * onDestroyView can cancel everything issued through it.
     */
    private void getCode() {

        showLoadingAnimation();
        if (userApi == null) {
            userApi = new UserApi();
        }
        userApi.invitation(new ToyNetResponseListener() {

            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {

                super.onRequestSucceed(request, data);

                // The flag is set on every outcome, including failure and error, so it means the
                // invitation request has returned, not that it succeeded. checkHidden needs it
                // together with webFinish before it hides the loading animation, so it is set
                // before initInvitation runs checkHidden.
                invitationInfo = GsonHelper.fromJson(data.data, InvitationInfo.class);
                // Hides the failure placeholder in case this success follows a retry after
                // showLoadFailed showed it.
                ViewUtil.goneView(parent.findViewById(R.id.empty), false);
                returnDataSucceed = true;
                // Builds the QR popup from the new data, then tries to hide the loading animation.
                initInvitation();
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {

                super.onRequestFailed(request, data);
                // The failure and error paths set the flag as well and leave invitationInfo as it
                // was.
                showLoadFailed();
                returnDataSucceed = true;
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {

                super.onError(request, error);
                showLoadFailed();
                returnDataSucceed = true;
            }
        });
    }

    private void initInvitation() {

        initQRCode();
        checkHidden();
    }

    /**
     * Builds a full-screen popup holding a QR code for invitationInfo.shareUrl; only the /shareqr
     * page link shows it.
     */
    private void initQRCode() {

        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_qrcode, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Tapping share_layout inside the popup dismisses it.
        popupView.findViewById(R.id.share_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        ImageView qrCodeImageView = (ImageView) popupView.findViewById(R.id.qrcode_view);
        DisplayMetrics displayMetrics = App.get().getResources().getDisplayMetrics();
        int w = displayMetrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) qrCodeImageView.getLayoutParams();
        if (lp != null) {
            // The image view and the QR bitmap both take half the screen width. A 1080 px screen
            // gives 540 by 540, and a 1081 px screen also gives 540 because of integer division.
            lp.width = w / 2;
            lp.height = w / 2;
            qrCodeImageView.setLayoutParams(lp);
        }

        // If encoding fails, the exception is logged and a null bitmap is set, which leaves the
        // image view empty.
        Bitmap qrCode = null;
        try {
            Log.e("invitationInfo.shareUrl","" + invitationInfo.shareUrl);
            qrCode = QRCodeHelper.createQRCode(invitationInfo.shareUrl, w / 2);
        } catch (WriterException e1) {
            L.e(e1);
        }
        qrCodeImageView.setImageBitmap(qrCode);

    }

    /**
     * Creates the three share clients and registers the app with the WeChat and Weibo clients;
     * this must happen before any share link is handled.
     */
    private void configPlatforms() {
        //分享微信
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(mContext, "YOUR_WEIXIN_APP_ID");
        api.registerApp("YOUR_WEIXIN_APP_ID");
        //分享QQ
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext());
        // 创建微博 SDK 接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
        // 注册第三方应用到微博客户端中
        mWeiboShareAPI.registerApp();
    }

    /**
     * Builds the QQ or Qzone share bundle from invitationInfo. Qzone takes its image as a list of
     * URLs under its own key, while QQ takes a single URL string; both point at the same logo.
     */
    private Bundle getQQMsg(boolean isQzone) {

        Bundle bundle = new Bundle();

        bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, invitationInfo.shareUrl);
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE, invitationInfo.shareTitle);

        if (isQzone) {
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add("https://cdn.example/logo256.jpg");
            bundle.putStringArrayList(QzoneShare.SHARE_TO_QZONE_IMAGE_URL, imageUrls);
        } else {
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "https://cdn.example/logo256.jpg");
        }

        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, invitationInfo.shareContent);

        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, "玩具超人");

        return bundle;
    }
    /**
     * Appends the current millisecond time to type, so "webpage" at time 12345 gives
     * "webpage12345"; a null type gives only the digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    /**
     * With isWx true it builds the chat message titled shareTitle; with false it builds the
     * Moments message titled fmshareContent. Both link to shareUrl and use shareContent as the
     * description.
     */
    private WXMediaMessage getWXMsg(boolean isWx) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = invitationInfo.shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if (isWx) {
            msg.title = invitationInfo.shareTitle;
        } else {
            msg.title = invitationInfo.fmshareContent;
        }
        msg.description = invitationInfo.shareContent;

        // The thumbnail stays unset when the download has not yet produced a file that decodes.
        Bitmap weixinShareIcon = getWeixinShareIcon();
        if (weixinShareIcon != null) {
            msg.thumbData = BitmapUtils.bmpToByteArray(weixinShareIcon, true);
        }
        return msg;
    }

    /**
     * Directory and file name shared by the download thread in initView and by getWeixinShareIcon;
     * the path is fixed when the fragment object is constructed.
     */
    String path = Environment.getExternalStorageDirectory() + "/toyapp/weixintubiao";
    String name = "weixintubiao";

    /**
     * Decodes the downloaded icon and scales it to exactly 400 by 400, ignoring aspect ratio. The
     * full-size bitmap is recycled because only the scaled copy is returned.
     */
    private Bitmap getWeixinShareIcon() {
        File file = new File(path, name);
        Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
        // 图标尚未下载成功时没有缩略图
        if (bmp == null) {
            return null;
        }
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 400, 400, true);
        bmp.recycle();
        return thumbBmp;
    }

    /**
     * Scales the same way as getWeixinShareIcon but reads a bundled resource, so it never depends
     * on the download.
     */
    private Bitmap getWeiboShareIcon() {

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.weibo_share_icon);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 400, 400, true);
        bmp.recycle();
        return thumbBmp;
    }

    /**
     * Swaps the placeholder image to the no-network icon and makes it a retry button that calls
     * getCode. It then hides the loading animation and the share layout and shows the placeholder.
     */
    private void showLoadFailed() {

        View empty = parent.findViewById(R.id.empty);
        ImageView emptyImage = (ImageView) empty.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.mipmap.without_wifi);
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showLoadingAnimation();
                getCode();
            }
        });
        hiddenLoadingAnimation();
        ViewUtil.goneView(shareLayout, false);
        ViewUtil.showView(empty, false);
    }

    /**
     * Set once the invitation request has returned, whatever the outcome.
     */
    private boolean returnDataSucceed;
    /**
     * Set once the page has finished loading or has reported an error.
     */
    private boolean webFinish;

    /**
     * Enables JavaScript and JS-opened windows, installs the client that traps toysuperman: links,
     * then loads the invitation page.
     */
    private void initWebView() {
        //声明WebSettings子类
        WebSettings webSettings = mWebView.getSettings();
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  //支持通过JS打开新窗口
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                // Both this and onReceivedError set the flag, so a page that fails to load still
                // lets the loading animation be hidden.
                webFinish = true;

                checkHidden();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // 证书无效时不加载页面
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Shows a no-network toast before marking the page as done.
                ToastUtil.toastError(mContext, R.string.no_network);
                webFinish = true;

                checkHidden();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links with the toysuperman scheme are commands from the page and return true so
                // the WebView does not try to load them; any other URL returns false and loads
                // normally. Any exception, such as a null scheme, or invitationInfo or popupWindow
                // still being null before the request returns, is swallowed and also returns
                // false.
                try {
                    // Uri decodes the path itself, so percent-encoded paths still match the case
                    // labels.
                    Uri uri = Uri.parse(url);
                    if (uri.getScheme().equals("toysuperman")) {

                        // A path that matches no case still reaches the return true below, so
                        // unknown commands are consumed and never loaded.
                        switch (uri.getPath()) {
                            case "/sharemsg":
                                Analytics.onEvent(mContext, "invitation_click_share_icon", new StrPair("share_type", "msg"));
                                Bundle bundle = new Bundle();
                                // Passes smsshareContent under the key smsShareContant, together
                                // with from set to 4, to ContactFragment, which is hosted through
                                // ReusingActivityHelper.
                                bundle.putString("smsShareContant", invitationInfo.smsshareContent);
                                bundle.putInt("from", 4);
                                mContext.startActivity(ReusingActivityHelper.builder(mContext)
                                        .setFragment(ContactFragment.class, bundle)
                                        .build());
                                break;
                            case "/qzone":
                                Analytics.onEvent(mContext, "invitation_click_share_icon", new StrPair("share_type", "qzone"));
                                // When the app is missing, a toast is shown and true is returned,
                                // so the link is still consumed; the WeChat and QQ cases below
                                // follow the same pattern.
                                if (!PackageUtil.appInstalledOrNot("com.tencent.mobileqq")) {
                                    ToastUtil.toast(mContext, R.string.not_qq);
                                    return true;
                                }
                                // The listener shows a short toast on completion or on error and
                                // ignores cancel.
                                mTencent.shareToQzone(getActivity(), getQQMsg(true), new IUiListener() {
                                    @Override
                                    public void onComplete(Object o) {
                                        Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onError(UiError uiError) {
                                        Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                break;
                            case "/shareweibo":
                                Analytics.onEvent(mContext, "invitation_click_share_icon", new StrPair("share_type", "weibo"));
                                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                                TextObject textObject = new TextObject();
                                textObject.text = invitationInfo.wbshareContent;

                                ImageObject imageObject = new ImageObject();
                                // Weibo always uses the bundled icon, unlike WeChat, which uses
                                // the downloaded one.
                                imageObject.setImageObject(getWeiboShareIcon());
                                weiboMessage.imageObject = imageObject;
                                weiboMessage.textObject = textObject;

                                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                                //用transaction唯一标识一个请求
                                request.transaction = String.valueOf(System.currentTimeMillis());
                                request.multiMessage = weiboMessage;
                                AuthInfo authInfo = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", "sns.whalecloud.com", "");
                                // Sends with the stored token, or an empty string when none is
                                // stored. On completion the token parsed from the returned bundle
                                // replaces the stored one; exceptions and cancel are ignored.
                                Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mContext.getApplicationContext());
                                String token = "";
                                if (accessToken != null) {
                                    token = accessToken.getToken();
                                }
                                mWeiboShareAPI.sendRequest(getActivity(), request, authInfo, token, new WeiboAuthListener() {
                                    @Override
                                    public void onWeiboException(WeiboException exception) {
                                    }

                                    @Override
                                    public void onComplete(Bundle bundle) {
                                        Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                                        AccessTokenKeeper.writeAccessToken(mContext.getApplicationContext(), newToken);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                                break;
                            case "/sharewechat":
                                Analytics.onEvent(mContext, "invitation_click_share_icon", new StrPair("share_type", "weixin"));
                                if (!PackageUtil.appInstalledOrNot("com.tencent.mm")) {
                                    ToastUtil.toast(mContext, R.string.not_wechat);
                                    return true;
                                }
                                SendMessageToWX.Req req1 = new SendMessageToWX.Req();
                                req1.transaction = buildTransaction("webpage");
                                req1.message = getWXMsg(true);
                                // The session scene sends to a WeChat chat, using the message
                                // titled shareTitle.
                                req1.scene = SendMessageToWX.Req.WXSceneSession;
                                api.sendReq(req1);
                                break;
                            case "/sharemoments":
                                Analytics.onEvent(mContext, "invitation_click_share_icon", new StrPair("share_type", "weixinfriend"));
                                if (!PackageUtil.appInstalledOrNot("com.tencent.mm")) {
                                    ToastUtil.toast(mContext, R.string.not_wechat);
                                    return true;
                                }
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransaction("webpage");
                                req.message = getWXMsg(false);

                                // The timeline scene posts to Moments, using the message titled
                                // fmshareContent.
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                api.sendReq(req);
                                break;
                            case "/shareqr":
                                Analytics.onEvent(mContext, "invitation_click_share_icon", new StrPair("share_type", "qrcode"));
                                // Shows the QR popup centered over the root view; popupWindow
                                // exists only after a successful invitation response.
                                popupWindow.showAtLocation(parent, Gravity.CENTER_VERTICAL, 0, 0);
                                break;
                            case "/shareqq":
                                Analytics.onEvent(mContext, "invitation_click_share_icon", new StrPair("share_type", "QQ"));
                                if (!PackageUtil.appInstalledOrNot("com.tencent.mobileqq")) {
                                    ToastUtil.toast(mContext, R.string.not_qq);
                                    return true;
                                }
                                mTencent.shareToQQ(getActivity(), getQQMsg(false), new IUiListener() {
                                    @Override
                                    public void onComplete(Object o) {
                                        Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onError(UiError uiError) {
                                        Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                                break;
                        }

                        return true;
                    }
                } catch (Exception e) {
                }

                return false;
            }
        });
        // After the common parameters, the query tells the page whether WeChat and QQ are
        // installed, as 1 or 0; the token is sent in request headers rather than in the URL.
        String url = Consts.host + "/user/invitation/page" + ParamBuild.getCommonUrlParam()
                + "&wechatInstalled=" + (PackageUtil.appInstalledOrNot("com.tencent.mm") ? "1" : "0") + "&" + "&qqInstalled=" + (PackageUtil.appInstalledOrNot("com.tencent.mobileqq") ? "1" : "0");
        mWebView.loadUrl(url, ParamBuild.getTokenHeader());
    }

    /**
     * Hides the loading animation only when both the request and the page are done. Neither flag
     * is reset anywhere in this class, so once both are set, every later call hides it.
     */
    private void checkHidden() {

        if (returnDataSucceed && webFinish) {

            hiddenLoadingAnimation();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Puts the invitation title and the back icon in the toolbar.
        setToolbar(ResUtil.getString(R.string.invitation), R.drawable.back, 0, 0, 0);
    }

    @Override
    public void onDestroyView() {

        // Cancels any requests still held by userApi as the view is torn down, since their
        // callbacks look up views in parent.
        if (userApi != null) {
            userApi.cancelAll();
        }

        super.onDestroyView();
    }
}
