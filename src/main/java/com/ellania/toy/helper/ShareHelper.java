/*
 * Shows a popup of share buttons and sends the current title, content, link and images to WeChat
 * chat or Moments, QQ or Qzone, Weibo, Alipay, or an SMS contact picker. The constructor creates
 * and registers every platform SDK client through configPlatforms, so all share paths need a
 * non-null activity. invite2Share or invite2GroupBuy builds the PopupWindow on first use and then
 * shows it. Each button listener reads the shared fields content, title, shareUrl, imageList and
 * isApp. These decide between the fixed download pages with a bundled icon and the caller's own
 * link with its first image, and paths that download an image run on a cached thread pool.
 */
package com.ellania.toy.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.IAPApi;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.ellania.toy.R;
import com.ellania.toy.fragment.ContactFragment;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.BitmapUtils;
import com.ellania.toy.utils.LogCat;
import com.ellania.toy.utils.PackageUtil;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ThreadPoolUtil;
import com.ellania.toy.utils.ToastUtil;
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
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ShareHelper {
    /**
     * Activity used to inflate the popup, create the SDK clients, show toasts and start the
     * contact screen; when it is null the constructor leaves every client and the inflater unset.
     */
    private Activity mContext;
    private LayoutInflater mLayoutInflater;
    /** 微信 */
    private IWXAPI wxAPI;
    /** QQ */
    private Tencent mTencent;
    /** 微博 */
    private IWeiboShareAPI mWeiboShareAPI;
    /**
     * 支付宝分享
     */
    private IAPApi zhifubaoAPI;
    /** 是否是APP里分享出去 **/
    private boolean isApp = true;
    /**
     * These four download pages are used only when isApp is true: one for WeChat chat, one for
     * Moments, one for QQ and one for Qzone; otherwise shareUrl is the link.
     */
    private static final String WEIXIN_PAGE = "https://www.playshop.example/down?t=weixin&p=toy";
    private static final String MOMENTS_PAGE = "https://www.playshop.example/down?t=moments&p=toy";
    private static final String QQ_PAGE = "https://www.playshop.example/down?t=qq&p=toy";
    private static final String QZONE_PAGE = "https://www.playshop.example/down?t=qzone&p=toy";
    /**
     * Built once by whichever of initInvite2Share or initInvite2GroupBuy runs first, and then
     * reused by later calls to either invite method, so one instance keeps one layout.
     */
    private PopupWindow popupWindow;
    /**
     * The one-argument constructor fills these from string resources; content is also the Moments
     * title, the Weibo text, the QQ summary and the SMS text.
     */
    private String content, title;
    private String shareUrl;
    /**
     * Only the first element is ever read, as an image URL, for Weibo and WeChat downloads, QQ and
     * Qzone images and the Alipay thumbnail.
     */
    private List<String> imageList;
    /**
     * When non-empty this replaces the whole SMS text rather than being appended to it; null
     * counts as empty through TextUtils.isEmpty.
     */
    public String contentSuffix = "";

    public String getContentSuffix() {
        return contentSuffix;
    }

    public void setContentSuffix(String contentSuffix) {
        this.contentSuffix = contentSuffix;
    }

    /**
     * Inflater, default texts and platform clients are set up only for a non-null activity;
     * shareUrl and imageList stay null here.
     */
    public ShareHelper(Activity context) {
        mContext = context;
        if (mContext != null) {
            mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            content = ResUtil.getString(R.string.invite_share_content);
            title = ResUtil.getString(R.string.invite_share_title);
            configPlatforms();
        }
    }

    // 比较通用
    public ShareHelper(Activity context,boolean isApp, String content, String title,String shareUrl, List<String> imageList){
        // Runs the one-argument constructor first so the SDK clients get registered, then
        // overwrites the default content and title with the given values, even when those values
        // are null.
        this(context);
        this.isApp = isApp;
        this.shareUrl = shareUrl;
        this.imageList = imageList;
        this.content = content;
        this.title = title;
    }


    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * 展示分享界面
     * @param v
     */
    public void invite2Share(View v) {
        // Builds the popup lazily, so a popup already built by initInvite2GroupBuy is shown here
        // unchanged.
        if (popupWindow == null) {
            initInvite2Share();
        }
        // With NO_GRAVITY and offsets 0,0 the window is placed at the top-left of the window that
        // v belongs to, and MATCH_PARENT makes it span the full width.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 拼团分享
     * @param v
     */
    public void invite2GroupBuy(View v) {
        if (popupWindow == null) {
            initInvite2GroupBuy();
        }
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
    }

    private void initInvite2Share() {
        View view_share = mLayoutInflater.inflate(R.layout.popupwindow_share, null);
        popupWindow = new PopupWindow(view_share,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A transparent background is set so that setOutsideTouchable actually lets a tap outside
        // the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Tapping the outer layout closes the popup.
        view_share.findViewById(R.id.share_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // The empty listener makes this inner panel clickable, so a tap on it is consumed there
        // instead of counting as a tap on the layout behind it.
        view_share.findViewById(R.id.share_layout_no_click).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ImageButton ib_share_weibo = (ImageButton) view_share.findViewById(R.id.ib_share_weibo);
        ImageButton ib_share_weixin = (ImageButton) view_share.findViewById(R.id.ib_share_weixin);
        ImageButton ib_share_weixincircle = (ImageButton) view_share.findViewById(R.id.ib_share_weixincircle);
        ImageButton ib_share_qq = (ImageButton) view_share.findViewById(R.id.ib_share_qq);
        ImageButton ib_share_qzone = (ImageButton) view_share.findViewById(R.id.ib_share_qzone);
        ImageButton ib_share_zhifubao = (ImageButton) view_share.findViewById(R.id.ib_share_zhifubao);
        ImageButton ib_share_sms = (ImageButton) view_share.findViewById(R.id.ib_share_sms);

        LinearLayout zhifubao_Layout = (LinearLayout)view_share.findViewById(R.id.zhifubao_share_layout);
        // 未安装支付宝或不支持分享时隐藏
        if(!(zhifubaoAPI.isZFBAppInstalled() && zhifubaoAPI.isZFBSupportAPI())){
            zhifubao_Layout.setVisibility(View.INVISIBLE);
        }

        ib_share_weibo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(v.getContext(), "share_channel", new StrPair("share_type", "weibo"));
                // In app mode Weibo gets the content, a fixed mention and the site address, plus
                // the bundled icon; otherwise sendImage2Sina downloads the caller's first image.
                if (isApp) {
                    String hereStr = "@PlayShop ";
                    String wb_url = "https://www.playshop.example/";
                    String b = content + hereStr + wb_url;
                    StringBuilder sb = new StringBuilder();
                    // The text is cut to fit 140 characters: a 200-character string keeps its
                    // first 139 characters and gains "…" to make 140, while a 139-character string
                    // is sent as is.
                    if (b.length() > 139) {
                        String str = b.substring(0, 139);
                        sb.append(str).append("…");
                    } else {
                        sb.append(b);
                    }
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    TextObject textObject = new TextObject();
                    textObject.text = sb.toString();
                    ImageObject imageObject = new ImageObject();
                    imageObject.setImageObject(getSharePicture());
                    weiboMessage.imageObject = imageObject;
                    weiboMessage.textObject = textObject;
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    // The current time in milliseconds serves as the transaction id that ties the
                    // request to its response.
                    request.transaction = String.valueOf(System
                            .currentTimeMillis());
                    request.multiMessage = weiboMessage;
                    AuthInfo authInfo = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY",
                            "sns.whalecloud.com", "");
                    // A previously saved token is reused; when none is stored the empty string is
                    // passed and the SDK is left to authorise.
                    Oauth2AccessToken accessToken = AccessTokenKeeper
                            .readAccessToken(mContext
                                    .getApplicationContext());
                    String token = "";
                    if (accessToken != null) {
                        token = accessToken.getToken();
                    }
                    mWeiboShareAPI.sendRequest(mContext, request, authInfo, token,
                            new WeiboAuthListener() {

                                @Override
                                public void onWeiboException(WeiboException arg0) {
                                }

                                @Override
                                public void onComplete(Bundle bundle) {
                                    // A successful authorisation saves the new token, so the next
                                    // share can pass it through readAccessToken.
                                    Oauth2AccessToken newToken = Oauth2AccessToken
                                            .parseAccessToken(bundle);
                                    AccessTokenKeeper.writeAccessToken(
                                            mContext.getApplicationContext(), newToken);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                } else {
                    sendImage2Sina();
                }
                // The window closes as soon as the request is dispatched, even when sendImage2Sina
                // is still downloading in the background.
                hiddenShareWindow();
            }
        });

        ib_share_weixin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat is detected by its package name; when it is missing the user gets a toast
                // and the popup closes without sending anything.
                if (!PackageUtil
                        .appInstalledOrNot("com.tencent.mm")) {
                    ToastUtil.toast(mContext, R.string.not_wechat);
                    hiddenShareWindow();
                } else {
                    Analytics.onEvent(v.getContext(), "share_channel", new StrPair("share_type", "weixin"));
                    if (isApp) {
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("webpage");
                        // true selects the chat variant: its title is the title field and the link
                        // is the chat download page in app mode.
                        req.message = getWXMsg(true);
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        wxAPI.sendReq(req);
                    } else {
                        sendImage2WX(true);
                    }
                    hiddenShareWindow();
                }
            }
        });

        ib_share_weixincircle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PackageUtil
                        .appInstalledOrNot("com.tencent.mm")) {
                    ToastUtil.toast(mContext, R.string.not_wechat);
                    hiddenShareWindow();
                } else {
                    Analytics.onEvent(v.getContext(), "share_channel", new StrPair("share_type", "weixinfriend"));
                    if (isApp) {
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("webpage");
                        // false selects the Moments variant, whose title is the content text.
                        req.message = getWXMsg(false);
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        wxAPI.sendReq(req);
                    } else {
                        sendImage2WX(false);
                    }
                    hiddenShareWindow();
                }
            }
        });

        ib_share_qq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PackageUtil
                        .appInstalledOrNot("com.tencent.mobileqq")) {
                    ToastUtil.toast(mContext, R.string.not_qq);
                    hiddenShareWindow();
                } else {
                    Analytics.onEvent(v.getContext(), "share_channel", new StrPair("share_type", "qq"));
                    // Unlike the other buttons, the popup stays open here until the QQ SDK reports
                    // success, failure or cancel through this listener.
                    mTencent.shareToQQ(mContext, getQQMsg(false), new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                            hiddenShareWindow();
                        }

                        @Override
                        public void onError(UiError uiError) {
                            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                            hiddenShareWindow();
                        }

                        @Override
                        public void onCancel() {
                            hiddenShareWindow();
                        }
                    });
                }
            }
        });
        ib_share_qzone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PackageUtil
                        .appInstalledOrNot("com.tencent.mobileqq")) {
                    ToastUtil.toast(mContext, R.string.not_qq);
                    hiddenShareWindow();
                } else {
                    Analytics.onEvent(v.getContext(), "share_channel", new StrPair("share_type", "qZone"));
                    // getQQMsg(true) puts the image under "imageUrl" as a list, which is the form
                    // passed to shareToQzone.
                    mTencent.shareToQzone(mContext, getQQMsg(true),new IUiListener() {

                        @Override
                        public void onError(UiError arg0) {
                            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                            hiddenShareWindow();
                        }

                        @Override
                        public void onComplete(Object arg0) {
                            Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                            hiddenShareWindow();
                        }

                        @Override
                        public void onCancel() {
                            hiddenShareWindow();
                        }
                    });
                }
            }
        });

        ib_share_zhifubao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 是否安装支付宝和是否支持分享
                if (zhifubaoAPI.isZFBAppInstalled() && zhifubaoAPI.isZFBSupportAPI()) {
                    Analytics.onEvent(v.getContext(), "share_channel", new StrPair("share_type", "zhifubao"));
                    APWebPageObject webPageObject = new APWebPageObject();
                    webPageObject.webpageUrl = shareUrl;
                    APMediaMessage webMessage = new APMediaMessage();
                    webMessage.title= title;
                    webMessage.description = content;
                    webMessage.mediaObject = webPageObject;
                    // Alipay always uses shareUrl and the first image in imageList, whatever isApp
                    // is, so both must be set for this path.
                    webMessage.thumbUrl = imageList.get(0);
                    SendMessageToZFB.Req webReq = new SendMessageToZFB.Req();
                    webReq.message = webMessage;
                    webReq.transaction = buildTransaction("webpage");
                    // Scene 0 is passed to the Alipay request as given.
                    webReq.scene = 0;
                    zhifubaoAPI.sendReq(webReq);
                    hiddenShareWindow();
                } else {
                    ToastUtil.toast(mContext, R.string.not_zhifubao);
                    hiddenShareWindow();
                }
            }

        });

        ib_share_sms.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(v.getContext(), "share_channel", new StrPair("share_type", "msg"));
                Bundle bundle = new Bundle();
                // The SMS text is content and link joined by a space, so content "Join us" with
                // shareUrl "u" gives "Join us u", unless contentSuffix is non-empty and replaces
                // it.
                bundle.putString("smsShareContant",TextUtils.isEmpty(contentSuffix) ? (content + " " + shareUrl) : contentSuffix);
                bundle.putInt("from",3);
                // ContactFragment is opened inside a host activity built by ReusingActivityHelper,
                // with the prepared text and the "from" value in its arguments.
                mContext.startActivity(
                        ReusingActivityHelper.builder(mContext)
                                .setFragment(ContactFragment.class, bundle).build());
                hiddenShareWindow();
            }
        });

    }

    /**
     * 初始化拼团分享的分享界面
     */
    private void initInvite2GroupBuy() {
        // The group-buy popup offers only WeChat chat and Moments, with the same outside-tap and
        // inner-panel handling as the general popup.
        View group_share = mLayoutInflater.inflate(R.layout.popupwindow_share_group_buy, null);
        popupWindow = new PopupWindow(group_share,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        group_share.findViewById(R.id.share_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        group_share.findViewById(R.id.share_layout_no_click).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ImageButton ib_share_weixin = (ImageButton) group_share.findViewById(R.id.ib_share_weixin);
        ImageButton ib_share_weixincircle = (ImageButton) group_share.findViewById(R.id.ib_share_weixincircle);

        ib_share_weixin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PackageUtil
                        .appInstalledOrNot("com.tencent.mm")) {
                    // Here a missing WeChat only shows the toast; the popup is left open, unlike
                    // the general share popup.
                    ToastUtil.toast(mContext, R.string.not_wechat);
                } else {
                    Analytics.onEvent(v.getContext(), "share_channel", new StrPair("share_type", "weixin"));
                    if (isApp) {
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("webpage");
                        req.message = getWXMsg(true);
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        wxAPI.sendReq(req);
                    } else {
                        sendImage2WX(true);
                    }
                    hiddenShareWindow();
                }
            }
        });

        ib_share_weixincircle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PackageUtil
                        .appInstalledOrNot("com.tencent.mm")) {
                    ToastUtil.toast(mContext, R.string.not_wechat);
                } else {
                    Analytics.onEvent(v.getContext(), "share_channel", new StrPair("share_type", "weixinfriend"));
                    if (isApp) {
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("webpage");
                        req.message = getWXMsg(false);
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        wxAPI.sendReq(req);
                    } else {
                        sendImage2WX(false);
                    }
                    hiddenShareWindow();
                }
            }
        });
    }

    private void sendImage2Sina() {
        // Runs on a cached pool thread because the first image is downloaded over the network
        // before the request is built.
        ThreadPoolUtil.getInstance().Cached().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String hereStr = "@PlayShop ";
                    String wb_url = shareUrl;
                    String b = content + hereStr + wb_url;
                    StringBuilder sb = new StringBuilder();
                    // Same 140-character cut as the app-mode Weibo text, but the link appended is
                    // shareUrl.
                    if (b.length() > 139) {
                        String str = b.substring(0, 139);
                        sb.append(str).append("…");
                    } else {
                        sb.append(b);
                    }
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    TextObject textObject = new TextObject();
                    textObject.text = sb.toString();
                    ImageObject imageObject = new ImageObject();
                    // The first image URL is opened and decoded synchronously on this worker
                    // thread; if decoding yields null, nothing is shared and no message is shown.
                    URL url = new URL(imageList.get(0));
                    Bitmap bmpFromNet = BitmapFactory.decodeStream(url.openStream());
                    if (bmpFromNet == null) {
                        return;
                    }
                    // Scaled to 150 by 150 whatever the source aspect ratio, and the full-size
                    // bitmap is recycled once the copy exists.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmpFromNet, 150, 150, true);
                    bmpFromNet.recycle();
                    imageObject.setImageObject(thumbBmp);
                    weiboMessage.imageObject = imageObject;
                    weiboMessage.textObject = textObject;
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = weiboMessage;
                    AuthInfo authInfo = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", "sns.whalecloud.com", "");
                    Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mContext.getApplicationContext());
                    String token = "";
                    if (accessToken != null) {
                        token = accessToken.getToken();
                    }
                    mWeiboShareAPI.sendRequest(mContext, request, authInfo, token,new WeiboAuthListener() {
                        @Override
                        public void onWeiboException(WeiboException arg0) {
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
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Downloads the first image as a 100 by 100 thumbnail and sends a webpage message to WeChat
     * chat when isFriend is true, or to Moments when it is false.
     */
    private void sendImage2WX(final boolean isFriend) {
        ThreadPoolUtil.getInstance().Cached().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    WXWebpageObject webpage = new WXWebpageObject();
                    // The link and title follow the same rules as getWXMsg, so chat and Moments
                    // messages differ only in link, title and scene.
                    if(isApp) {
                        if (isFriend) {
                            webpage.webpageUrl = WEIXIN_PAGE;
                        } else {
                            webpage.webpageUrl = MOMENTS_PAGE;
                        }
                    }else{
                        webpage.webpageUrl = shareUrl;
                    }

                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    if(isFriend){
                        msg.title= title;
                    }else{
                        msg.title= content;
                    }
                    msg.description = content;
                    URL url = new URL(imageList.get(0));
                    // The decoded bitmap is scaled to 100 by 100 and the original is recycled
                    // before the thumbnail is encoded into thumbData.
                    Bitmap bmpFromNet  = BitmapFactory.decodeStream(url.openStream());
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmpFromNet, 100, 100, true);
                    bmpFromNet.recycle();
                    msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);
                    req.message = msg;
                    if (isFriend) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }
                    // 调用api接口发送数据到微信
                    wxAPI.sendReq(req);
                } catch (Exception e) {
                    LogCat.L.e(e);
                }
            }
        });

    }

    /**
     * Builds the QQ share arguments: title, summary and app name always, and the image and target
     * link chosen by isApp and isQzone.
     */
    private Bundle getQQMsg(boolean isQzone) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        if(isApp){
            // In app mode the image is a fixed logo and the link is the matching QQ or Qzone
            // download page.
            if (isQzone) {
                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add("https://static.playshop.example/logo256.jpg");
                bundle.putStringArrayList("imageUrl", imageUrls);
                bundle.putString("targetUrl",
                        QZONE_PAGE);
            } else {
                // 目标Url
                bundle.putString("targetUrl",QQ_PAGE);
                // 图片信息
                bundle.putString("imageUrl","https://static.playshop.example/logo256.jpg");
            }
        }else{
            // Outside app mode the first image and shareUrl are used; Qzone takes the image as a
            // one-item list, QQ as a single string.
            if (isQzone) {
                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(imageList.get(0));
                bundle.putStringArrayList("imageUrl", imageUrls);
            } else {
                // 图片信息
                bundle.putString("imageUrl",imageList.get(0));
            }
            // 目标Url
            bundle.putString("targetUrl",shareUrl);
        }
        // 摘要
        bundle.putString("summary", content);
        // 应用名称
        bundle.putString("appName", "PlayShop");
        return bundle;
    }

    /**
     * Builds the WeChat webpage message: the link comes from the fixed pages or shareUrl, the
     * title is the title field for chat or the content for Moments, and the thumbnail is the
     * bundled share picture.
     */
    private WXMediaMessage getWXMsg(boolean isFriend) {
        WXWebpageObject webpage = new WXWebpageObject();
        if(isApp){
            if (isFriend) {
                webpage.webpageUrl = WEIXIN_PAGE;
            } else {
                webpage.webpageUrl = MOMENTS_PAGE;
            }
        }else{
            webpage.webpageUrl = shareUrl;
        }
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if(isFriend){
            msg.title= title;
        }else{
            msg.title= content;
        }
        msg.description = content;
        msg.thumbData = BitmapUtils.bmpToByteArray(getSharePicture(), true);
        return msg;
    }

    /**
     * Decodes the bundled share icon and scales it to 800 by 600 whatever its own proportions,
     * recycling the decoded original so that only the scaled copy is returned.
     */
    private Bitmap getSharePicture(){
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),R.mipmap.share_icon);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 800, 600, true);
        bmp.recycle();
        return  thumbBmp;
    }

    /**
     * Does nothing when the popup was never built or is already hidden, so every button path can
     * call it freely.
     */
    public void hiddenShareWindow(){
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Creates one client for each platform from its own app id; the WeChat and Weibo clients are
     * also registered here, before any share request is sent.
     */
    private void configPlatforms() {
        // 微信
        wxAPI = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
        // 将应用的appId注册到微信
        wxAPI.registerApp("YOUR_WX_APP_ID");

        // QQ
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext());

        // 微博
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();

        // 支付宝
        zhifubaoAPI = APAPIFactory.createZFBApi(mContext, "YOUR_ZFB_APP_ID", false);
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, so "webpage" at 12345 ms gives
        // "webpage12345"; a null type gives just "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
