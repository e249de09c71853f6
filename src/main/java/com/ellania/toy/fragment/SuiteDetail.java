/*
 * Shows the detail screen for one suite. It loads an intro web page into the embedded WebView and
 * also fetches the suite detail through SuiteApi. The detail listener fills the cyclic image pager
 * and its dot indicators, the price and age texts, the stock notice and the grid of toys. Two
 * flags, one per load, gate both the hiding of the loading animation and the toolbar and confirm
 * actions, so whichever load finishes second unlocks the screen. The confirm button either
 * registers a reservation through UserApi, or presubmits the toys through OrderApi and then opens
 * CreateOrder with the suite data.
 */
package com.ellania.toy.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.adapter.ImagePagerAdapterForSuite;
import com.ellania.toy.adapter.ToyAbstractAdapter;
import com.ellania.toy.customview.ImageScroller;
import com.ellania.toy.customview.InsideGridView;
import com.ellania.toy.customview.InsideWebView;
import com.ellania.toy.customview.SwitchScrollView;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.OpenChatHelper;
import com.ellania.toy.helper.ShareHelper;
import com.ellania.toy.listener.CyclicViewPagerChangeListener;
import com.ellania.toy.model.PackDetailGroup;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.Toy;
import com.ellania.toy.model.rentLimit;
import com.ellania.toy.netapi.OrderApi;
import com.ellania.toy.netapi.SuiteApi;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ServerUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;
import com.ellania.toy.utils.WindowUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <p>功能：套餐详情界面</p>
 */
public class SuiteDetail extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener, ReusingActivity.onBackPressedCallback {
    private ViewPager mImageViewPager;

    private LinearLayout mIndicatorLayout;

    private TextView mToyNumView;

    private Drawable mNotSelectedDrawable;

    private Drawable mSelectedDrawable;

    private InsideWebView webView;

    private Resources mResources;

    private Context mContext;

    private Button mCfmButton;

    private TextView mTitleView;

    private TextView mSuitableView;

    private TextView mRentPriceView;

    private TextView mOrigPriceView;

    private SwitchScrollView mScrollView;

    private View mNoNetworkLayout;

    private ShareHelper helper;

    /**
     * Suite id taken from the detail response; the reservation request and the CreateOrder bundle
     * use it, not the argument id.
     */
    private long mSuiteId;

    /**
     * Id read from the "id" argument and sent with both the intro page URL (as sid) and the detail
     * request; it stays 0 when the fragment has no arguments at all, and -1 only when the key is
     * missing.
     */
    private long mOrigSuitId;

    private ImagePagerAdapterForSuite mAdapter;

    private long mDepositPrice;

    private int mToyCount;

    private long mRentPrice;

    private String mSuitAge;

    private String mName;

    private int mRentUnit;

    private int mStockNum;

    private String mSuiteImage;

    private UserApi userApi;

    private SuiteApi suiteApi;

    private TextView mTagView;

    private FrameLayout stockLayout;

    private TextView stockText;

    /**
     * Mode value from the detail response; 2 shows the stock notice and turns the confirm button
     * into a reservation, any other value leads to order presubmission.
     */
    private int sw;

    /**
     * Read from the arguments only to be forwarded unchanged as "reTry" in the CreateOrder bundle.
     */
    private boolean reTry;

    private String depotName;

    /**
     * Base of the intro page; loadData appends the common query parameters and the suite id.
     */
    private final String LOAD_URL = ServerUtil.getServerAddress() + "/suite/intro";

    private final String SUIT_AGE_TITLE = "适合年龄：";

    private final String REMAIN = "剩余";

    private final String STOCK = "套";

    private final String NUM = "件";

    private final String ORIG_PRICE_TITLE = "市场价：";

    /**
     * Read from the "from" argument; 1918 selects the "main_page" analytics label on back press
     * and on ordering, any other value the "order_detail" label.
     */
    private int from;

    private int mScreenWidth;

    private boolean mIsReserved;

    private int mLastPos;

    ToyNetResponseListener mRequestListener;

