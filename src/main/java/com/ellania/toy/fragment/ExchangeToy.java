/*
 * Lets the user build an exchange on an existing parent order by choosing which in-rent toys to
 * keep and which cart toys to add, then pre-submits that order. initView finds the views, and
 * initToyList reads the arguments, sets each toy's checked state, builds the adapter, computes the
 * totals and loads the cart. initTool then wires the scroll listener that switches the header
 * between the in-rent and cart sections. Tapping create order picks one of three presubmit calls,
 * and its listener opens the order screen. The totals fields written by updateTotalPrice are read
 * later by onClick and goCreateToy, and event-bus handlers refresh the cart or close the screen.
 */
package com.ellania.toy.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.adapter.ExchangeToyAdapter;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.eventbus.CreateOrderSucceedEvent;
import com.ellania.toy.eventbus.UnderstockEvent;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.CartInfo;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.Toy;
import com.ellania.toy.model.rentLimit;
import com.ellania.toy.netapi.CartApi;
import com.ellania.toy.netapi.OrderApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DataHandleUtil;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.ViewUtil;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 换货
 */
public class ExchangeToy extends BaseFragment {

    private RecyclerView recyclerView;
    private View empty;
    private View parent;
    private TextView addShoppingCartToys;
    private TextView title;
    private TextView exchangeReturnNumber;
    private TextView exchangePrice;
    private TextView exchangePriceType;
    private TextView exchangeCreatOrder;
    private FrameLayout flAddToys;
    /**
     * Full width of the add-from-cart button, captured once before it is first collapsed so that
     * hideCartToys can grow it back to that width.
     */
    private int mWidth;
    private boolean hasMeasured = false;
    private ExchangeToyAdapter adapter;
    private Context mContext;
    private ImageView shoppingCart;
    /**
     * Kept as a field but not read or written in the code shown here.
     */
    private boolean[] toyIndex;
    private LinearLayoutManager mManager;
    /**
     * True while the collapse animation in showCartToys runs, so repeated taps on the cart buttons
     * do not start overlapping animations.
     */
    private boolean isBusy;
    private RelativeLayout titleContainer;
    private ImageView titleDrawable;
    /**
     * In-rent toys passed in the arguments; its size is the adapter position where cart rows
     * begin, which the scroll and cart-reveal logic rely on.
     */
    private ArrayList<Toy> toyList;
    /**
     * Number of in-rent toys left unchecked, meaning they will be returned rather than kept.
     */
    private int returnNumber;
    /**
     * Sum of quantities of all checked toys in both lists; it enables the create-order button and
     * is passed to the order screen.
     */
    private int chooseToysCount;
    private long totalPrice;
    private LinearLayout exchangeReturnNumberLayout;
    /**
     * Set once the user has scrolled into the cart section; after that, tapping the header removes
     * the cart toys.
     */
    private boolean canHidden;
    private CartInfo cartInfo;
    private String pOrderId;
    /**
     * Zero means no toy is excluded; otherwise the in-rent toy with this id starts unchecked.
     */
    private long earlyRefundToyId;
    private boolean allChoose, selectAll;
    private CartApi cartApi;
    /**
     * JSON arrays of id and quantity pairs for checked cart toys and checked in-rent toys, rebuilt
     * on every creatOrder call.
     */
    private String newToysJson;
    private String keepToysJson;
    private OrderApi orderApi;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        parent = inflater.inflate(R.layout.exchange_toy, container, false);
        recyclerView = (RecyclerView) parent.findViewById(R.id.recyclerView);
        flAddToys = (FrameLayout) parent.findViewById(R.id.fl_add_toys);
        addShoppingCartToys = (TextView) parent.findViewById(R.id.add_shopping_cart_toys);
        shoppingCart = (ImageView) parent.findViewById(R.id.shopping_cart);
        titleContainer = (RelativeLayout) parent.findViewById(R.id.title_container);
        titleDrawable = (ImageView) parent.findViewById(R.id.title_drawable);
        title = (TextView) parent.findViewById(R.id.exchange_title);
        exchangeReturnNumber = (TextView) parent.findViewById(R.id.exchange_return_number);
        exchangeReturnNumberLayout = (LinearLayout) parent.findViewById(R.id.exchange_return_number_layout);
        exchangePrice = (TextView) parent.findViewById(R.id.exchange_price);
        exchangePriceType = (TextView) parent.findViewById(R.id.exchange_price_type);
        exchangeCreatOrder = (TextView) parent.findViewById(R.id.exchange_creat_order);
        // Row additions and removals do not resize the RecyclerView itself, so it can skip a full
        // relayout when the adapter changes.
        recyclerView.setHasFixedSize(true);
        mManager = new LinearLayoutManager(getActivity()) {


        };
        recyclerView.setLayoutManager(mManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Routes taps on these child views to this fragment's onClick.
        ViewUtil.setChildOnClickListener(parent, new int[]{
                R.id.add_shopping_cart_toys,
                R.id.shopping_cart,
                R.id.exchange_creat_order,
                R.id.exchange_choose_more,
                R.id.submit,
        }, this);
        // Must run before initTool, which does nothing unless toyList has been filled from the
        // arguments.
        initToyList();
        initTool();

        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(ResUtil.getString(R.string.choose_in_rent_toys), R.drawable.back, 0, 0, 0);
    }

