/*
 * Shows a paginated, filterable grid of toys that the user can add to a rental cart, building on
 * BaseFilterList for the grid, adapter, query, swipe layout and cart badge views. Launch arguments
 * set the scene, exchange mode, order id and the relet and in-rent toy lists, and the order id and
 * lists are passed on to the search, detail and cart screens. ToyApi supplies pages through
 * loadData: the first page on refresh, and later pages keyed by the adapter's start id on
 * load-more. CartApi handles adding to the cart, and server refusal codes open confirm dialogs
 * that can retry, update the cart or register interest through UserApi. The badge count is
 * refreshed when the detail, cart or 1900 screens return.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.activity.MainActivity;
import com.ellania.toy.customview.LoadMoreGridView;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.CartInfo;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.Toy;
import com.ellania.toy.netapi.CartApi;
import com.ellania.toy.netapi.ToyApi;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.Pref;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields here hold launch arguments read once in initView. parent, gridView, toysCountView,
 * shoppingCartView, swipeLayout, toyApi, userApi, query, name, toys and lastToyId are not declared
 * in this class and are shared with BaseFilterList.
 */
public class OptionalToyList extends BaseFilterList {

    /**
     * Created on the first cart list or add request and reused after that. onDestroyView cancels
     * its outstanding requests.
     */
    private CartApi cartApi;
    /**
     * When true, the member tips banner is never shown, neither at creation nor on refresh.
     */
    private boolean isExchange;
    /**
     * Read from the "porderId" argument and passed unchanged to the Search, ShoppingCart and
     * ToyDetail screens.
     */
    private String pOrderId;
    /**
     * Sent with each want request. It is 101 when there are no arguments or no "scene" key.
     */
    private int scene;
    /**
     * Both lists come from the arguments and stay null when absent. They are forwarded as they
     * are, without being read here.
     */
    private ArrayList<Toy> reletToyList;
    private ArrayList<Toy> inRentToyList;
    /**
     * Private "from" preferences. Their "from" int chooses how initShoppingCart fills the badge,
     * and onDestroyView clears the whole file.
     */
    private SharedPreferences sp;
    /**
     * Reported as the original_module analytics value. It is null when the argument is missing.
     */
    private String fromString;
    private ImageView shopingCart;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // sp must be set before initShoppingCart or onDestroyView runs, because both dereference
        // it.
        sp = getActivity().getSharedPreferences("from", Context.MODE_PRIVATE);
        scene = getArguments() != null ? getArguments().getInt("scene", 101) : 101;
        if (getArguments() != null){
            isExchange = getArguments().getBoolean("isExchange");
            reletToyList = getArguments().getParcelableArrayList("toys_relet");
            inRentToyList = getArguments().getParcelableArrayList("toys_inrent");
            pOrderId = getArguments().getString("porderId");
            fromString = getArguments().getString("from");
        }
        // findViewById and setShopCartView depend on the view tree built by the base class, so
        // they must run after this call.
        parent = super.initView(inflater, container, savedInstanceState);
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.submit, R.id.tips, R.id.close}, this);
        shopingCart = (ImageView) parent.findViewById(R.id.shopping_cart);
        // Only logged-in users outside exchange mode get the tips check. initTips then also
        // requires membership and a low close count.
        if (!isExchange && UserUtil.getLoginStatus())
            initTips();
        setShopCartView();
        Analytics.onEvent(mContext, "toy_list_original_module", new StrPair("original_module", fromString));
        return parent;
    }

    /**
     * Fills the cart badge in one of two ways. If the stored from flag equals 110125, the local
     * creatToysNum is used and the cart icon is swapped. Otherwise, for logged-in users, the
     * server cart is fetched and its rentTotalCount is shown. Logged-out users get no request, and
     * the badge is left as it was.
     */
    @Override
    protected void initShoppingCart() {
        if (sp.getInt("from", 0) == 110125) {
            ViewUtil.showView(toysCountView, false);
            if (creatToysNum > 0) {
                // The conditional mixes a String and an int, so String.valueOf gets either "99+"
                // or the boxed count. For example, 120 shows "99+" and 5 shows "5".
                toysCountView.setText(String.valueOf(creatToysNum > 99 ? "99+" : creatToysNum));
                shoppingCartView.setImageResource(R.mipmap.settlements);
            }
        } else {
            if (UserUtil.getLoginStatus()) {
                if (cartApi == null) cartApi = new CartApi();
                cartApi.list(new ToyNetResponseListener() {
                    @Override
                    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                        super.onRequestSucceed(request, data);
                        // The cart response data is parsed into CartInfo. Only rentTotalCount is
                        // read.
                        CartInfo cartInfo = GsonHelper.fromJson(data.data, CartInfo.class);
                        // A count of zero or less hides the badge. For example, a count of 150
                        // shows "99+" and 7 shows "7".
                        if (cartInfo.rentTotalCount > 0) {
                            ViewUtil.showView(toysCountView, false);
                            toysCountView.setText(String.valueOf(cartInfo.rentTotalCount > 99 ? "99+" : cartInfo.rentTotalCount));
                        } else
                            ViewUtil.goneView(toysCountView, false);
                    }
                });
            }
        }
    }

    @Override
    protected View inflateParent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.optional_toy_list, container, false);
    }

    /**
     * Fades the cart icon and badge to 0.1 alpha while the grid is flinging and restores full
     * opacity for touch scrolling, idle and any other state. Scroll position itself is ignored.
     */
    private void setShopCartView() {
        gridView.setCustomOnScrollListener(new LoadMoreGridView.LoadMoreGridViewOnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        shoppingCartView.setAlpha(0.1f);
                        toysCountView.setAlpha(0.1f);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    default:
                        shoppingCartView.setAlpha(1f);
                        toysCountView.setAlpha(1f);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * The banner shows only while the clickCount stored under the user's phone is below 3. Each
     * close tap adds one, so after the third close the banner no longer appears for that account.
     */
    private void initTips() {
        if (UserUtil.isMember() && Pref.get(UserUtil.getUserPhone()).getInt("clickCount", 0) < 3) {
            ViewUtil.setTextView(parent, R.id.tips_content, R.string.vip_tips);
            ViewUtil.showView(parent.findViewById(R.id.tips), false);
        }
    }

    /**
     * Handles the search, close and tips views and passes every other id to the base class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.right01://搜索
            Analytics.onEvent(getActivity(),"search_button_click");
            Bundle argument = new Bundle();
            argument.putString("porderId", pOrderId);
            argument.putParcelableArrayList("toys_inrent", inRentToyList);
            argument.putParcelableArrayList("toys_relet", reletToyList);
            // Search is always opened with scene 101, not with this screen's scene.
            argument.putInt("scene", 101);
            startActivity(ReusingActivityHelper.builder(this).setFragment(Search.class, argument).build());
            break;
        case R.id.close:
            ViewUtil.goneView(parent.findViewById(R.id.tips), false);
            Analytics.onEvent(getActivity(), "toy_list_close_reminder");
            // The counter is read and written under the current phone number's preferences, so
            // each account keeps its own count.
            Pref.get(UserUtil.getUserPhone()).put("clickCount", Pref.get(UserUtil.getUserPhone()).getInt("clickCount", 0) + 1);
            break;
        case R.id.tips:
            Analytics.onEvent(getActivity(), "toy_list_click_reminder");
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // With CLEAR_TOP plus SINGLE_TOP, activities above an existing MainActivity are
            // removed and that instance is reused instead of a new one being stacked. This screen
            // then finishes.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("code", 1925);
            startActivity(intent);
            finish();
            break;
        default:
            super.onClick(v);
        }
    }

    /**
     * The current badge text is recorded as toy_number. Request code 1934 routes the cart screen's
     * result back through onActivityResult.
     */
    @Override
    protected void openShoppingCart() {
        Analytics.onEvent(getActivity(), "opt_click_cart", new StrPair("toy_number", toysCountView.getText().toString()));
        Bundle intent = new Bundle();
        intent.putString("porderId", pOrderId);
        intent.putParcelableArrayList("toys_inrent", inRentToyList);
        intent.putParcelableArrayList("toys_relet", reletToyList);
        startActivityForResult(ReusingActivityHelper.builder(this).setFragment(ShoppingCart.class, intent).build(), 1934);
    }

    /**
     * Reloads the first page with start id -1. lastToyId is reset so that the next load-more is
     * not blocked by the guard in onLoadMore.
     */
    @Override
    public void onRefresh() {
        if (SystemUtil.isNetworkAvailable()) {
            loadData(GsonHelper.toJson(query), -1L, name, false);
            lastToyId = -1L;

            if (!isExchange && UserUtil.getLoginStatus())
                initTips();
        } else {
            ToastUtil.toastError(this, R.string.no_network);
            // Offline, no request is sent and so no callback can stop the refresh spinner, so it
            // is stopped here.
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Requests the next page only when the adapter's start id differs from the last one requested.
     * For example, once 350 has been requested, later scroll triggers that still report 350 are
     * skipped until new items change it or a refresh resets lastToyId.
     */
    @Override
    public void onLoadMore() {
        if (SystemUtil.isNetworkAvailable()) {
            long startToyId = optionalToyAdapter.getStartToyId();
            if (startToyId != lastToyId) {
                loadData(GsonHelper.toJson(query), startToyId, name, true);
                lastToyId = startToyId;
            }
        } else
            ToastUtil.toastError(this, R.string.no_network);
    }

    /**
     * q is the filter query as JSON, and id_start_end is -1 for a first page or the adapter's
     * start id for later pages. The response must be an object holding a "toys" array and an
     * "isEnd" flag.
     */
    protected void loadData(String q, long id_start_end, String name, final boolean isLoadMore) {
        if (toyApi == null)
            toyApi = new ToyApi();
        toyApi.list(q, id_start_end, name, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                JsonArray asJsonArray = data.data.getAsJsonObject().getAsJsonArray("toys").getAsJsonArray();
                boolean isEnd = data.data.getAsJsonObject().get("isEnd").getAsBoolean();

                // The parsed page is stored in the shared toys field before being added to, or
                // used to replace, the adapter contents.
                toys = GsonHelper.fromJson(asJsonArray, new TypeToken<List<Toy>>(){}.getType());
                // Once the server reports isEnd, further load-more triggers are turned off until a
                // later response re-enables them.
                gridView.setCanLoadMore(!isEnd);
                if (isLoadMore) {
                    optionalToyAdapter.addToys(toys);
                } else {
                    optionalToyAdapter.updateToys(toys);
                    swipeLayout.setRefreshing(false);
                    // scroll to top
                    gridView.post(new Runnable() {
                        @Override
                        public void run() {
                            gridView.setSelection(0);
                        }
                    });
                }
                // An empty page from load-more still shows the list. Only an empty or null first
                // page shows the failure view with true, while request failures and errors pass
                // false.
                if (isLoadMore || (toys != null && !toys.isEmpty())) {
                    showListView();
                } else {
                    showLoadFailed(true);
                }
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                swipeLayout.setRefreshing(false);
                showLoadFailed(false);
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                swipeLayout.setRefreshing(false);
                showLoadFailed(false);
            }
        });
    }

    /**
     * onPreAddCart is always called first. If offline, it is matched at once by onAddCartFailed.
     * Otherwise addCard reports the outcome.
     */
    @Override
    public void addCartWithAnimation(final Toy toy, final OnAddCartListener onAddCartListener) {
        onAddCartListener.onPreAddCart();
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toastError(getContext(), R.string.no_network);
            onAddCartListener.onAddCartFailed();
        } else {
            addCard(toy, onAddCartListener);
        }
    }

    /**
     * Sends the add request. On refusal it first reports failure and then branches on the response
     * code. For 138, continuing updates the cart entry with 1. For 173, continuing retries the
     * whole add. For 128, the user is offered a want registration. Any other code shows no dialog.
     */
    private void addCard(final Toy toy, final OnAddCartListener onAddCartListener){
        if (cartApi == null) {
            cartApi = new CartApi();
        }
        cartApi.add(toy.toyId, new ToyNetResponseListener() {

            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                onAddCartListener.onAddCartSucceed();
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                onAddCartListener.onAddCartFailed();
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                onAddCartListener.onAddCartFailed();

                switch (data.code) {
                    case 138:
                        DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                super.onPositive(dialog);
                                // The listener is told a new attempt is starting because its
                                // previous attempt has already been reported as failed.
                                onAddCartListener.onPreAddCart();
                                cartApi.update(toy.toyId, 1, new ToyNetResponseListener() {
                                    @Override
                                    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                                        super.onRequestSucceed(request, data);
                                        onAddCartListener.onAddCartSucceed();
                                    }

                                    @Override
                                    public void onError(Request<ToyResponse> request, DescribableException error) {
                                        super.onError(request, error);
                                        onAddCartListener.onAddCartFailed();
                                    }

                                    @Override
                                    public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                                        onAddCartListener.onAddCartFailed();

                                        // A refused update can itself return 128, which offers the
                                        // same registration as the outer 128 case, or 139, which
                                        // only shows the message with a single button.
                                        switch (data.code) {
                                            case 128:
                                                //玩具无库存，是否预约？
                                                DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
                                                    @Override
                                                    public void onPositive(DialogInterface dialog) {
                                                        super.onPositive(dialog);
                                                        if (userApi == null)
                                                            userApi = new UserApi();
                                                        // Registration is sent with -1 as the first argument
                                                        // and this screen's scene. The server message or
                                                        // error text is toasted for every outcome.
                                                        userApi.want(-1, toy.toyId, scene, new ToyNetResponseListener() {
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
                                                    }

                                                    @Override
                                                    public void onNegative(DialogInterface dialog) {
                                                        super.onNegative(dialog);
                                                    }
                                                };
                                                DialogUtils.showDIYConfirm(getActivity(), ResUtil.getString(R.string.title), data.msg, callback, ResUtil.getString(R.string.not_reservation), ResUtil.getString(R.string.reservation));
                                                break;
                                            case 139:
                                                DialogUtils.showSingleConfirm(getActivity(), ResUtil.getString(R.string.title), data.msg, new DialogUtils.BaseConfirmCallback() {
                                                    @Override
                                                    public void onPositive(DialogInterface dialog) {
                                                        super.onPositive(dialog);

                                                    }
                                                });
                                                break;
                                           default:
                                                break;
                                        }

                                    }
                                });
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                super.onNegative(dialog);
                            }
                        };
                        DialogUtils.showDIYConfirm(getActivity(), ResUtil.getString(R.string.title), data.msg, callback, ResUtil.getString(R.string.not_mailing), ResUtil.getString(R.string.continue_to_add));
                        break;
                    case 173:
                        DialogUtils.ConfirmCallback callback2 = new DialogUtils.BaseConfirmCallback() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                super.onPositive(dialog);
                                onAddCartListener.onPreAddCart();
                                // Recursive retry: if the server answers 173 again, the same
                                // dialog reappears. This repeats until the user declines or the
                                // code changes.
                                addCard(toy, onAddCartListener);
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                super.onNegative(dialog);
                            }
                        };
                        DialogUtils.showDIYConfirm(getActivity(), ResUtil.getString(R.string.not_mailint_title), data.msg, callback2, ResUtil.getString(R.string.not_mailing), ResUtil.getString(R.string.continue_to_add));
                        break;
                    case 128:
                        //玩具无库存，是否预约？
                        DialogUtils.ConfirmCallback callback1 = new DialogUtils.BaseConfirmCallback() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                super.onPositive(dialog);
                                if (userApi == null)
                                    userApi = new UserApi();
                                // Same registration request as in the nested update path, with -1,
                                // the toy id and the scene.
                                userApi.want(-1, toy.toyId, scene, new ToyNetResponseListener() {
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
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                super.onNegative(dialog);
                            }
                        };
                        DialogUtils.showDIYConfirm(getActivity(), ResUtil.getString(R.string.title), data.msg, callback1, ResUtil.getString(R.string.not_reservation), ResUtil.getString(R.string.reservation));
                        break;
                }
            }
        });
    }

    /**
     * Re-reads the cart count using the same rules as initShoppingCart.
     */
    @Override
    public void showCartInfo() {
        initShoppingCart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the title, a back icon and a search icon, and passes 0 for the last two slots.
        setToolbar(ResUtil.getString(R.string.optional_suite), R.drawable.back, R.mipmap.search, 0, 0);
    }

    /**
     * Results from toy detail (1926), from the cart when not RESULT_OK, and from request 1900 only
     * refresh the badge. Unknown codes go to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1926://玩具详情
                initShoppingCart();
                break;
            case 1934://购物车
                // RESULT_OK finishes this screen and passes that result up. Any other result only
                // refreshes the cart count.
                if (resultCode == Activity.RESULT_OK) finish(resultCode);
                else initShoppingCart();
                break;
            case 1900:
                initShoppingCart();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Toy toy = (Toy) adapterView.getItemAtPosition(position);
        // Flags are joined without separators in a fixed order. For example, a hot, latest toy
        // gives "hotnew", and a toy with no flags gives the empty string, which is reported as
        // "normal".
        String attribute = (toy.isHot ? "hot" : "") + (toy.isSpecialMoney ? "special_offer" : "") + (toy.isLatest ? "new" : "") + (toy.isRecommend ? "recommend" : "");
        // Subclasses that are Search report access_way "search", and this list reports "default".
        // The other analytics pairs are the same.
        if (this instanceof Search) {
            Analytics.onEvent(getActivity(), "toy_list_click_toy", new StrPair("toy_name", toy.toyName),
                    new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                    new StrPair("toy_attribute", TextUtils.isEmpty(attribute)? "normal": attribute),
                    new StrPair("toy_size", toy.toySize),
                    new StrPair("access_way", "search")
            );
        } else {
            Analytics.onEvent(getActivity(), "toy_list_click_toy", new StrPair("toy_name", toy.toyName),
                    new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                    new StrPair("toy_attribute", TextUtils.isEmpty(attribute)? "normal": attribute),
                    new StrPair("toy_size", toy.toySize),
                    new StrPair("access_way", "default")
            );
        }
        Bundle bundle = new Bundle();
        bundle.putLong("id", toy.toyId);
        // The detail screen gets from 1932 along with the order id and toy lists. It returns
        // through request code 1926, which refreshes the badge.
        bundle.putInt("from", 1932);
        bundle.putString("porderId", pOrderId);
        bundle.putParcelableArrayList("toys_inrent", inRentToyList);
        bundle.putParcelableArrayList("toys_relet", reletToyList);
        startActivityForResult(ReusingActivityHelper.builder(this).setFragment(ToyDetail.class, bundle).build(),
                1926);
    }

    @Override
    public boolean onBackPressed() {
        Analytics.onEvent(getActivity(), "toy_list_return");
        finish();
        // Returning true marks the back press as handled after this screen has finished.
        return true;
    }

    @Override
    public void onDestroyView() {
        // Pending cart requests are cancelled before the views are torn down. ToyApi and UserApi
        // requests are not cancelled here.
        if (cartApi != null)
            cartApi.cancelAll();
        // Clearing the file removes the from flag, so a later opening of this list uses the server
        // cart count unless the flag is written again. commit writes synchronously.
        sp.edit().clear().commit();
        super.onDestroyView();
    }
}