    /**
     * Set when the intro page finishes loading; together with isPageLoaded it decides when the
     * loading animation hides and when toolbar and confirm clicks are handled.
     */
    private boolean isWebViewLoaded;

    /**
     * Set only after a detail response parsed to a non-null group has been applied to the views;
     * loadData also checks it to skip a second detail request.
     */
    private boolean isPageLoaded;

    private OrderApi orderApi;

    private ToyAbstractAdapter mGridAdapter;


    /**
     * Image URLs shared by the pager adapter and the indicator check; each successful detail
     * response appends to it rather than replacing it.
     */
    private ArrayList<String> mImgUrlList = new ArrayList<>();

    /**
     * Backing list handed to the grid adapter; onItemClick and the order presubmission read toys
     * from it by position, so it must stay in step with what the grid shows.
     */
    private ArrayList<Toy> mSingleToyList = new ArrayList<>();

    /**
     * Background scheduler that periodically reports the pager's current item to scrollHandler.
     */
    ScheduledExecutorService mExecutorService;

    /**
     * Receives the page index from the background scheduler and changes the pager on the thread
     * that created it, since views must be changed on the UI thread.
     */
    private Handler scrollHandler;

    /**
     * Shows the loading animation before anything is inflated; it stays up until both the intro
     * page and the detail response have arrived, or until an error shows the empty layout.
     */
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showLoadingAnimation();
        View v = inflater.inflate(R.layout.activity_detail, container, false);
        mContext = getActivity();
        mResources = mContext.getResources();

        mScreenWidth = WindowUtils.getWindowWidth(getActivity());
        mNoNetworkLayout = v.findViewById(R.id.empty);
        mScrollView = (SwitchScrollView) v.findViewById(R.id.container);
        mCfmButton = (Button) v.findViewById(R.id.cfm_btn);
        mTitleView = (TextView) v.findViewById(R.id.suite_name);
        mSuitableView = (TextView) v.findViewById(R.id.suitage);
        mRentPriceView = (TextView) v.findViewById(R.id.rent_price_content);
        mOrigPriceView = (TextView) v.findViewById(R.id.orig_price);

        mIndicatorLayout = (LinearLayout) v.findViewById(R.id.indicator_container);
        mToyNumView = (TextView) v.findViewById(R.id.toy_num);
        mTagView = (TextView) v.findViewById(R.id.tag);
        stockLayout = (FrameLayout) v.findViewById(R.id.stock_layout);
        stockText = (TextView) v.findViewById(R.id.stock_text);
        webView = (InsideWebView) v.findViewById(R.id.abstract_content);
        stockLayout.bringToFront();
        initWebView(webView);

        mImageViewPager = (ViewPager) v.findViewById(R.id.img_pager);

        adjustView(mImageViewPager);
        InsideGridView mToyGridView = (InsideGridView) v.findViewById(R.id.detail_grid_content);
        mToyGridView.setNumColumns(2);
        mToyGridView.setOnItemClickListener(this);
        mToyGridView.setFocusable(false);
        mGridAdapter = new ToyAbstractAdapter(mContext, mSingleToyList);
        mToyGridView.setAdapter(mGridAdapter);

