/*
 * Shows the signed-in user's want list in a pull-to-refresh RecyclerView, with a floating section
 * header and a cart count badge. onActivityCreated runs initWantList, which checks login and then
 * calls onRefresh. onRefresh sends the want-list request and the cart request; the shared listener
 * parses WantListData, joins its is and oos lists in that order and hands them to the adapter.
 * initToolBar then installs a scroll listener that moves the header and switches its title at the
 * boundary between the two parts. Adapter callbacks, results from launched screens and
 * WantListRefreshEvent all lead back to onRefresh.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.activity.MainActivity;
import com.ellania.toy.adapter.WantListAdapter;
import com.ellania.toy.eventbus.WantListRefreshEvent;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.CartInfo;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.ToyAndSuite;
import com.ellania.toy.model.WantListData;
import com.ellania.toy.netapi.CartApi;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment itself receives every adapter callback (click, long click, refresh, add to cart)
 * and the host activity's back-press callback, so all list actions come back to the methods below.
 */
public class WantList extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, WantListAdapter.OnItemClickListener, WantListAdapter.RefreshList, WantListAdapter.OnItemLongClickListener, ReusingActivity.onBackPressedCallback, WantListAdapter.AddToShoppingCart {

    /**
     * Both API objects are created on first use in onRefresh, deleteToy or initCartInfo and then
     * reused.
     */
    public CartApi cartApi;
    public UserApi userApi;
    private View parent;
    private RecyclerView recyclerView;
    private WantListAdapter wantListAdapter;
    private LinearLayoutManager mManager;
    /**
     * Holds the last parsed want-list response and stays null until the first successful request,
     * so initToolBar and the scroll listener only run once it is set.
     */
    private WantListData wantListData;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<ToyAndSuite> mList;
    /**
     * Reset to false in onDestroyView.
     */
    public boolean isEditMode;
    private TextView toysCountView;
    private ImageView shoppingCart;
    private CartInfo cartInfo;
    private RelativeLayout titleContainer;
    private TextView titleType;
    private TextView titleDes;
    /**
     * Kept so initToolBar can detach the old listener before it attaches a new one on each
     * successful refresh.
     */
    private RecyclerView.OnScrollListener scrollListener;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.want_toy_list, container, false);
        // One adapter instance lives as long as the view; each refresh pushes new data into it
        // through updateToys.
        wantListAdapter = new WantListAdapter(this);
        wantListAdapter.setOnItemClickListener(this);
        wantListAdapter.setOnItemLongClickListener(this);
        wantListAdapter.setAddToShoppingCart(this);
        wantListAdapter.setRefreshListListener(this);

        recyclerView = (RecyclerView) parent.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        mManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(wantListAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) parent.findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.font_orange);
        swipeRefreshLayout.setOnRefreshListener(this);

        toysCountView = (TextView) parent.findViewById(R.id.toys_count);
        shoppingCart = (ImageView) parent.findViewById(R.id.shopping_cart);
        titleContainer = (RelativeLayout) parent.findViewById(R.id.title_container);
        // Returning true consumes every touch on the floating header, so taps and drags on it do
        // not reach the list rows beneath it.
        titleContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        titleType = (TextView) parent.findViewById(R.id.title_type);
        titleDes = (TextView) parent.findViewById(R.id.title_des);
        // Cart icon taps go to onClick, which opens ShoppingCart with request code 1934.
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.shopping_cart}, this);
        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in initView because setToolbar and the later requests need the
        // attached activity.
        initWantList();
    }

    /**
     * Precondition: wantListData and its is list are non-null, which the listener ensures before
     * calling this method. With an empty is list the rows start with oos items, so the header
     * starts in the second-section state.
     */
    private void initToolBar() {
        L.e("init toolbar ");
        if (wantListData.is.size() == 0) {
            titleType.setText(ResUtil.getString(R.string.want_list_title_type_soon));
            ViewUtil.showView(titleDes, false);
        } else {
            titleType.setText(ResUtil.getString(R.string.want_list_title_type));
            ViewUtil.goneView(titleDes, false);
        }
        // Without this removal, every refresh would add one more listener and each scroll would
        // run the header logic several times.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            private int dy;
            private int position;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is only enabled while the first child's top is at or below the
                // list's top edge. For example, top = -20 after a small scroll turns it off, so a
                // downward drag scrolls the list back instead of starting a reload.
                this.dy = dy;
                View view0 = recyclerView.getChildAt(0);
                int top = 0;
                if (recyclerView == null || recyclerView.getChildCount() == 0) {
                    top = 0;
                } else {
                    top = view0.getTop();
                }
                swipeRefreshLayout.setEnabled((top >= 0));
                scrollToolAndHeader(recyclerView, dy);
            }

            // The header is reset to its rest position, then pushed up while the last row of the
            // first part leaves the screen. Example: header height 120 and that row's bottom at 80
            // give a translation of -40, so the header moves with the row.
            private void scrollToolAndHeader(RecyclerView recyclerView, int dy) {
                ViewHelper.setTranslationY(titleContainer, 0);
                position = mManager.findFirstVisibleItemPosition();
                if (position == wantListData.is.size() - 1) {
                    View view = mManager.findViewByPosition(position);
                    if (view != null) {
                        int move = view.getBottom();
                        int min = titleContainer.getHeight();
                        if (move < min) {
                            ViewHelper.setTranslationY(titleContainer, move - min);
                        }
                    } else {
                        // When the row at that position has no attached view, the want list is
                        // requested again through the shared listener.
                        userApi.want(listener);
                    }
                }

                // The title follows the first visible row. Positions at or past is.size() belong
                // to the oos part, because the adapter list holds is items first.
                if (position >= wantListData.is.size()) {
                    titleType.setText(ResUtil.getString(R.string.want_list_title_type_soon));
                    ViewUtil.showView(titleDes, false);
                } else {
                    titleType.setText(ResUtil.getString(R.string.want_list_title_type));
                    ViewUtil.goneView(titleDes, false);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Both branches set the same toolbar. When signed out, the list is hidden and a login prompt
     * is shown instead. Its button opens Login with request 1900, and a RESULT_OK from it repeats
     * the signed-in path in onActivityResult.
     */
    private void initWantList() {
        if (UserUtil.getLoginStatus()) {
            setToolbar(ResUtil.getString(R.string.my_want_list), R.drawable.back, 0, 0, 0);
            ViewUtil.showView(recyclerView, false);
            ViewUtil.showView(swipeRefreshLayout, false);
            ViewUtil.goneView(parent.findViewById(R.id.user_not_login), false);
            ViewUtil.goneView(parent.findViewById(R.id.net_error), false);
            onRefresh();
        } else {
            setToolbar(ResUtil.getString(R.string.my_want_list), R.drawable.back, 0, 0, 0);
            ViewUtil.goneView(recyclerView, false);
            ViewUtil.goneView(swipeRefreshLayout, false);
            ViewUtil.showView(parent.findViewById(R.id.user_not_login), false);
            ViewUtil.goneView(parent.findViewById(R.id.net_error), false);
            ViewUtil.setChildOnClickListener(parent, new int[]{R.id.login}, this);
        }
    }

    /**
     * Every reload ends up here: the swipe gesture, a tap on the network-error panel, activity
     * results, the adapter's refresh callback and the event bus. The header stays hidden until the
     * listener gets data and shows it again.
     */
    @Override
    public void onRefresh() {
        Analytics.onEvent(getActivity(), "cart_refrech");
        ViewUtil.goneView(titleContainer, false);
        if (!SystemUtil.isNetworkAvailable()) {
            setToolbar(ResUtil.getString(R.string.my_want_list), R.drawable.back, 0, 0, 0);
            View netError = parent.findViewById(R.id.net_error);
            // The error panel itself retries, so the user can reload after connectivity returns
            // without a pull gesture, which is hidden along with the list.
            netError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            });
            ViewUtil.showView(netError, false);
            ViewUtil.goneView(recyclerView, false);
            ViewUtil.goneView(swipeRefreshLayout, false);
            ViewUtil.goneView(parent.findViewById(R.id.user_not_login), false);
            ToastUtil.toast(getActivity(), ResUtil.getString(R.string.no_network));
        } else {
            if (userApi == null) {
                userApi = new UserApi();
            }
            showLoadingAnimation();
            // The want-list and cart requests are sent one after the other without waiting, so
            // their callbacks can arrive in either order and update separate views.
            userApi.want(listener);

            initCartInfo();
        }
    }

    /**
     * Updates only the badge over the cart icon. This method is also called after the add-to-cart
     * animation ends, so the count reflects the newly added item.
     */
    private void initCartInfo() {
        if (cartApi == null) {
            cartApi = new CartApi();
        }
        cartApi.list(new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                CartInfo cartInfo = GsonHelper.fromJson(data.data, CartInfo.class);
                L.e("cart count" + cartInfo.rentTotalCount);
                if (cartInfo.rentTotalCount > 0) {
                    ViewUtil.showView(toysCountView, false);
                    // Counts above 99 are capped in the text. For example, 150 shows "99+", 7
                    // shows "7", and 0 hides the badge through the branch below.
                    toysCountView.setText(String.valueOf(cartInfo.rentTotalCount > 99 ? "99+" : cartInfo.rentTotalCount));
                } else {
                    ViewUtil.goneView(toysCountView, false);
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Type 1 rows are toys and open ToyDetail with toyId under request 1926, which reloads only on
     * RESULT_OK. Other rows open SuiteDetail with suiteId through plain startActivity, so
     * returning from it causes no reload. The analytics label is "enable" when the item is in the
     * is part.
     */
    @Override
    public void onItemClick(View view, int position) {
        ToyAndSuite toy = wantListAdapter.getItemAtPosition(position);
        if (toy != null) {
            if (toy.type == 1) {
                Analytics.onEvent(getActivity(), "want_list_click_toy", new StrPair("toy_name", toy.toyName), new StrPair("toy_type", wantListData.is.contains(toy) ? "enable" : "disable"), new StrPair("remain_days", toy.arrivalDays));
                Bundle bundle = new Bundle();
                bundle.putLong("id", toy.toyId);
                bundle.putInt("from", 1934);
                startActivityForResult(ReusingActivityHelper.builder(this).setFragment(ToyDetail.class, bundle).build(), 1926);
            } else {
                Analytics.onEvent(getActivity(), "want_list_click_suit", new StrPair("suit_name", toy.toyName), new StrPair("suit_type", wantListData.is.contains(toy) ? "enable" : "disable"), new StrPair("remain_days", toy.arrivalDays));
                Bundle bundle = new Bundle();
                bundle.putLong("id", toy.suiteId);
                startActivity(ReusingActivityHelper.builder(this).setFragment(SuiteDetail.class, bundle).build());
            }
        }
    }

    /**
     * The position is captured at long-press time and passed through the confirm dialog to
     * deleteToy, which removes that adapter row after the server call succeeds.
     */
    @Override
    public void onItemLongClick(View view, final int positon) {
        final ToyAndSuite toy = wantListAdapter.getItemAtPosition(positon);
        if (toy != null) {
            DialogUtils.showConfirm(getActivity(), ResUtil.getString(R.string.app_tip), toy.type == 1 ? ResUtil.getString(R.string.delete_want_toy_sure) : ResUtil.getString(R.string.delete_want_suite_sure), new DialogUtils.BaseConfirmCallback() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    super.onPositive(dialog);
                    if (toy.type == 1) {
                        Analytics.onEvent(getActivity(), "want_list_click_delete", new StrPair("toy_name", toy.name));
                    } else {
                        Analytics.onEvent(getActivity(), "want_list_click_delete", new StrPair("suit_name", toy.name));
                    }
                    deleteToy(toy, positon);
                }
            });
        }
    }

    /**
     * The server gets type, toyId and suiteId together and decides which id applies. On success
     * only the adapter row is removed; wantListData keeps its lists until the next refresh, and
     * the header logic reads those sizes. Failure and error callbacks only log, so the row stays.
     */
    private void deleteToy(ToyAndSuite toy, final int position) {
        if (userApi == null) {
            userApi = new UserApi();
        }
        userApi.deleteWant(toy.type, toy.toyId, toy.suiteId, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                L.e("delete want success");
                L.e(data.data);
                wantListAdapter.remove(position);
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                L.e("failed");
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                L.e("error");
            }
        });
    }

    /**
     * The left view acts as back only when the host is a ReusingActivity; in any other host the
     * click does nothing. Ids not listed here go to the base fragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                if (getActivity() instanceof ReusingActivity) {
                    onBackPressed();
                }
                break;
            case R.id.login:
                startActivityForResult(ReusingActivityHelper.builder(this).setFragment(Login.class, null).build(), 1900);
                break;
            case R.id.shopping_cart:
                startActivityForResult(ReusingActivityHelper.builder(this).setFragment(ShoppingCart.class, null).build(), 1934);
                break;
            default:
                super.onClick(v);
                break;
        }

    }

    /**
     * Every handled code reloads the list in at least one case. 1900 (Login) first restores the
     * list views hidden by the signed-out branch. 1905 with RESULT_OK reloads inside MainActivity
     * and otherwise closes this screen with RESULT_OK. 1926 (ToyDetail) reloads only on RESULT_OK,
     * and 1934 (ShoppingCart) always reloads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1900:
                if (resultCode == Activity.RESULT_OK) {
                    ViewUtil.showView(recyclerView, false);
                    ViewUtil.showView(swipeRefreshLayout, false);
                    ViewUtil.goneView(parent.findViewById(R.id.user_not_login), false);
                    onRefresh();
                }
                break;
            case 1905:
                if (resultCode == Activity.RESULT_OK) {
                    if (getActivity() instanceof MainActivity) {
                        onRefresh();
                    } else {
                        finish(Activity.RESULT_OK);
                    }
                } else {
                    onRefresh();
                }
                break;
            case 1926:
                if (resultCode == Activity.RESULT_OK) {
                    onRefresh();
                }
                break;
            case 1934:
                onRefresh();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Shared by onRefresh and the scroll listener, so a reload started by scrolling also rebuilds
     * the adapter and the header listener.
     */
    public ToyNetResponseListener listener = new ToyNetResponseListener() {
        @Override
        public void onRequestSucceed(final Request<ToyResponse> request, ToyResponse data) {
            super.onRequestSucceed(request, data);
            swipeRefreshLayout.setRefreshing(false);
            ViewUtil.showView(recyclerView, false);
            ViewUtil.showView(swipeRefreshLayout, false);
            ViewUtil.goneView(parent.findViewById(R.id.net_error), false);
            wantListData = GsonHelper.fromJson(data.data, WantListData.class);

            // The empty panel is shown when parsing gives null or when both lists are null or
            // empty; a non-empty list in either part hides it.
            if (wantListData == null || (wantListData.oos == null || wantListData.oos.isEmpty()) && (wantListData.is == null || wantListData.is.isEmpty())) {
                showEmpty();
            } else {
                ViewUtil.goneView(parent.findViewById(R.id.empty), false);
            }
            if (wantListData != null) {
                if (wantListData != null) {
                    // Null lists become empty lists so that the join below and initToolBar's size
                    // checks cannot fail. Example: is with 3 items and oos with 2 make a 5-row
                    // list, rows 0 to 2 are the first part, and the header starts moving at row 2.
                    if (wantListData.is == null) {
                        wantListData.is = new ArrayList<>();
                    }
                    if (wantListData.oos == null) {
                        wantListData.oos = new ArrayList<>();
                    }
                    ArrayList<ToyAndSuite> list = new ArrayList<>();
                    list.addAll(wantListData.is);
                    list.addAll(wantListData.oos);
                    mList = list;
                    ViewUtil.showView(titleContainer, false);
                    wantListAdapter.updateToys(list, wantListData.is, wantListData.oos);
                    // Setting the same adapter again makes the RecyclerView drop its current item
                    // views and bind all rows again.
                    recyclerView.setAdapter(wantListAdapter);
                    initToolBar();
                } else {
                    ViewUtil.goneView(titleContainer, false);
                }
            }
            hiddenLoadingAnimation();
            L.e("want success");
        }

        // A failed response only stops the spinners; whatever was shown before stays on screen.
        @Override
        public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
            super.onRequestFailed(request, data);
            L.e("failed");
            hiddenLoadingAnimation();
            swipeRefreshLayout.setRefreshing(false);
        }

        // A transport error, unlike a failed response, also shows the empty panel over the list.
        @Override
        public void onError(Request<ToyResponse> request, DescribableException error) {
            super.onError(request, error);
            showEmpty();
            L.e("error");
            hiddenLoadingAnimation();
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * The go-home button behaves according to the host. Inside a ReusingActivity it starts
     * MainActivity with NEW_TASK, CLEAR_TOP and SINGLE_TOP plus a "code" extra, so an existing
     * MainActivity below comes to the front. Any other host is cast to MainActivity and switched
     * to tab 0.
     */
    private void showEmpty() {
        View empty = parent.findViewById(R.id.empty);
        View goHomePage = empty.findViewById(R.id.go_home_page);
        goHomePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ReusingActivity) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("code", 1914);
                    getActivity().startActivity(intent);
                } else {
                    ((MainActivity) getActivity()).setTabPage(0);
                }
            }
        });
        ViewUtil.showView(empty, false);
    }

    /**
     * Pending cart requests are cancelled so their callbacks do not touch views that no longer
     * exist.
     */
    @Override
    public void onDestroyView() {
        if (cartApi != null) {
            cartApi.cancelAll();
        }
        isEditMode = false;
        super.onDestroyView();
    }

    /**
     * Returning true tells the host activity that the back press is handled after this fragment
     * finishes.
     */
    @Override
    public boolean onBackPressed() {
        finish();
        return true;
    }

    /**
     * The flying ball only runs for toys (type 1) and only once per item, because hasDoAnim is set
     * on the model object itself. The start point is the tapped view's position in window
     * coordinates.
     */
    @Override
    public void addToShoppingCart(final View v, ToyAndSuite toy, int position) {
        if (toy.type == 1 && !toy.hasDoAnim) {
            toy.hasDoAnim = true;
            int[] startLocation = new int[2];
            v.getLocationInWindow(startLocation);
            final ImageView ball = new ImageView(v.getContext());
            ball.setImageResource(R.mipmap.paowuxian);
            setAnim(ball, startLocation);
        }
    }

    /**
     * Adds a full-window transparent layer on top of the decor view so the ball can fly over every
     * other view, including the toolbar.
     */
    private ViewGroup createAnimLayout() {
        ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Removes the decor view's last child, which is the animation layer only while nothing has
     * been added to the decor view after it.
     */
    private void clearAnim() {
        ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
        rootView.removeView(rootView.getChildAt(rootView.getChildCount() - 1));
    }

    /**
     * The layer fills the window, so these margins place the ball at the same window coordinates
     * as the tapped view.
     */
    private View addViewToAnimLayout(final View view, int[] location) {
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * Two translations with different interpolators run together. X moves at a constant speed and
     * Y speeds up, which gives a curved throw toward the cart icon over 400 ms.
     */
    private void setAnim(final android.view.View v, int[] startLocation) {

        ViewGroup animMaskLayout = createAnimLayout();
        animMaskLayout.addView(v);
        View view = addViewToAnimLayout(v, startLocation);

        int[] endLocation = new int[2];
        shoppingCart.getLocationInWindow(endLocation);
        // Offsets are relative to the ball's start. Example: start (100, 800), cart at (900, 60),
        // width 80: endX = 900 - 100 + 40 = 840 and endY = 60 - 800 = -740.
        int endX = endLocation[0] - startLocation[0] + shoppingCart.getWidth() / 2;
        int endY = endLocation[1] - startLocation[1];

        TranslateAnimation translateAnimationX = new TranslateAnimation(shoppingCart.getWidth() / 2, endX,
                0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, shoppingCart.getHeight() / 2, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        // With false, each child animation keeps its own interpolator; a shared interpolator would
        // flatten the curve into a straight line.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        // The duration set on the AnimationSet is applied to both child animations.
        set.setDuration(400);// 动画的执行时间
        view.startAnimation(set);
        // 动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
                initCartInfo();
            }
        });
    }

    /**
     * Called by the adapter through its RefreshList callback and uses the same reload path as a
     * swipe.
     */
    @Override
    public void refresh() {
        onRefresh();
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, which onRefresh needs because it
     * changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(WantListRefreshEvent event) {
        L.e("eventbus:WantListRefreshEvent-----reciever");
        onRefresh();
    }
}