    private void initTool() {
        L.e("init toolbar ");
        // With no arguments toyList stays null, and neither the scroll listener nor the header
        // click handler is installed.
        if (toyList != null) {
            // Sets the header state before any scrolling; the scroll listener overwrites it on the
            // first scroll event.
            if (toyList.size() == 0) {
                title.setText(ResUtil.getString(R.string.title_inrent_toy));
                exchangeReturnNumberLayout.setVisibility(View.VISIBLE);
                ViewUtil.goneView(titleDrawable, false);
            } else {
                title.setText(ResUtil.getString(R.string.title_cart_toy));
                exchangeReturnNumberLayout.setVisibility(View.GONE);
                ViewUtil.showView(titleDrawable, false);
            }
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                private int dy;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            // Fades the floating add button while the user drags the list so it
                            // does not hide rows, and restores it once dragging stops.
                            flAddToys.setAlpha(0.1f);
                            break;
                        default:
                            flAddToys.setAlpha(1.0f);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    this.dy = dy;
                    scrollToolAndHeader(recyclerView, dy);
                }
                private int position;
                private void scrollToolAndHeader(RecyclerView recyclerView, int dy) {
                    // Resets the header offset on every scroll so that a push left by an earlier
                    // frame does not remain.
                    ViewHelper.setTranslationY(titleContainer, 0);

                    position = mManager.findFirstVisibleItemPosition();
                    // When the last in-rent row is the first visible row, the header slides up by
                    // the overlap. For example, a row bottom of 40 and a header height of 100 give
                    // a translation of -60.
                    if (position == toyList.size() - 1) {
                        View v = mManager.findViewByPosition(position);

                        int bottom = v.getBottom();
                        int h = titleContainer.getHeight();
                        if (bottom < h)
                            ViewHelper.setTranslationY(titleContainer, bottom - h);
                    }


                    // Positions below toyList.size() are in-rent rows, and higher positions belong
                    // to the cart section, which shows the cart title and the removal icon.
                    if (position < toyList.size()) {
                        title.setText(ResUtil.getString(R.string.title_inrent_toy));
                        exchangeReturnNumberLayout.setVisibility(View.VISIBLE);
                        ViewUtil.goneView(titleDrawable, false);
                    } else {
                        title.setText(ResUtil.getString(R.string.title_cart_toy));
                        exchangeReturnNumberLayout.setVisibility(View.GONE);
                        ViewUtil.showView(titleDrawable, false);
                        // Never reset to false, so header removal stays available after the first
                        // visit to the cart section.
                        canHidden = true;
                    }
                }


            });
            titleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the cart toys needs both the visible icon (cart section on top) and
                    // an earlier scroll into that section.
                    if (titleDrawable.getVisibility() == View.VISIBLE && canHidden) {
                        adapter.removeCartToys();
                    }
                }
            });
        }
    }

    private void initToyList() {
        ViewUtil.goneView(empty, false);
        ViewUtil.showView(recyclerView, false);
        if (getArguments() != null) {
            toyList = getArguments().getParcelableArrayList("toys");
            pOrderId = getArguments().getString("porderId");
            earlyRefundToyId = getArguments().getLong("earlyRefund", 0L);
            allChoose = getArguments().getBoolean("allChoose", true);
        }
        if (toyList != null && !toyList.isEmpty()) {
            for ( Toy t :toyList) {
                // A quantity of 0 is treated as one toy, here and again in every total and
                // request.
                t.toyNum=t.toyNum == 0 ? 1 : t.toyNum;
                // With no excluded toy, every toy follows allChoose, which defaults to true.
                // Otherwise every toy is checked except the one whose id matches; with ids 5, 7, 9
                // and earlyRefund 7, only 7 starts unchecked.
                if (0==earlyRefundToyId) {
                    if (allChoose) {
                        t.isChecked = true;
                    } else {
                        t.isChecked = false;
                    }
                } else {
                    if (t.toyId==earlyRefundToyId)
                        t.isChecked=false;
                    else
                        t.isChecked=true;
                }
            }
            // The adapter must exist before updateTotalPrice, which reads its in-rent and cart
            // lists.
            adapter = new ExchangeToyAdapter(this, toyList);
            recyclerView.setAdapter(adapter);
            ViewUtil.goneView(flAddToys, false);
            updateTotalPrice();
            // Cart toys are loaded only after the in-rent rows are shown, and they are appended to
            // the same adapter.
            getCartToys();
        } else {
            // An empty or missing toy list shows the empty-state image, and tapping that image
            // calls initToyList again.
            showLoadFailed(true);
        }
    }

    private void getCartToys() {
        if (cartApi == null) {
            cartApi = new CartApi();
        }
        showLoadingAnimation();
        cartApi.list(new ToyNetResponseListener() {

            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                // Converts the response payload to CartInfo; a null result or an empty hsToyList
                // hides the add-from-cart button.
                cartInfo = GsonHelper.fromJson(data.data, CartInfo.class);
                if (cartInfo != null && cartInfo.hsToyList != null && cartInfo.hsToyList.size() > 0) {
                    ViewUtil.showView(flAddToys, false);
                    ArrayList<Toy> list = cartInfo.hsToyList;

                    for (Toy t : list) {
                        // Cart toys always start at quantity 1, whatever the server returned.
                        t.toyNum = 1;
                    }
                    if (adapter != null) {
                        if (list.size() >= 0) {
                            adapter.addCartToys(list);
                        }
                    }
                    // Shows the rent period unit for the price, taken from the cart's
                    // rentPeriodType.
                    exchangePriceType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(cartInfo.rentPeriodType)));
                } else {
                    ViewUtil.goneView(ExchangeToy.this.flAddToys, false);
                }
                // The loading animation is hidden on success, on a failed response and on a
                // network error alike.
                hiddenLoadingAnimation();
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                hiddenLoadingAnimation();
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                hiddenLoadingAnimation();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_shopping_cart_toys:
            case R.id.shopping_cart:
                // Taps are ignored while the collapse animation runs.
                if (!isBusy)
                    showCartToys();
                break;
            case R.id.exchange_choose_more:
                // Moving on to more choices needs a network connection; without one only a toast
                // is shown.
                if (!SystemUtil.isNetworkAvailable()) {
                    ToastUtil.toast(getActivity(), R.string.no_network);
                } else {
                    chooseMore();
                }
                break;
            case R.id.exchange_creat_order:
                // The button is enabled only while chooseToysCount is above zero, as set by
                // updateTotalPrice.
                if (exchangeCreatOrder.isEnabled())
                    creatOrder();
                break;
            case R.id.right:
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void chooseMore() {
        // Only checked toys go into the two choice lists, while toys_inrent carries the whole
        // in-rent list, checked or not.
        ArrayList<Toy> chooseReletToyList = new ArrayList<>();
        ArrayList<Toy> tempList = adapter.getReletList();

        for (Toy t :  tempList) {
            if (t.isChecked) {
                chooseReletToyList.add(t);
            }
        }

        ArrayList<Toy> chooseCartToyList = new ArrayList<>();
        ArrayList<Toy> tempList2 = adapter.getCartList();

        for (Toy t : tempList2) {
            if (t.isChecked) {
                chooseCartToyList.add(t);
            }
        }

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("toys_relet", chooseReletToyList);//选择的商品
        bundle.putParcelableArrayList("newToys", chooseCartToyList);//选择的商品
        bundle.putParcelableArrayList("toys_inrent", toyList);
        bundle.putString("porderId", pOrderId);
        bundle.putBoolean("isExchange", true);
        if (cartInfo != null) {
            // The rent period type is added only after the cart request has succeeded and set
            // cartInfo.
            bundle.putInt("rentPeriodType", cartInfo.rentPeriodType);

        }
        startActivity(ReusingActivityHelper.builder(this).setFragment(ExchangeOptionalToyList.class, bundle).build());
        StringBuffer name = new StringBuffer();
        ArrayList<Toy> sum = DataHandleUtil.mergeToyList(chooseReletToyList, chooseCartToyList);
        for (Toy t :  sum) {
            name.append(t.toyName + ",");
        }
        // Records the counts of checked toys, for example "in_rent:2,cart:1" for two kept in-rent
        // toys and one cart toy.
        Analytics.onEvent(mContext, "ex_choose_relet_click_change",
                new StrPair(
                        "toy_numbe",
                        "in_rent:" + chooseReletToyList.size()
                                + ","
                                + "cart:" + chooseCartToyList.size()
                ));

        StrPair toyName = new StrPair("toy_name", name.toString());

    }

    /**
     * 换货 创建订单预提交
     */
    private void creatOrder() {
        // Without a network connection an error toast is shown and nothing is sent.
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toastError(this, R.string.no_network);
        } else {
            List<rentLimit.ToyInfo> newListInfo = new ArrayList<>();
            for (Toy t : adapter.getCartList()) {
                if (t.isChecked) {
                    // Each checked cart toy becomes an id and quantity pair, and a quantity of 0
                    // is sent as 1.
                    newListInfo.add(new rentLimit.ToyInfo(t.toyId, t.toyNum == 0 ? 1 : t.toyNum));
                }
            }
            newToysJson = GsonHelper.toJson(newListInfo);
            List<rentLimit.ToyInfo> reletListInfo = new ArrayList<>();
            for (Toy t : adapter.getReletList()) {
                if (t.isChecked) {
                    reletListInfo.add(new rentLimit.ToyInfo(t.toyId, t.toyNum == 0 ? 1 : t.toyNum));
                }
            }
            keepToysJson = GsonHelper.toJson(reletListInfo);
            // Nothing checked in either list shows the empty-cart toast, and no request is made.
            if (reletListInfo.size() == 0 && newListInfo.size() == 0) {

                ToastUtil.toast(mContext, ResUtil.getString(R.string.cart_empty));
            } else {
                // The OrderApi is created on the first submission and reused after that.
                if (orderApi == null)
                    orderApi = new OrderApi();
                // Picks the endpoint from which lists are non-empty: keepPresubmit sends kept toys
                // only, newPresubmit sends new toys only, and presubmit sends both. pOrderId must
                // hold a numeric string for Long.parseLong.
                if (reletListInfo.size() != 0 && newListInfo.size() == 0) {
                    orderApi.keepPresubmit(-2, Long.parseLong(pOrderId), keepToysJson, -1, -1, listener);
                } else if (newListInfo.size() != 0 && reletListInfo.size() == 0) {
                    orderApi.newPresubmit(-2, Long.parseLong(pOrderId), newToysJson, -1, -1, listener);
                } else {
                    orderApi.presubmit(-2, Long.parseLong(pOrderId), keepToysJson, newToysJson, -1, -1, listener);
                }
            }
        }
    }

    /**
     * 创建订单预请求网络回调
     */
    ToyNetResponseListener listener = new ToyNetResponseListener() {
        @Override
        public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
            super.onRequestSucceed(request, data);
            goCreateToy(data.data.toString());
        }

        @Override
        public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
            super.onRequestFailed(request, data);
            ToastUtil.toast(data.msg);
        }

        @Override
        public void onError(Request<ToyResponse> request, DescribableException error) {
            super.onError(request, error);
        }
    };
    /**
     * 跳转到创建订单页面
     */
    private void goCreateToy(String data) {

        // The checked lists are rebuilt when the response arrives, so they reflect any changes the
        // user made while the request was pending.
        ArrayList<Toy> chooseReletToyList = new ArrayList<>();
        for (Toy t :  adapter.getReletList()) {
            if (t.isChecked) {
                chooseReletToyList.add(t);
            }
        }

        ArrayList<Toy> chooseCartToyList = new ArrayList<>();
        for (Toy t : adapter.getCartList()) {
            if (t.isChecked) {
                chooseCartToyList.add(t);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("toys", chooseCartToyList);//选择的商品
        bundle.putParcelableArrayList("toys_inrent", toyList);
        bundle.putParcelableArrayList("toys_relet", chooseReletToyList);//选择的商品
        bundle.putString("porderId", pOrderId);
        // chooseToysCount comes from the most recent updateTotalPrice call.
        bundle.putInt("toynum", chooseToysCount);
        if (cartInfo != null) {
            bundle.putInt("rentUnit", cartInfo.rentPeriodType);
        }
        // The presubmit response text is handed to the order screen unparsed.
        bundle.putString("psInfo", data);

        // The order screen is opened for a result, but onActivityResult here does nothing beyond
        // the base class.
        startActivityForResult(ReusingActivityHelper.builder(this).setFragment(CreateOrder.class, bundle).build(), 1905);
        StringBuffer name = new StringBuffer();
        ArrayList<Toy> sum = DataHandleUtil.mergeToyList(chooseReletToyList, chooseCartToyList);

        for (Toy t :  sum) {
            name.append(t.toyName + ",");
        }
        Analytics.onEvent(mContext, "ex_choose_relet_click_relet_choose",
                new StrPair(
                        "toy_numbe",
                        "in_rent:" + chooseReletToyList.size()
                                + ","
                                + "cart:" + chooseCartToyList.size()
                ));

        StrPair toyName = new StrPair("toy_name", name.toString());
    }

    /**
     * 加载错误界面
     */
    private void showLoadFailed(boolean isEmpty) {
        // The empty view is looked up here, on the failure path, rather than in initView.
        empty = parent.findViewById(R.id.empty);
        ImageView emptyImage = (ImageView) empty.findViewById(R.id.empty_image);

        // isEmpty picks the no-result image; false picks the no-network image.
        if (isEmpty) {
            emptyImage.setImageResource(R.mipmap.without_result);
        } else {
            emptyImage.setImageResource(R.mipmap.without_wifi);
        }
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initToyList();
            }
        });
        // Hides the loading animation and swaps the list for the empty view.
        hiddenLoadingAnimation();
        ViewUtil.goneView(recyclerView, false);
        ViewUtil.showView(empty, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示购物车中的玩具
     */
    private void showCartToys() {
        // Cleared only at the end of the second animation, so the cart buttons stay blocked for
        // the full 600 ms.
        isBusy = true;
        // The width is read only before the first collapse, because the animation leaves the
        // layout width at 0 and a later read would lose the real width.
        if (!hasMeasured) {
            mWidth = addShoppingCartToys.getWidth();
            hasMeasured = true;
        }
        Analytics.onEvent(mContext, "ex_choose_relet_click_add_from_cart");
        L.e("mWidth" + mWidth);

        ViewWrapper wrapper = new ViewWrapper(addShoppingCartToys);

        // Two steps: the button shrinks from mWidth to 0 over 300 ms, then the container fades out
        // over 300 ms, and only then does the adapter show the cart rows.
        ObjectAnimator widthAnim = ObjectAnimator.ofInt(wrapper, "width", mWidth, 0);
        widthAnim.setDuration(300);
        widthAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(flAddToys, "alpha", 1.0f, 0.0f);
                alphaAnim.setDuration(300);
                alphaAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ViewUtil.goneView(flAddToys, false);
                        // Makes the adapter include the cart rows; notifyDataSetChanged redraws
                        // the list so they appear.
                        adapter.showCartList = true;
                        adapter.notifyDataSetChanged();
                        int lastposition = mManager.findLastVisibleItemPosition();
                        // Scrolls to the first cart row, at position toyList.size(), unless it is
                        // already visible. With 3 in-rent toys and last visible position 2, the
                        // list scrolls to position 3.
                        if (lastposition < toyList.size() + 1) {
                            mManager.smoothScrollToPosition(recyclerView, null, toyList.size());
                        }
                        isBusy = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                alphaAnim.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        widthAnim.start();
    }

    /**
     * 隐藏购物车中的玩具
     */
    public void hideCartToys() {
        // Recalculates totals first, since the cart choices may have changed while the cart was
        // open.
        updateTotalPrice();
        Analytics.onEvent(mContext, "ex_choose_relet_click_close_cart");

        // Reverses showCartToys: the container is shown and faded in from 0 to 1, then the button
        // grows from 0 back to mWidth.
        ViewUtil.showView(flAddToys, false);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(flAddToys, "alpha", 0.0f, 1.0f);
        alphaAnim.setDuration(300);

        alphaAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                ViewWrapper wrapper = new ViewWrapper(addShoppingCartToys);

                ObjectAnimator widthAnim = ObjectAnimator.ofInt(wrapper, "width", 0, mWidth);
                widthAnim.setDuration(300);
                widthAnim.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alphaAnim.start();

    }

    /**
     * 更新价格信息
     */
    public void updateTotalPrice() {
        // Counters start at zero each call and are rebuilt from the adapter's current checked
        // flags, so the method can be called any number of times.
        chooseToysCount = 0;
        totalPrice = 0;
        returnNumber = 0;
        ArrayList<Toy> chooseReletToyList = new ArrayList<>();
        for (Toy t : adapter.getReletList()) {
            if (t.isChecked) {
                chooseReletToyList.add(t);
            } else {
                // Every unchecked in-rent toy counts as one returned item, whatever its quantity.
                returnNumber++;
            }
        }
        for (Toy toy :chooseReletToyList) {
            chooseToysCount += toy.toyNum == 0 ? 1 : toy.toyNum;
            // Line price is specialMoney when isSpecialMoney is set, else rentMoney, times the
            // quantity (0 counts as 1). A 500 toy with quantity 2 plus a special 300 toy give
            // totalPrice 1300 and chooseToysCount 3.
            totalPrice += (toy.isSpecialMoney ? toy.specialMoney : toy.rentMoney) * (toy.toyNum == 0 ? 1 : toy.toyNum);
        }
        ArrayList<Toy> chooseCartToyList = new ArrayList<>();
        for (Toy t : adapter.getCartList()) {
            if (t.isChecked) {
                chooseCartToyList.add(t);
            }
        }

        for (Toy t :chooseCartToyList) {
            chooseToysCount += t.toyNum == 0 ? 1 : t.toyNum;
            totalPrice += (t.isSpecialMoney ? t.specialMoney : t.rentMoney) * (t.toyNum == 0 ? 1 : t.toyNum);
        }
        // totalPrice is a whole-number long and is formatted by NumberConvertUtils for display.
        exchangePrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(totalPrice)));
        exchangeReturnNumber.setText(String.valueOf(returnNumber));
        // Creating the order is allowed only when at least one toy is chosen across both lists.
        if (chooseToysCount > 0) {
            exchangeCreatOrder.setEnabled(true);
        } else {
            exchangeCreatOrder.setEnabled(false);
        }
    }

    /**
     * Runs on the main thread when stock runs short: reloads the cart, replaces the adapter's cart
     * rows and recalculates totals. Only the success path is overridden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void understock(UnderstockEvent ue) {
        if (cartApi == null) {
            cartApi = new CartApi();
        }
        cartApi.list(new ToyNetResponseListener() {

            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                cartInfo = GsonHelper.fromJson(data.data, CartInfo.class);
                if (cartInfo != null && cartInfo.hsToyList != null && cartInfo.hsToyList.size() > 0) {
                    ViewUtil.showView(flAddToys, false);
                    ArrayList<Toy> list = cartInfo.hsToyList;

                    for ( Toy t : list) {
                        // Copies the checked flag from the matching toy already shown, compared
                        // with equals, so the user's choices survive the reload; toys that are new
                        // in the cart keep their server value.
                        for (Toy toy : adapter.getCartList()) {
                            if (toy.equals(t)) {

                                t.isChecked = toy.isChecked;
                                break;
                            }
                        }
                        // Quantities are reset to 1, as in getCartToys.
                        t.toyNum = 1;
                    }
                    if (adapter != null) {
                        if (list.size() >= 0) {
                            adapter.addCartToys(list);
                            ViewUtil.goneView(flAddToys, false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Totals are recalculated because the refreshed cart may have dropped or
                    // changed checked toys.
                    updateTotalPrice();
                } else {
                    ViewUtil.goneView(ExchangeToy.this.flAddToys, false);
                }
            }

        });
    }

    /**
     * Closes this screen as soon as any order is created successfully.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishSelf(CreateOrderSucceedEvent cose) {
        finish();
    }

    /**
     * Exposes a view's layout width as a "width" property so that ObjectAnimator can animate it
     * with getWidth and setWidth.
     */
    private static class ViewWrapper {
        private View mTarget;

        public ViewWrapper(View target) {
            mTarget = target;
        }

        public int getWidth() {
            // Returns the layout-params width, not the measured width, which is why showCartToys
            // takes mWidth from the view itself.
            return mTarget.getLayoutParams().width;
        }

        public void setWidth(int width) {
            // Writes the new width into the layout params and requests a layout so each animation
            // frame resizes the view.
            mTarget.getLayoutParams().width = width;
            mTarget.requestLayout();
        }

    }
}