        // Arguments are read after every view is bound, because loadData below needs mOrigSuitId
        // and the views it fills.
        if (getArguments() != null) {
            mOrigSuitId = getArguments().getLong("id", -1);
            from = getArguments().getInt("from", -1);
            reTry = getArguments().getBoolean("reTry", false);
        }
        // The listener must exist before loadData, which passes it to the detail request.
        mRequestListener = initRequestListener();
        loadData();
        hideKeyboardAtStart();
        ViewUtil.setChildOnClickListener(v, new int[]{R.id.cfm_btn,
                        R.id.empty, R.id.loading}, this
        );
        return v;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar("套餐详情", R.drawable.back, R.drawable.contact, R.drawable.share, 0);
    }

    /**
     * Does nothing when times is 0. Otherwise it creates the handler on the calling thread, slows
     * page changes to 1000 ms, and schedules a scroll after 2 seconds and then every 3 seconds
     * after each run ends.
     */
    private void initExecutorService(int times) {
        if (times != 0){
            scrollHandler = new Handler(new ScrollerHandlerCallback());
            setPagerVelocity(1000, mImageViewPager);
            mExecutorService = Executors.newSingleThreadScheduledExecutor();
            mExecutorService.scheduleWithFixedDelay(new ViewPagerScroller(), 2, 3, TimeUnit.SECONDS);
        }
    }

    /**
     * Runs on the scheduler thread and only reads the current index, sending it as the message's
     * what value so that the page change happens on the handler's thread.
     */
    public class ViewPagerScroller implements Runnable {

        @Override
        public void run() {
            int cur = mImageViewPager.getCurrentItem();
            scrollHandler.obtainMessage(cur).sendToTarget();
        }
    }

    /**
     * Advances the pager one page with smooth scrolling; the large start position set after the
     * detail response leaves room for these steps to keep going forward.
     */
    public class ScrollerHandlerCallback implements android.os.Handler.Callback{

        @Override
        public boolean handleMessage(Message msg) {
            mImageViewPager.setCurrentItem(msg.what + 1, true);
            return true;
        }
    }

    /**
     * Sizes the pager to the full screen width with a 71:50 aspect ratio using integer division;
     * for a 1080 px screen the height is 1080 * 50 / 71 = 760 px.
     */
    private void adjustView(View v) {
        v.getLayoutParams().width = mScreenWidth;
        v.getLayoutParams().height = (mScreenWidth * 50) / 71;
    }

    /**
     * JavaScript is enabled for the intro page; the client below reports load completion and
     * failure back to this fragment.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView v) {
        v.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isWebViewLoaded = true;
                disappearLoadingLayout();
                initExecutorService(0);
                mScrollView.setEnabled(true);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling refuses the page on any certificate error, so the intro never loads
                // in that case and the loading state stays until the user goes back.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error for the intro page shows the empty layout, whose click calls
                // loadData again.
                hiddenLoadingAnimation();
                mNoNetworkLayout.setVisibility(View.VISIBLE);
                ToastUtil.toastError(mContext, "网络加载错误，请检查网络后重试");
            }
        });
        // Default cache mode, so cached content is used when valid and otherwise fetched from the
        // network.
        v.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        v.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Called from both completion paths; whichever load finishes second hides the animation, e.g.
     * page finished first, then the detail response arrives and hides it.
     */
    private void disappearLoadingLayout() {
        if (isWebViewLoaded && isPageLoaded) {
            hiddenLoadingAnimation();
        }
    }

    /**
     * Loads both drawables once and reuses them, then adds one unselected dot per image with 5 px
     * side padding; it adds to the existing dots without removing any.
     */
    private void initIndicate(int size) {
        if (mIndicatorLayout == null) {
            return;
        }
        if (mNotSelectedDrawable == null) {
            mNotSelectedDrawable = ResUtil.getDrawable(R.drawable.circle_indicator_not_selected);
        }
        if (mSelectedDrawable == null) {
            mSelectedDrawable = ResUtil.getDrawable(R.drawable.circle_indicator);
        }
        for (int i = 0; i < size; i++) {
            ImageView image = new ImageView(mContext);
            image.setImageDrawable(mNotSelectedDrawable);
            image.setPadding(5, 0, 5, 0);
            mIndicatorLayout.addView(image);
        }
        // The first dot is marked selected because the pager starts on a multiple of the image
        // count.
        changeIndicateChecked(0);
    }

    /**
     * Only acts when the dot count equals the URL count; with a single image no dots are added, so
     * 0 differs from 1 and nothing happens. A pos outside the dot range leaves every dot
     * unselected.
     */
    private void changeIndicateChecked(int pos) {
        if (mIndicatorLayout == null) {
            return;
        }
        int count = mIndicatorLayout.getChildCount();
        if (count != mImgUrlList.size()) {
            return;
        }
        for (int i = 0; i < count; i++) {
            ImageView image = (ImageView) mIndicatorLayout.getChildAt(i);
            if (image == null) {
                return;
            }
            if (i == pos) {
                image.setImageDrawable(mSelectedDrawable);
            } else {
                image.setImageDrawable(mNotSelectedDrawable);
            }
        }
    }

    /**
     * Logs which screen the user came from, based on from, then finishes and returns true so the
     * activity does not handle the back press itself.
     */
    @Override
    public boolean onBackPressed() {
        if (from == 1918) {
            Analytics.onEvent(mContext, "suit_dtl_return", new StrPair("original_page", "main_page"));
        } else {
            Analytics.onEvent(mContext, "suit_dtl_return", new StrPair("original_page", "order_detail"));
        }
        finish();
        return true;
    }

    /**
     * Swaps the ViewPager's private mScroller field, found by reflection, for an ImageScroller
     * with a LinearOutSlowIn curve and the given duration in ms. On any caught reflection failure
     * the error goes to L.e and the pager keeps its own scroller.
     */
    private void setPagerVelocity(int speed, ViewPager viewpager) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Interpolator interpolator = new LinearOutSlowInInterpolator();
            ImageScroller scroller = new ImageScroller(mContext, interpolator);
            scroller.setDuration(speed);
            field.set(viewpager, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            L.e(e);
        }
    }

    /**
     * Without network it shows the empty layout at once and starts no request; its click listener
     * comes back here.
     */
    private void loadData() {
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toast(this, R.string.no_network);
            hiddenLoadingAnimation();
            mNoNetworkLayout.setVisibility(View.VISIBLE);
        } else {
            // The sid is joined with "&", so the common parameter string is the part that opens
            // the query; the token header map is sent with the page request.
            webView.loadUrl(LOAD_URL + ParamBuild.getCommonUrlParam() + "&sid=" + String.valueOf(mOrigSuitId), ParamBuild.getTokenHeader());
            // Once the suite is shown, a retry (the intro page failed) asks only for the page again:
            // the detail listener appends images, dots, grid toys and the toy count.
            if (!isPageLoaded) {
                if (suiteApi == null) {
                    suiteApi = new SuiteApi();
                }
                suiteApi.detail(mOrigSuitId, mRequestListener);
            }
        }
    }

    /**
     * Applies the detail response to the views and fields. Failure and error both hide the
     * animation and show the empty layout, which leads back to loadData.
     */
    private ToyNetResponseListener initRequestListener() {
        return new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse response) {
                super.onRequestSucceed(request, response);
                JsonElement mElement = response.data;
                // getAsJsonObject throws if the data element is not a JSON object.
                JsonObject result = mElement.getAsJsonObject();
                PackDetailGroup packDetailGroup = GsonHelper.fromJson(result, new TypeToken<PackDetailGroup>() {
                }.getType());
                // A null group changes nothing and leaves isPageLoaded false, so the loading
                // animation stays up.
                if (packDetailGroup != null) {
                    List<String> imglist = packDetailGroup.images;
                    if (imglist != null) {
                        // URLs are appended to the shared list; the adapter is created once over
                        // that list, so later appends reach the same adapter.
                        mImgUrlList.addAll(packDetailGroup.images);
                        if (mAdapter == null) {
                            mAdapter = new ImagePagerAdapterForSuite(mContext, mImgUrlList);
                        }
                        mImageViewPager.setAdapter(mAdapter);
                        // Only with more than one image does the pager get swiping, dots and the
                        // page listener that moves the selected dot.
                        if (imglist.size() > 1) {
                            mImageViewPager.setEnabled(true);
                            initIndicate(imglist.size());
                            mImageViewPager.addOnPageChangeListener(new CyclicViewPagerChangeListener(mImgUrlList.size()) {
                                @Override
                                public void onPageSelect(int position) {
                                    changeIndicateChecked(position);
                                    Analytics.onEvent(mContext, "toy_dtl_slide_head_pic");
                                }
                            });
                        }
                        // Starts at image count times 256, a multiple of the count, e.g. 3 images
                        // give 768, so a position taken modulo the count lands on the first image
                        // with hundreds of pages of room in both directions.
                        mImageViewPager.setCurrentItem(imglist.size() << 8);
                    }
                    helper = new ShareHelper(getActivity(), false, packDetailGroup.content, packDetailGroup.title, packDetailGroup.url, packDetailGroup.images);
                    mSuiteId = packDetailGroup.suiteId;
                    mToyCount = packDetailGroup.toyCount;
                    mRentPrice = packDetailGroup.unitRent;
                    mDepositPrice = packDetailGroup.suiteDeposit;
                    mName = packDetailGroup.name;
                    mSuitAge = packDetailGroup.ageRange;
                    mRentUnit = packDetailGroup.rentPeriodType;
                    mStockNum = packDetailGroup.stockNum;
                    depotName = packDetailGroup.depotName;
                    sw = packDetailGroup.sw;
                    // Any non-zero isReserved counts as already reserved.
                    mIsReserved = (packDetailGroup.isReserved != 0);
                    if (packDetailGroup.images != null && !packDetailGroup.images.isEmpty()) {
                        mSuiteImage = packDetailGroup.images.get(0);
                    }
                    mTitleView.setText(mName);
                    mSuitableView.setText(String.format("%s%s", SUIT_AGE_TITLE, mSuitAge));
                    // Rent is shown as the formatted unit rent followed by the label RentUnitType
                    // gives for rentPeriodType.
                    mRentPriceView.setText(String.format("%s元/%s", NumberConvertUtils.formatDouble(packDetailGroup.unitRent), RentUnitType.getType(mRentUnit)));
                    mOrigPriceView.setText(String.format("%s%s元", ORIG_PRICE_TITLE, NumberConvertUtils.formatDouble(packDetailGroup.disPrice)));
                    // setFlags replaces all paint flags with strike-through plus anti-aliasing,
                    // which marks the market price as crossed out.
                    mOrigPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    // Appends the count and the piece unit to whatever text the layout already
                    // shows in this view.
                    mToyNumView.setText(String.format("%s%s%s", mToyNumView.getText(), String.valueOf(mToyCount), NUM));
                    // In reservation mode the stock notice shows the depot name and the button
                    // offers registration, or shows it as booked and greyed when the response says
                    // it is already reserved.
                    if (sw == 2) {
                        ViewUtil.showView(stockLayout, false);
                        stockText.setText(depotName);
                        mCfmButton.setText("预约登记");
                        if (mIsReserved) {
                            mCfmButton.setBackgroundColor(ResUtil.getColor(R.color.hint_gray_2));
                            mCfmButton.setText(R.string.has_book);
                        }
                    } else {
                        ViewUtil.goneView(stockLayout, false);
                    }
                    mTagView.setText(packDetailGroup.tag);
                    // Adds the response toys to the grid; onItemClick and the presubmission read
                    // them back from mSingleToyList.
                    mGridAdapter.addGridList(packDetailGroup.toys);
                    // Set only after every view is filled, so the gated actions in onClick never
                    // see half-applied data.
                    isPageLoaded = true;
                    disappearLoadingLayout();
                }
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                hiddenLoadingAnimation();
                mNoNetworkLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                hiddenLoadingAnimation();
                mNoNetworkLayout.setVisibility(View.VISIBLE);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Clicks that ViewUtil treats as a fast double click are dropped entirely, including back
        // and retry.
        if (!ViewUtil.isFastDoubleClick()) {
            if (v.getId() == R.id.left) {
                onBackPressed();
            }
            if (v.getId() == R.id.empty) {
                mNoNetworkLayout.setVisibility(View.GONE);
                loadData();
            }
            // Toolbar actions and confirm are ignored until both loads have finished. Back and
            // retry, checked above, always work.
            if (isWebViewLoaded && isPageLoaded) {
                switch (v.getId()) {
                    case R.id.right01:
                        Analytics.onEvent(mContext, "suit_dtl_customer_service");
                        OpenChatHelper.contactUs(this);
                        break;
                    case R.id.right02:
                        Analytics.onEvent(mContext, "suit_dtl_share", new StrPair("suite_name", mName));
                        // The share helper is built from the response's content, title, URL and
                        // images in the detail listener.
                        if (helper != null) {
                            helper.invite2Share(v);
                        }
                        break;
                    case R.id.empty_image:
                        mNoNetworkLayout.setVisibility(View.GONE);
                        loadData();
                        break;
                    case R.id.cfm_btn:
                        // Confirm needs network, then login; without login it opens Login and
                        // returns, so the branches below run only for a logged-in user.
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toast(this, ResUtil.getString(R.string.no_network));
                        } else {
                            if (!UserUtil.getLoginStatus()) {
                                startActivity(ReusingActivityHelper.builder(this).setFragment(Login.class, null).build());
                                return;
                            }
                            if (sw == 2) {
                                if (userApi == null) {
                                    userApi = new UserApi();
                                }
                                Analytics.onEvent(mContext, "suit_dtl_book_suit", new StrPair("suit_name", mName));
                                // Sends the reservation with the suite id and shows the server
                                // message, or the error text, as a toast.
                                userApi.want(mSuiteId, -1, 101, new ToyNetResponseListener() {
                                    @Override
                                    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                                        super.onRequestSucceed(request, data);
                                        ToastUtil.toast(data.msg);
                                    }

                                    @Override
                                    public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                                        super.onRequestFailed(request, data);
                                        ToastUtil.toast(data.msg);
                                    }

                                    @Override
                                    public void onError(Request<ToyResponse> request, DescribableException error) {
                                        super.onError(request, error);
                                        ToastUtil.toast(error.toString());
                                    }
                                });
                                // The button is greyed and marked booked right after sending,
                                // without waiting for the response.
                                mCfmButton.setBackgroundColor(ResUtil.getColor(R.color.hint_gray_2));
                                mCfmButton.setText(R.string.has_book);
                            } else {
                                // Both branches below build the same toy list and presubmission;
                                // they differ only in the original_page analytics label chosen by
                                // from.
                                if (from == 1918) {
                                    if (UserUtil.getLoginStatus()) {
                                        List<rentLimit.ToyInfo> newListInfo = new ArrayList<>();
                                        rentLimit.ToyInfo info;
                                        for (Toy toy : mSingleToyList) {
                                            // Each toy becomes an id and quantity pair, with a
                                            // quantity of 0 sent as 1; e.g. toys with toyNum 0 and
                                            // 2 are sent with 1 and 2.
                                            info = new rentLimit.ToyInfo(toy.toyId, toy.toyNum == 0 ? 1 : toy.toyNum);
                                            newListInfo.add(info);
                                        }

                                        String newToysJson = GsonHelper.toJson(newListInfo);
                                        if (orderApi == null) {
                                            orderApi = new OrderApi();
                                        }
                                        // On success CreateOrder gets the suite fields and toys
                                        // along with the presubmission result as a JSON string; on
                                        // failure the server message is shown.
                                        orderApi.presubmit(newToysJson, -1, -1, -1, -2, -1, -1, new ToyNetResponseListener() {
                                            @Override
                                            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                                                super.onRequestSucceed(request, data);
                                                Analytics.onEvent(mContext, "suit_dtl_place_order", new StrPair("original_page", "main_page"), new StrPair("account_state", "login"));
                                                Bundle bundle = new Bundle();
                                                bundle.putLong("suiteId", mSuiteId);
                                                bundle.putString("img", mSuiteImage);
                                                bundle.putString("name", mName);
                                                bundle.putLong("rentprice", mRentPrice);
                                                bundle.putLong("depositPrice", mDepositPrice);
                                                bundle.putInt("toynum", mToyCount);
                                                bundle.putInt("rentUnit", mRentUnit);
                                                bundle.putString("suitage", mSuitAge);
                                                bundle.putBoolean("reTry", reTry);
                                                bundle.putParcelableArrayList("toys", mSingleToyList);
                                                bundle.putString("psInfo", data.data.toString());
                                                startActivity(ReusingActivityHelper.builder(mContext).setFragment(CreateOrder.class, bundle).build());
                                            }

                                            @Override
                                            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                                                super.onRequestFailed(request, data);
                                                ToastUtil.toast(data.msg);
                                            }
                                        });
                                    } else {
                                        Analytics.onEvent(mContext, "suit_dtl_place_order", new StrPair("original_page", "main_page"), new StrPair("account_state", "logout"));
                                        startActivityForResult(ReusingActivityHelper.builder(mContext).setFragment(Login.class, null).build(), 1900);
                                    }
                                } else {
                                    if (UserUtil.getLoginStatus()) {
                                        List<rentLimit.ToyInfo> newList = new ArrayList<>();
                                        rentLimit.ToyInfo info;
                                        for (Toy toy : mSingleToyList) {
                                            info = new rentLimit.ToyInfo(toy.toyId, toy.toyNum == 0 ? 1 : toy.toyNum);
                                            newList.add(info);
                                        }
                                        String newToysJson = GsonHelper.toJson(newList);
                                        if (orderApi == null) {
                                            orderApi = new OrderApi();
                                        }
                                        orderApi.presubmit(newToysJson, -1, -1, -1, -2, -1, -1, new ToyNetResponseListener() {
                                            @Override
                                            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                                                super.onRequestSucceed(request, data);
                                                Analytics.onEvent(mContext, "suit_dtl_place_order", new StrPair("original_page", "order_detail"), new StrPair("account_state", "login"));
                                                Bundle bundle = new Bundle();
                                                bundle.putLong("suiteId", mSuiteId);
                                                bundle.putString("img", mSuiteImage);
                                                bundle.putString("name", mName);
                                                bundle.putLong("rentprice", mRentPrice);
                                                bundle.putLong("depositPrice", mDepositPrice);
                                                bundle.putInt("toynum", mToyCount);
                                                bundle.putInt("rentUnit", mRentUnit);
                                                bundle.putString("suitage", mSuitAge);
                                                bundle.putBoolean("reTry", reTry);
                                                bundle.putParcelableArrayList("toys", mSingleToyList);
                                                bundle.putString("psInfo", data.data.toString());
                                                startActivity(ReusingActivityHelper.builder(mContext).setFragment(CreateOrder.class, bundle).build());
                                            }

                                            @Override
                                            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                                                super.onRequestFailed(request, data);
                                                ToastUtil.toast(data.msg);
                                            }
                                        });
                                    } else {
                                        Analytics.onEvent(mContext, "suit_dtl_place_order", new StrPair("original_page", "order_detail"), new StrPair("account_state", "logout"));
                                        startActivityForResult(ReusingActivityHelper.builder(mContext).setFragment(Login.class, null).build(), 1900);
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    public void confirm(View v) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2:
                OpenChatHelper.handleRequestPermissionsResult(this, permissions, grantResults);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Toy singleToy = mSingleToyList.get(position);
        Analytics.onEvent(mContext, "suit_dtl_click_toy", new StrPair("toy_name", singleToy.toyName), new StrPair("toy_price", NumberConvertUtils.formatDouble(singleToy.price)), new StrPair("toy_sequence", String.valueOf(position)));
        Bundle bundle = new Bundle();
        bundle.putString("title", singleToy.toyName);
        bundle.putDouble("rentprice", singleToy.price);
        bundle.putLong("id", singleToy.toyId);
        startActivity(ReusingActivityHelper.builder(this).setFragment(ToyDetail.class, bundle).build());
    }

    /**
     * Pending user, suite and order requests are cancelled before the view is torn down, so their
     * listeners do not touch released views.
     */
    @Override
    public void onDestroyView() {
        if (userApi != null) {
            userApi.cancelAll();
        }
        if (suiteApi != null) {
            suiteApi.cancelAll();
        }
        if (orderApi != null) {
            orderApi.cancelAll();
        }
        super.onDestroyView();
    }
}
