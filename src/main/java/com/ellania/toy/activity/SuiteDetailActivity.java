/*
 * Shows the detail screen for one toy suite: an image carousel with dot indicators, text for
 * price, age, stock and toy count, an HTML intro in a web view, and a two-column grid of the
 * suite's toys, plus order, share and contact actions. onCreate binds the views and reads the
 * "id", "from" and "reTry" extras. loadData then starts two loads in parallel: the web view
 * fetches the intro page for that id, and SuiteApi fetches the JSON detail into the listener built
 * by initRequestListener. Each load sets its own flag, and the loading overlay is hidden only once
 * both are true; any failure swaps in the no-network view, whose image calls loadData again. After
 * network and login checks, confirm uses the values copied from the detail response either to
 * register interest when stock is zero or to open the order fragment with them in a bundle.
 */
package com.ellania.toy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.adapter.ImagePagerAdapterForSuite;
import com.ellania.toy.adapter.ToyAbstractAdapter;
import com.ellania.toy.consts.Consts;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.fragment.CreateOrder;
import com.ellania.toy.fragment.Login;
import com.ellania.toy.fragment.ToyDetail;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.ShareHelper;
import com.ellania.toy.customview.ImageScroller;
import com.ellania.toy.customview.InsideGridView;
import com.ellania.toy.customview.InsideWebView;
import com.ellania.toy.julyteaview.SwitchImageViewPager;
import com.ellania.toy.customview.SwitchScrollView;
import com.ellania.toy.model.PackDetailGroup;
import com.ellania.toy.model.RentUnitType;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.Toy;
import com.ellania.toy.netapi.SuiteApi;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.PackageUtil;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.WindowUtils;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SuiteDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener, IWeiboHandler.Response {
    /**
     * The id from the launching intent is appended to this base when loadData points the web view
     * at the intro page, so a missing extra gives the id -1.
     */
    private final String LOAD_URL = Consts.host + "/suite/intro?sid=";
    /**
     * These label strings are joined with server values in onRequestSucceed to build the age,
     * remaining-stock, toy-count and original-price lines.
     */
    private final String SUIT_AGE_TITLE = "适合年龄：";
    private final String REMAIN = "剩余";
    private final String STOCK = "套";
    private final String NUM = "件";
    private final String ORIG_PRICE_TITLE = "市场价：";
    private String mName;
    private String mSuitAge;
    private long mRentPrice;
    private long mDepositPrice;
    private int mToyCount;
    private int mRentUnit;
    /**
     * Id as returned in the detail response; confirm sends this one, not mOrigSuitId, to the want
     * call and the order bundle.
     */
    private long mSuiteId;
    private Context mContext;
    /**
     * Read from the "id" extra, -1 if absent; used for both the intro URL and the detail request,
     * including retries.
     */
    private long mOrigSuitId;
    /**
     * Value of the "from" extra, -1 if absent; only the value 1918 is tested, and it only changes
     * the original_page label sent to Analytics in confirm and onBackPressed.
     */
    private int from;
    /**
     * Passed through unchanged to the order bundle under "reTry".
     */
    private boolean reTry;
    private Resources mResources;

    private RelativeLayout mLoadingLayout;
    private FrameLayout mNoNetworkLayout;
    private SwitchScrollView mScrollView;
    private LinearLayout mIndicatorLayout;
    private SwitchImageViewPager mImageViewPager;
    private InsideWebView webView;
    private TextView mTitleView, mSuitableView, mRentPriceView, mOrigPriceView;
    private TextView mRemianNumView, mToyNumView, mTagView;
    /**
     * Captured once from the layout's initial text so each successful load rebuilds the toy-count
     * line from the same prefix instead of appending to the previous result.
     */
    private CharSequence mToyNumPrefix;

    private Button mCfmButton;

    private Drawable mSelectedDrawable, mNotSelectedDrawable;
    private ImagePagerAdapterForSuite mAdapter;
    private ToyAbstractAdapter mGridAdapter;
    /**
     * Cleared and refilled in place on each successful load; its size drives the modulo arithmetic
     * in onPageSelected.
     */
    private List<String> mImgUrlList = new ArrayList<>();
    /**
     * Handed to the grid adapter in onCreate, indexed by grid position in onItemClick, and sent as
     * the "toys" parcelable list when ordering.
     */
    private ArrayList<Toy> mSingleToyList = new ArrayList<>();
    /**
     * Index of the highlighted indicator dot, kept in 0..size-1 by reducing the pager position
     * modulo the image count.
     */
    private int mLastPos = 0;
    private int mScreenWidth;
    /**
     * Completion flags for the two parallel loads; disappearLoadingLayout needs both to be true.
     */
    private boolean isWebViewLoaded = false, isPageLoaded = false;

    /**
     * Stock count from the last detail response; zero switches the button label and makes confirm
     * register interest instead of ordering.
     */
    private int mStockNum;

    /**
     * First image URL of the suite, forwarded as "img" in the order bundle; stays null if no
     * response has carried images.
     */
    private String mSuiteImage;

    private UserApi userApi;
    private SuiteApi suiteApi;

    private Tencent mTencent;
    private ShareHelper helper;
    private IWeiboShareAPI mWeiboShareAPI;
    /**
     * Created once in onCreate and reused for every detail request, including retries from the
     * no-network view.
     */
    ToyNetResponseListener mRequestListener;

    @Override
    public void onCreate(Bundle in) {
        super.onCreate(in);
        this.setContentView(R.layout.activity_detail);

        // QQ SDK instance, kept so onActivityResult can hand results to it.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // The app is registered with the Weibo SDK before any share response is handled here or in
        // onNewIntent.
        mWeiboShareAPI.registerApp();
        if (in != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);    //当 Activity 被重新初始化时（该 Activity 处于后台时，被系统杀死），需要调用此函数
        }
        mContext = this;
        mResources = mContext.getResources();
        mScreenWidth = WindowUtils.getWindowWidth(this);
        setCustomActionBarForDetail("套餐详情", R.drawable.back, 0, 0);
        mLoadingLayout = (RelativeLayout) findViewById(R.id.loading);
        // onTouch always returns true, so the loading overlay swallows touches and the content
        // beneath it cannot be used until it is hidden.
        mLoadingLayout.setOnTouchListener(this);
        mNoNetworkLayout = (FrameLayout) findViewById(R.id.empty);
        ImageView mNoNetworkImageView = (ImageView) mNoNetworkLayout.findViewById(R.id.empty_image);
        // Tapping the no-network image is the retry path; onClick restarts both loads.
        mNoNetworkImageView.setOnClickListener(this);

        mScrollView = (SwitchScrollView) findViewById(R.id.container);
        mCfmButton = (Button) findViewById(R.id.cfm_btn);

        mTitleView = (TextView) findViewById(R.id.suite_name);
        mSuitableView = (TextView) findViewById(R.id.suitage);
        mRentPriceView = (TextView) findViewById(R.id.rent_price_content);
        mOrigPriceView = (TextView) findViewById(R.id.orig_price);

        mIndicatorLayout = (LinearLayout) findViewById(R.id.indicator_container);
        mRemianNumView = (TextView) findViewById(R.id.remain_num);
        mToyNumView = (TextView) findViewById(R.id.toy_num);
        mToyNumPrefix = mToyNumView.getText();
        mTagView = (TextView) findViewById(R.id.tag);
        webView = (InsideWebView) findViewById(R.id.abstract_content);
        initWebView(webView);

        mImageViewPager = (SwitchImageViewPager) findViewById(R.id.img_pager);
        // Sizes the pager to the full screen width at a 71:50 aspect ratio before any images
        // arrive.
        adjustView(mImageViewPager);

        mImageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only multi-image suites have indicator dots. The position is reduced modulo the
                // image count: with three images, page 770 maps to dot 2. The previous dot is
                // cleared before the new one is lit.
                int size = mImgUrlList.size();
                if (size > 1) {
                    setCurrentIndicator(mIndicatorLayout, mLastPos, 0);
                    setCurrentIndicator(mIndicatorLayout, position % size, 1);
                    mLastPos = position % size;

                    Analytics.onEvent(SuiteDetailActivity.this, "suit_dtl_slide_head_pic");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        InsideGridView mToyGridView = (InsideGridView) findViewById(R.id.detail_grid_content);
        mToyGridView.setNumColumns(2);
        mToyGridView.setOnItemClickListener(this);
        mToyGridView.setFocusable(false);
        mGridAdapter = new ToyAbstractAdapter(mContext, mSingleToyList);
        mToyGridView.setAdapter(mGridAdapter);

        Intent i = getIntent();
        // Defaults apply when the intent or an extra is absent: id -1, from -1, reTry false.
        if (i != null) {
            //get extras
            mOrigSuitId = i.getLongExtra("id", -1);
            from = i.getIntExtra("from", -1);
            reTry = i.getBooleanExtra("reTry", false);
        }

        // The listener must exist before loadData issues the first request.
        mRequestListener = initRequestListener();

        loadData();
    }

    private final int complete = 0;

    ScheduledExecutorService mExecutorService;

    private Handler scrollHandler;

    private void initExecutorService(int from) {
        switch (from) {
            case complete:
                break;
            default:
                scrollHandler = new Handler(new ScrollerHanderCallback());    //轮播图自动滚动Handler初始化
                setPagerVelocity(1000, mImageViewPager);    //轮播图滚动时长设定
                mExecutorService = Executors.newSingleThreadScheduledExecutor();
                mExecutorService.scheduleWithFixedDelay(new ViewPagerScroller(), 2, 3, TimeUnit.SECONDS);    //轮播图自动滚动服务开始提交
                break;
        }
    }

    /**
     * 轮播图自动滚动Handler回调
     */
    public class ScrollerHanderCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // msg.what carries the page index read by ViewPagerScroller, so each message animates
            // exactly one page forward from that index.
            mImageViewPager.setCurrentItem(msg.what + 1, true);
            return true;
        }
    }

    /**
     * 轮播图自动滚动服务
     */
    public class ViewPagerScroller implements Runnable {

        @Override
        public void run() {
            // Runs on the executor thread and only reads the current item, passing it to
            // scrollHandler as msg.what; the page change itself happens in handleMessage on the
            // handler's looper thread.
            int item = mImageViewPager.getCurrentItem();
            scrollHandler.obtainMessage(item).sendToTarget();
        }
    }

    private void adjustView(View v) {
        v.getLayoutParams().width = mScreenWidth;
        // Height keeps a 71:50 ratio to the width. Multiplying first means integer division drops
        // only the final fraction: a 1080 px width gives 54000 / 71 = 760 px.
        v.getLayoutParams().height = mScreenWidth * 50 / 71;
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Marks the intro as loaded and hides the overlay only if the JSON detail has also
                // arrived; then the scroll view is enabled.
                super.onPageFinished(view, url);
                isWebViewLoaded = true;
                disappearLoadingLayout();
                initExecutorService(complete);
                mScrollView.setEnabled(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any web view load error replaces the screen with the no-network view, even if
                // the JSON detail succeeded.
                mLoadingLayout.setVisibility(View.GONE);
                mNoNetworkLayout.setVisibility(View.VISIBLE);
                ToastUtil.toastError(mContext, "网络加载错误，请检查网络后重试");
            }
        });
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); //设置 缓存模式
        // JavaScript is enabled for the intro page, which is why the method carries the lint
        // suppression.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    private void disappearLoadingLayout() {
        // Called from both completion paths. Whichever load finishes second hides the overlay, so
        // it does not matter whether the web page or the JSON detail returns first.
        if (isWebViewLoaded && isPageLoaded) {
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    private void initIndicate(ViewGroup layout, int size) {
        if (layout != null) {
            // A single not-selected drawable is loaded lazily and shared by every dot.
            if (mNotSelectedDrawable == null) {
                mNotSelectedDrawable = mResources.getDrawable(R.drawable.circle_indicator_not_selected);
            }
            for (int i = 0; i < size; i++) {
                ImageView imageView = new ImageView(mContext);
                imageView.setImageDrawable(mNotSelectedDrawable);
                imageView.setPadding(5, 0, 5, 0);
                layout.addView(imageView);
            }

            // Dot 0 starts lit, matching the pager's starting item, which is a multiple of the
            // image count.
            setCurrentIndicator(layout, 0, 1);
        }
    }

    private void setCurrentIndicator(ViewGroup layout, int current, int type) {
        if (layout != null) {
            // getChildAt returns null for an index outside the existing dots, so out-of-range
            // positions are ignored.
            ImageView imageView = (ImageView) layout.getChildAt(current);
            if (imageView != null) {
                //type
                //0: not selected
                //1: selected
                switch (type) {
                    case 0:
                        imageView.setImageDrawable(mNotSelectedDrawable);
                        break;
                    case 1:
                        if (mSelectedDrawable == null) {
                            mSelectedDrawable = mResources.getDrawable(R.drawable.circle_indicator);
                        }
                        // Clearing first makes the view rebind even when the same shared selected
                        // drawable instance is already set on it.
                        imageView.setImageDrawable(null);
                        imageView.setImageDrawable(mSelectedDrawable);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Uses reflection to replace ViewPager's private mScroller field with an ImageScroller whose
     * duration is speed, so animated page changes take that long with a LinearOutSlowIn curve. If
     * the field is missing or cannot be set, the exception is logged and the pager keeps its
     * default scroller.
     */
    private void setPagerVelocity(int speed, ViewPager viewPager) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Interpolator interpolator = new LinearOutSlowInInterpolator();
            ImageScroller scroller = new ImageScroller(mContext, interpolator);
            scroller.setDuration(speed);
            field.set(viewPager, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            L.e(e);
        }
    }

    /**
     * 加载网络数据
     */
    private void loadData() {
        // When offline, no request is made: the overlay is replaced by the no-network view, whose
        // image tap calls this method again.
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toast(this, R.string.no_network);
            mLoadingLayout.setVisibility(View.GONE);
            mNoNetworkLayout.setVisibility(View.VISIBLE);
        } else {

            // The intro page and the JSON detail load in parallel, and each completion path sets
            // its own flag.
            webView.loadUrl(LOAD_URL + String.valueOf(mOrigSuitId));

            // Created lazily once and reused on retries; onDestroy cancels its requests.
            if (suiteApi == null) {
                suiteApi = new SuiteApi();
            }
            suiteApi.detail(mOrigSuitId, mRequestListener);
        }
    }

    /**
     * Init RequestListener
     *
     * @return
     */
    private ToyNetResponseListener initRequestListener() {
        return new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse result) {
                super.onRequestSucceed(request, result);
                // result.data must be a JSON object, which Gson maps onto PackDetailGroup. A null
                // model leaves the screen unchanged, with the overlay still shown.
                JsonObject json = result.data.getAsJsonObject();
                PackDetailGroup model = GsonHelper.fromJson(json, new TypeToken<PackDetailGroup>() {
                }.getType());
                if (model != null) {
                    List<String> images = model.images;
                    if (images != null) {
                        mImgUrlList.clear();
                        mImgUrlList.addAll(model.images);
                        // The adapter is built once and reused; setAdapter is called on each load
                        // so the pager rebuilds its pages from the refilled list.
                        if (mAdapter == null) {
                            mAdapter = new ImagePagerAdapterForSuite(mContext, mImgUrlList);
                        }
                        mImageViewPager.setAdapter(mAdapter);
                        // Dots are rebuilt from scratch and the highlight is reset to 0; a single
                        // image gets no dots.
                        mIndicatorLayout.removeAllViews();
                        mLastPos = 0;
                        if (images.size() > 1) {
                            mImageViewPager.setEnabled(true);
                            initIndicate(mIndicatorLayout, images.size());
                        }
                        // Starts at the image count times 256 so that position modulo count is 0.
                        // For example, three images start at item 768, and 768 % 3 = 0 matches the
                        // lit first dot.
                        mImageViewPager.setCurrentItem(images.size() << 8);
                    }
                    //helper
                    helper = new ShareHelper(SuiteDetailActivity.this, false, model.content, model.title,
                            model.url, model.images);

                    //Setting data
                    mSuiteId = model.suiteId;
                    // These fields are read later by confirm to fill the order bundle.
                    mToyCount = model.toyCount;
                    mRentPrice = model.unitRent;
                    mDepositPrice = model.suiteDeposit;
                    mName = model.name;
                    mSuitAge = model.ageRange;
                    mRentUnit = model.rentPeriodType;
                    mStockNum = model.stockNum;

                    // The first image becomes the order thumbnail; with no images, the previous
                    // value is kept.
                    if (model.images != null && !model.images.isEmpty()) {
                        mSuiteImage = model.images.get(0);
                    }

                    mTitleView.setText(mName);
                    mSuitableView.setText(SUIT_AGE_TITLE + mSuitAge);
                    mRentPriceView.setText(NumberConvertUtils.formatDouble(model.unitRent) + "元/" + RentUnitType.getType(mRentUnit));
                    mOrigPriceView.setText(ORIG_PRICE_TITLE + NumberConvertUtils.formatDouble(model.disPrice) + "元");
                    // setFlags replaces every paint flag, so ANTI_ALIAS_FLAG is passed along with
                    // the strike-through to keep the text smoothed.
                    mOrigPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    mToyNumView.setText(mToyNumPrefix + String.valueOf(mToyCount) + NUM);
                    mRemianNumView.setText(REMAIN + String.valueOf(mStockNum) + STOCK);
                    // At zero stock the button switches to the registration label, and confirm
                    // makes the matching choice from mStockNum.
                    if (mStockNum == 0) {
                        mCfmButton.setText("预约登记");
                    }
                    mTagView.setText(model.tag);
                    mSingleToyList.clear();
                    mGridAdapter.addGridList(model.toys);

                    // Only a successfully parsed detail sets this flag.
                    isPageLoaded = true;
                    disappearLoadingLayout();
                }
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, final ToyResponse result) {
                super.onRequestFailed(request, result);
                // Server-reported failures here and transport errors in onError both fall back to
                // the no-network view, whose image retries.
                mLoadingLayout.setVisibility(View.GONE);
                mNoNetworkLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                mLoadingLayout.setVisibility(View.GONE);
                mNoNetworkLayout.setVisibility(View.VISIBLE);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mTencent != null) {
            // Results are handed to the QQ SDK instance created in onCreate.
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // The ids left, right02 and right01 are handled alongside the no-network image; any other
        // id is ignored.
        switch (view.getId()) {
            case R.id.left:
                onBackPressed();
                break;
            case R.id.right02:
                contactUs();
                break;
            case R.id.right01:
                Analytics.onEvent(this, "suit_dtl_share", new StrPair("suite_name", mName));
                // helper is built from the detail response, so before the first successful load a
                // share tap only logs the event.
                if (helper != null) {
                    helper.invite2Share(view);
                }
                break;
            case R.id.empty_image:
                // The overlay comes back before both loads restart.
                mNoNetworkLayout.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.VISIBLE);
                loadData();
                break;
        }
    }

    /**
     * 确认下单
     *
     * @param view
     */
    public void confirm(View view) {
        // Checks run in order: network, login, zero stock, then ordering. Zero stock sends a want
        // request for mSuiteId instead of opening the order screen.
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toast(this, ResUtil.getString(R.string.no_network));
        } else if (!UserUtil.getLoginStatus()) {
            // Logged-out users go to the login fragment without a request code, unlike the later
            // branches, which use 1900.
            startActivity(ReusingActivityHelper.builder(this).
                    setFragment(Login.class, null).build());
        } else if (mStockNum == 0) {
            if (userApi == null) {
                userApi = new UserApi();
            }
            // The response is left to the default handling of ToyNetResponseListener.
            userApi.want(mSuiteId, -1L, new ToyNetResponseListener() {
            });

        } else {
            // Both branches build the same ten-entry bundle for CreateOrder. They differ only in
            // the logged original_page label: main_page when from is 1918, and order_detail
            // otherwise.
            if (from == 1918) {
                if (UserUtil.getLoginStatus()) {
                    Analytics.onEvent(this, "suit_dtl_place_order", new StrPair("original_page", "main_page"),
                            new StrPair("account_state", "login"));
                    // Values come from the last detail response; before one arrives they keep
                    // their defaults of 0, null or an empty list.
                    Bundle bd = new Bundle();
                    bd.putLong("suiteId", mSuiteId);
                    bd.putString("img", mSuiteImage);
                    bd.putString("name", mName);
                    bd.putLong("rentprice", mRentPrice);
                    bd.putLong("depositPrice", mDepositPrice);
                    bd.putInt("toynum", mToyCount);
                    bd.putInt("rentUnit", mRentUnit);
                    bd.putString("suitage", mSuitAge);
                    bd.putBoolean("reTry", reTry);
                    bd.putParcelableArrayList("toys", mSingleToyList);
                    startActivity(ReusingActivityHelper.builder(mContext).
                            setFragment(CreateOrder.class, bd).build());
                } else {
                    Analytics.onEvent(this, "suit_dtl_place_order", new StrPair("original_page", "main_page"),
                            new StrPair("account_state", "logout"));
                    startActivityForResult(ReusingActivityHelper.
                            builder(mContext).setFragment(Login.class, null).build(), 1900);
                }
            } else {
                if (UserUtil.getLoginStatus()) {
                    Analytics.onEvent(this, "suit_dtl_place_order", new StrPair("original_page", "order_detail"),
                            new StrPair("account_state", "login"));
                    Bundle bd = new Bundle();
                    bd.putLong("suiteId", mSuiteId);
                    bd.putString("img", mSuiteImage);
                    bd.putString("name", mName);
                    bd.putLong("rentprice", mRentPrice);
                    bd.putLong("depositPrice", mDepositPrice);
                    bd.putInt("toynum", mToyCount);
                    bd.putInt("rentUnit", mRentUnit);
                    bd.putString("suitage", mSuitAge);
                    bd.putBoolean("reTry", reTry);
                    bd.putParcelableArrayList("toys", mSingleToyList);
                    startActivity(ReusingActivityHelper.builder(mContext).
                            setFragment(CreateOrder.class, bd).build());
                } else {
                    Analytics.onEvent(this, "suit_dtl_place_order", new StrPair("original_page", "order_detail"),
                            new StrPair("account_state", "logout"));
                    startActivityForResult(ReusingActivityHelper.
                            builder(mContext).setFragment(Login.class, null).build(), 1900);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Consumes every touch on the loading overlay, the only view in this class given this
        // listener.
        return true;
    }

    private void contactUs() {
        // The item order fixes the which values below: 0 is QQ, 1 is phone, 2 is cancel.
        String[] items = new String[]{ResUtil.getString(R.string.use_qq),
                ResUtil.getString(R.string.use_phone), ResUtil.getString(R.string.cancel)};

        DialogUtils.showItemsDialog(mContext, null, items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // The QQ chat deep link is opened only if the QQ package is installed;
                        // otherwise a toast is shown instead.
                        if (PackageUtil.appInstalledOrNot("com.tencent.mobileqq")) {
                            Analytics.onEvent(SuiteDetailActivity.this, "suit_dtl_customer_service", new StrPair("action", "qq"));
                            String url = "mqq://im/chat?chat_type=wpa&uin=100000000&version=1&src_type=web";
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } else {
                            ToastUtil.toast(mContext, R.string.not_qq);
                        }
                        break;
                    case 1:
                        Analytics.onEvent(SuiteDetailActivity.this, "suit_dtl_customer_service", new StrPair("action", "call"));
                        // From Android M on, CALL_PHONE is a runtime permission. Without it, the
                        // permission is requested with code 1923 and the call is placed later, in
                        // onRequestPermissionsResult.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1923);
                                return;
                            }
                        }
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000")));
                        break;
                    case 2:
                        Analytics.onEvent(SuiteDetailActivity.this, "suit_dtl_customer_service", new StrPair("action", "cancel"));
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1923:
                // an empty result means the request was cancelled
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The permission is checked once more on M and later, right before the call is
                    // placed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    SuiteDetailActivity.this.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000")));
                } else {
                    // A denial only shows a toast pointing to the settings; the call is not
                    // retried.
                    ToastUtil.toast(SuiteDetailActivity.this, "请您在设置中打开拨打电话的权限");
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long l) {
        // The grid position is used both as the index into mSingleToyList and as the logged
        // toy_sequence value.
        Toy toy = mSingleToyList.get(position);
        Analytics.onEvent(this, "suit_dtl_click_toy", new StrPair("toy_name", toy.toyName),
                new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.price)), new StrPair("toy_sequence", String.valueOf(position)));
        Bundle bd = new Bundle();
        // ToyDetail receives the toy's name, its price as a double, and its id.
        bd.putString("title", toy.toyName);
        bd.putDouble("rentprice", toy.price);
        bd.putLong("id", toy.toyId);
        startActivity(ReusingActivityHelper.builder(this).setFragment(ToyDetail.class, bd).build());
    }

    @Override
    public void onBackPressed() {
        // Logs the return event with the same original_page rule as confirm, then calls finish
        // rather than super.
        if (from == 1918) {
            Analytics.onEvent(this, "suit_dtl_return", new StrPair("original_page", "main_page"));
        } else {
            Analytics.onEvent(this, "suit_dtl_return", new StrPair("original_page", "order_detail"));
        }
        finish();
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Maps Weibo share results to long toasts. A cancel shows the same failure text as an
        // error, and any other code shows nothing.
        switch (baseResponse.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(this, "分享失败" + " Error Message: " + baseResponse.errMsg, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns share results through a new intent to this activity, and this call
        // dispatches them to onResponse.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    protected void onDestroy() {
        // userApi exists only after a zero-stock confirm, and suiteApi only after the first online
        // load, hence the null checks before cancelAll.
        if (userApi != null) {
            userApi.cancelAll();
        }

        if (suiteApi != null) {
            suiteApi.cancelAll();
        }
        super.onDestroy();
    }
}
