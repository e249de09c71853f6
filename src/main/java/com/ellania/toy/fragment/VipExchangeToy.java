/*
 * Lets a member pick which rented toys to keep and which cart toys to add before changing toys.
 * The list comes from OrderApi.memberToysCheck: the first toysList group fills the in-rent rows
 * and the second fills the cart rows of a VipExchangeToyAdapter. Each reload replaces the adapter,
 * reruns initTool and recounts through updateTotalPrice, which can only run once adapter is set.
 * The check marks feed selectAll and the count labels, which the submit click reads to send the
 * selection to VipCreateOrder or VipOptionalToyList. A VipUnderstockEvent re-checks the server
 * with the checked toys and copies the old check marks onto the fresh rows.
 */
package com.ellania.toy.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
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
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.adapter.VipExchangeToyAdapter;
import com.ellania.toy.eventbus.VipUnderstockEvent;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.MemberInfo;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.Toy;
import com.ellania.toy.model.rentLimit;
import com.ellania.toy.netapi.CartApi;
import com.ellania.toy.netapi.OrderApi;
import com.ellania.toy.netapi.ToyApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DataHandleUtil;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipExchangeToy extends BaseFragment {
    /**
     * Full width of the add-from-cart label, read on the first showCartToys call and used as the
     * end value when hideCartToys grows the label back; hasMeasured stops later calls from reading
     * the collapsed label instead.
     */
    private int mWidth;
    private boolean hasMeasured = false;
    private TextView addShoppingCartToys;
    private RecyclerView recyclerView;
    private FrameLayout flAddToys;
    private View empty;
    private View parent;
    private Context context;
    private ImageView shoppingCart;
    private RelativeLayout titleContainer;
    private ImageView titleDrawable;
    private TextView title;
    private TextView toyNum;
    private ArrayList<Toy> cartList;
    private CartApi cartApi;
    private ToyApi toyApi;
    private OrderApi orderApi;
    private LinearLayoutManager mManager;
    private ArrayList<Toy> inrentToyList;
    private VipExchangeToyAdapter adapter;

    private long totalPrice;
    /**
     * In-rent toys left unchecked, which are the ones going back; shown in exchangeReturnNumber.
     */
    private int returnNumber;
    /**
     * Number of toys picked, summed over the merged selection in updateTotalPrice with a toyNum of
     * 0 counted as 1; creatOrder passes it on as toynum.
     */
    private int chooseToysCount;
    private String pOrderId;
    /**
     * True when the sorted checked toys equal the sorted in-rent list, so the selection is exactly
     * what is already rented; submit then stops with a toast.
     */
    private boolean selectAll;
    /**
     * Set once the scroll reaches a cart row; only then does a tap on the cart header remove the
     * cart rows.
     */
    private boolean canHidden;
    private TextView exchangeReturnNumber;
    private LinearLayout exchangeReturnNumberLayout;
    /**
     * Copied from the member info on each submit; when the member info is null they keep their
     * previous values, which start at 0.
     */
    private int tcSelectToyNum;
    private int remainNum;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cartList starts empty so that code reading it before the first load answers does not
        // meet null.
        context = getActivity();
        cartList = new ArrayList<Toy>();
        parent = inflater.inflate(R.layout.vip_exchange_toy, container, false);
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.submit}, this);

        recyclerView = (RecyclerView) parent.findViewById(R.id.recyclerView);
        flAddToys = (FrameLayout) parent.findViewById(R.id.fl_add_toys);
        addShoppingCartToys = (TextView) parent.findViewById(R.id.add_shopping_cart_toys);
        shoppingCart = (ImageView) parent.findViewById(R.id.shopping_cart);
        titleContainer = (RelativeLayout) parent.findViewById(R.id.title_container);
        titleDrawable = (ImageView) parent.findViewById(R.id.title_drawable);
        title = (TextView) parent.findViewById(R.id.vip_exchange_title);
        exchangeReturnNumber = (TextView) parent.findViewById(R.id.exchange_return_number);
        exchangeReturnNumberLayout = (LinearLayout) parent.findViewById(R.id.exchange_return_number_layout);
        toyNum = (TextView) parent.findViewById(R.id.toyNum);
        recyclerView.setHasFixedSize(true);
        mManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.add_shopping_cart_toys, R.id.shopping_cart, R.id.exchange_creat_order, R.id.exchange_choose_more}, this);

        // The load is asynchronous, so adapter, inrentToyList and the header texts stay unset
        // until it succeeds; submit returns early while adapter is null.
        initToyList();
        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar is set here because it needs the hosting activity, which exists only once
        // onActivityCreated runs.
        setToolbar(ResUtil.getString(R.string.choose_in_rent_toys),R.drawable.back,0,0,0);
    }

    /**
     * Sets the sticky header for the first section: the in-rent title with the return count when
     * any toy is rented, otherwise the cart title with its drawable. It then attaches a scroll
     * listener that keeps switching the header as rows pass, and a header click that removes the
     * cart rows.
     */
    private void initTool() {
        L.e("init toolbar ");
        if (inrentToyList.size() > 0) {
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
            private int position;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // Fades the add-from-cart button to 10% while the finger drags the list;
                        // any other state, settling or idle, restores full opacity.
                        flAddToys.setAlpha(0.1f);
                        break;
                    default:
                        flAddToys.setAlpha(1.0f);
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                this.dy = dy;
                scrollToolAndHeader(recyclerView, dy);
            }

            // Pushes the header up as the last in-rent row scrolls away, so the cart header can
            // take its place. The translation resets to 0 on every scroll; only when the first
            // visible row is the last in-rent row and that row's bottom sits above the header
            // height is the header offset by bottom minus height, e.g. a bottom of 40 and a height
            // of 100 give -60.
            private void scrollToolAndHeader(RecyclerView recyclerView, int dy) {
                ViewHelper.setTranslationY(titleContainer, 0);
                position = mManager.findFirstVisibleItemPosition();
                if (position == inrentToyList.size() - 1) {
                    View view = mManager.findViewByPosition(position);
                    int bottom = view.getBottom();
                    int height = titleContainer.getHeight();
                    if (bottom < height) {
                        ViewHelper.setTranslationY(titleContainer, bottom - height);
                    }
                }
                // Positions below the in-rent count are in-rent rows; any later position is a cart
                // row, which also unlocks the header click.
                if (position < inrentToyList.size()) {
                    title.setText(ResUtil.getString(R.string.title_inrent_toy));
                    exchangeReturnNumberLayout.setVisibility(View.VISIBLE);
                    ViewUtil.goneView(titleDrawable, false);
                } else {
                    title.setText(ResUtil.getString(R.string.title_cart_toy));
                    exchangeReturnNumberLayout.setVisibility(View.GONE);
                    ViewUtil.showView(titleDrawable, false);
                    canHidden = true;
                }

            }
        });
        titleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawable is visible only while the cart header shows, so a tap on the
                // in-rent header does nothing.
                if (titleDrawable.getVisibility() == View.VISIBLE) {
                    if (canHidden) {
                        adapter.removeCartToys();
                    }
                }
            }
        });
    }

    /**
     * Calls memberToysCheck with an empty JSON array, whereas understock sends the checked toys.
     */
    private void initToyList() {
        showLoading(true);
        if (orderApi == null) {
            orderApi = new OrderApi();
        }
        orderApi.memberToysCheck("[]", new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);

                // Index 0 of toysList holds the in-rent toys and index 1 the cart toys; a reply
                // with fewer groups or missing keys throws here inside the callback.
                inrentToyList = GsonHelper.fromJson(data.data.getAsJsonObject().get("toysList").getAsJsonArray().get(0).getAsJsonObject().get("toys").getAsJsonArray(),
                        new TypeToken<List<Toy>>() {
                        }.getType());
                cartList = GsonHelper.fromJson(data.data.getAsJsonObject().get("toysList").getAsJsonArray().get(1).getAsJsonObject().get("toys").getAsJsonArray(),
                        new TypeToken<List<Toy>>() {
                        }.getType());
                // The adapter has to exist before updateTotalPrice below, which reads its lists.
                adapter = new VipExchangeToyAdapter(VipExchangeToy.this, inrentToyList, cartList);
                recyclerView.setAdapter(adapter);
                initTool();
                ViewUtil.goneView(flAddToys, false);
                showLoading(false);
                // This runs before the cart quantities are set to 1 below, so in this first count
                // a cart toy with toyNum 0 counts as 1 and one with 3 counts as 3.
                updateTotalPrice();
                // The add-from-cart button shows only when the cart has toys, and each cart toy's
                // quantity is forced to 1.
                if (cartList != null && cartList.size() > 0) {
                    ViewUtil.showView(flAddToys, false);
                    for (Toy toy : cartList) {
                        toy.toyNum = 1;
                    }
                } else {
                    ViewUtil.goneView(flAddToys, false);
                }
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);
                // Both failure paths show the no-network image, which retries the load when
                // tapped.
                showLoadFailed(false);
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
                showLoadFailed(false);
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
                // isBusy drops further taps while the showCartToys animations run.
                if (!isBusy)
                    showCartToys();
                break;
            case R.id.submit:
                if (!SystemUtil.isNetworkAvailable()) {
                    ToastUtil.toast(getActivity(), R.string.no_network);
                    return;
                }
                // Nothing differs from the current rental, so there is nothing to submit.
                if (selectAll) {
                    ToastUtil.toast(getActivity(), "您没有更换玩具");
                    return;
                }
                if (adapter == null)
                    return;
                if (inrentToyList == null)
                    inrentToyList = new ArrayList<Toy>();
                ArrayList<Toy> chooseReletToyList = new ArrayList<Toy>();
                StringBuilder nameStringBuilder = new StringBuilder();
                StringBuilder sizeStringBuilder = new StringBuilder();
                // Checked in-rent toys go in first and checked cart toys after them, so
                // reletToyNum marks where the cart part of chooseReletToyList begins. Names end
                // with a comma and sizes with a slash: toys A and B give "A,B," and sizes
                // "s1/s2/".
                for (Toy toy : adapter.getReletList()) {
                    if (toy.isChecked) {
                        chooseReletToyList.add(toy);
                        nameStringBuilder.append(toy.toyName + ",");
                        sizeStringBuilder.append(toy.toySize + "/");
                    }
                }
                int reletToyNum = chooseReletToyList.size();
                for (Toy toy : adapter.getCartList()) {
                    if (toy.isChecked) {
                        chooseReletToyList.add(toy);
                        nameStringBuilder.append(toy.toyName + ",");
                        sizeStringBuilder.append(toy.toySize + "/");
                    }
                }

                MemberInfo memberInfo = UserUtil.UserMemberInfo.getMemberInfo();
                if (memberInfo != null) {
                    tcSelectToyNum = memberInfo.tcSelectToyNum;
                    remainNum = memberInfo.remainNum;
                }

                // The test is size >= tcSelectToyNum. With tcSelectToyNum 3, three picked toys go
                // to VipCreateOrder and two go to VipOptionalToyList with scene 201. If no member
                // info was ever loaded, the limit stays 0, so against -1 every selection goes to
                // VipCreateOrder.
                if (chooseReletToyList.size() > tcSelectToyNum - 1) {
                    Bundle args = new Bundle();
                    args.putParcelableArrayList("toys", chooseReletToyList);
                    args.putParcelableArrayList("toys_inrent", inrentToyList);
                    args.putInt("remainNum", remainNum);
                    startActivityForResult(ReusingActivityHelper.builder(this).setFragment(VipCreateOrder.class, args).build(), 1929);
                } else {
                    // The toy_number value splits the count by source, e.g. in_rent:1/cart:1 for
                    // one toy of each kind.
                    Analytics.onEvent(getActivity(), "mem_choose_relet_click_change", new StrPair("toy_number", "in_rent:" + reletToyNum + "/cart:" + (chooseReletToyList.size() - reletToyNum)), new StrPair("toy_name", nameStringBuilder.toString()), new StrPair("toy_size", sizeStringBuilder.toString()));
                    Bundle args = new Bundle();
                    args.putParcelableArrayList("toys", chooseReletToyList);
                    args.putParcelableArrayList("toys_inrent", inrentToyList);
                    args.putInt("scene", 201);
                    // An OK result from the optional-toy list closes this screen with OK as well,
                    // as does the order screen's (1929) OK without data.
                    startActivityForResult(ReusingActivityHelper.builder(this).setFragment(VipOptionalToyList.class, args).build(), 1931);
                }
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * Builds the CreateOrder arguments from the current check marks: checked cart toys as toys,
     * checked in-rent toys as toys_relet, the whole in-rent list as toys_inrent, plus pOrderId and
     * the chooseToysCount from the last updateTotalPrice. Stops with a cart-empty toast when
     * nothing is checked. Its result comes back as request 1905, which onActivityResult passes
     * straight to the superclass.
     */
    private void creatOrder() {
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toastError(this, R.string.no_network);
            return;
        }
        ArrayList<Toy> chooseReletToyList = new ArrayList<Toy>();
        for (Toy toy : adapter.getReletList()) {
            if (toy.isChecked) {
                chooseReletToyList.add(toy);
            }
        }

        ArrayList<Toy> chooseCartToyList = new ArrayList<Toy>();
        for (Toy toy : adapter.getCartList()) {
            if (toy.isChecked) {
                chooseCartToyList.add(toy);
            }
        }

        if (chooseReletToyList.size() == 0 && chooseCartToyList.size() == 0) {
            ToastUtil.toast(context, ResUtil.getString(R.string.cart_empty));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("toys", chooseCartToyList);
        for (Toy toy : inrentToyList) {
            Analytics.onEvent(getActivity(), "mem_choose_relet_click_relet", new StrPair("toy_name", toy.toyName), new StrPair("toy_price", toy.price), new StrPair("toy_type", "cart_add"));
        }
        bundle.putParcelableArrayList("toys_inrent", inrentToyList);
        for (Toy toy : inrentToyList) {
            Analytics.onEvent(getActivity(), "mem_choose_relet_click_relet", new StrPair("toy_name", toy.toyName), new StrPair("toy_price", toy.price), new StrPair("toy_type", "in_rent"));
        }
        bundle.putParcelableArrayList("toys_relet", chooseReletToyList);
        bundle.putString("porderId", pOrderId);
        bundle.putInt("toynum", chooseToysCount);
        startActivityForResult(ReusingActivityHelper.builder(this)
                .setFragment(CreateOrder.class, bundle).build(), 1905);
    }

    /**
     * isEmpty picks the no-result image and false picks the no-wifi one; both callers here pass
     * false. The list stays hidden until a tap on the image starts a new load.
     */
    private void showLoadFailed(boolean isEmpty) {
        empty = parent.findViewById(R.id.empty);
        ImageView emptyImage = (ImageView) empty.findViewById(R.id.empty_image);
        if (isEmpty) {
            emptyImage.setImageResource(R.mipmap.without_result);
        } else {
            emptyImage.setImageResource(R.mipmap.without_wifi);
        }
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(true);
                initToyList();
            }
        });

        hiddenLoadingAnimation();
        ViewUtil.goneView(recyclerView, false);
        ViewUtil.showView(empty, false);
    }

    /**
     * Whether it shows or hides the spinner, this always hides the error view and shows the list.
     */
    private void showLoading(boolean isShow) {
        ViewUtil.goneView(empty, false);
        ViewUtil.showView(recyclerView, false);
        if (isShow) {
            showLoadingAnimation();
        } else {
            hiddenLoadingAnimation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1929:
                if (data != null) break; // the understock answer: the selection comes back, this screen stays
            // A 1929 result without data falls through to here; RESULT_OK then closes this screen
            // with OK and returns after the superclass call, while any other code breaks out to
            // the single superclass call at the end.
            case 1931:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        finish(Activity.RESULT_OK);
                        super.onActivityResult(requestCode, resultCode, data);
                        return;

                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isBusy;

    /**
     * Runs two 300 ms steps in sequence: the label's width shrinks from mWidth to 0, then the
     * whole button fades out. Only after the fade does the adapter add the cart rows, hide the
     * button and clear isBusy, so about 600 ms pass before taps count again.
     */
    private void showCartToys() {
        isBusy = true;
        if (!hasMeasured) {
            // The width is read only on the first call, while the label still has its laid-out
            // width.
            mWidth = addShoppingCartToys.getWidth();
            hasMeasured = true;
        }
        L.e("mWidth" + mWidth);
        Analytics.onEvent(context, "mem_choose_relet_click_add_from_cart");
        //增加一个对动画的监听，在监听里面做下一段动画
        ViewWrapper wrapper = new ViewWrapper(addShoppingCartToys);
        ObjectAnimator widthAnim = ObjectAnimator.ofInt(wrapper, "width", mWidth, 0);// 这里变化值span是原始宽度0（最小时候）和原始宽度的差值
        widthAnim.setDuration(300);
        widthAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(flAddToys, "alpha", 1.0f, 0.0f);
                alphaAnim.setDuration(300);
                alphaAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (adapter == null || cartList.size() < 0)
                            return;
                        adapter.addCartToys();
                        ViewUtil.goneView(flAddToys, false);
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
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        widthAnim.start();
    }

    /**
     * Reverses showCartToys: it makes the button visible, fades it in over 300 ms, then grows the
     * label from 0 back to mWidth. It leaves isBusy unchanged.
     */
    public void hideCartToys() {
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
                ObjectAnimator widthAnim = ObjectAnimator.ofInt(wrapper, "width", 0, mWidth);// 这里变化值span是原始宽度0（最小时候）和原始宽度的差值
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
     * Recounts from the adapter's current lists, so it must not run before an adapter is set.
     * Checked in-rent and cart toys are merged for the toy count, and unchecked in-rent toys give
     * the return count.
     */
    public void updateTotalPrice() {
        chooseToysCount = 0;
        returnNumber = 0;
        ArrayList<Toy> chooseReletToyList = new ArrayList<Toy>();
        for (Toy toy : adapter.getReletList()) {
            if (toy.isChecked) {
                chooseReletToyList.add(toy);
            } else {
                returnNumber++;
            }
        }
        ArrayList<Toy> chooseCartToyList = new ArrayList<Toy>();
        for (Toy toy : adapter.getCartList()) {
            if (toy.isChecked) {
                chooseCartToyList.add(toy);
            }
        }

        ArrayList<Toy> allToys = DataHandleUtil.mergeToyList(chooseReletToyList, chooseCartToyList);
        for (Toy toy : allToys) {
            // Each merged entry adds its quantity, with 0 counted as 1: entries with toyNum 0, 1
            // and 2 add up to 4.
            chooseToysCount += toy.toyNum == 0 ? 1 : toy.toyNum;
        }
        // Sorting uses Toy's natural order and reorders inrentToyList in place. equals then
        // compares the lists element by element, so selectAll is true only when the selection
        // matches the rented toys one for one.
        Collections.sort(inrentToyList);
        Collections.sort(allToys);
        if (inrentToyList.size() != allToys.size()) {
            selectAll = false;
        } else {
            selectAll = inrentToyList.equals(allToys);
        }
        toyNum.setText(ResUtil.getString(R.string.toys_count_unit, chooseToysCount));
        exchangeReturnNumber.setText(String.valueOf(returnNumber));
    }

    /**
     * Delivered on the main thread. Only the checked toys of the event's list are sent, as toyId
     * and toySize pairs, and the screen is rebuilt from the reply; only the success callback is
     * overridden here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void understock(VipUnderstockEvent event) {
        ArrayList<Toy> cloneChooseToyList = event.getNewToysis();
        if (orderApi == null) {
            orderApi = new OrderApi();
        }
        List<rentLimit.VipToyInfo> allToyInfo = new ArrayList<rentLimit.VipToyInfo>();
        for (Toy toy : cloneChooseToyList) {
            if (toy.isChecked)
                allToyInfo.add(new rentLimit.VipToyInfo(toy.toyId, toy.toySize));
        }
        String toyInfo = GsonHelper.toJson(allToyInfo);
        orderApi.memberToysCheck(toyInfo, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                // The old adapter's lists are kept so their check marks can be copied onto the new
                // rows.
                ArrayList<Toy> relet = adapter.getReletList();
                ArrayList<Toy> cart = adapter.getCartList();
                inrentToyList = GsonHelper.fromJson(data.data.getAsJsonObject().get("toysList").getAsJsonArray().get(0).getAsJsonObject().get("toys").getAsJsonArray(),
                        new TypeToken<List<Toy>>() {
                        }.getType());
                cartList = GsonHelper.fromJson(data.data.getAsJsonObject().get("toysList").getAsJsonArray().get(1).getAsJsonObject().get("toys").getAsJsonArray(),
                        new TypeToken<List<Toy>>() {
                        }.getType());

                // Each new toy that equals an old one takes that toy's isChecked; if several old
                // toys match, the last one wins.
                for (Toy newToy : inrentToyList) {
                    for (Toy toy : relet) {
                        if (newToy.equals(toy)) {
                            newToy.isChecked = toy.isChecked;
                        }
                    }
                }
                for (Toy newToy : cartList) {
                    for (Toy toy : cart) {
                        if (newToy.equals(toy)) {
                            newToy.isChecked = toy.isChecked;
                        }
                    }
                }

                adapter = new VipExchangeToyAdapter(VipExchangeToy.this, inrentToyList, cartList);
                recyclerView.setAdapter(adapter);
                initTool();
                ViewUtil.goneView(flAddToys, false);
                showLoading(false);
                if (cartList != null && cartList.size() > 0) {
                    ViewUtil.showView(flAddToys, false);
                    for (Toy toy : cartList) {
                        toy.toyNum = 1;
                    }
                } else {
                    ViewUtil.goneView(flAddToys, false);
                }
                // Whatever the cart branch above chose, the button ends up hidden and the adapter
                // is set to show the cart rows.
                ViewUtil.goneView(flAddToys,false);
                // Here the count runs after the cart quantities were set to 1, unlike on the first
                // load.
                updateTotalPrice();
                adapter.isShowCart = true;
                adapter.notifyDataSetChanged();
            }
        });

    }


    /**
     * Gives ObjectAnimator a "width" property, since the animator looks up getWidth and setWidth
     * by name and View has no setWidth. Writing the layout-param width and requesting a layout
     * makes each animated value take effect, and getWidth returns that layout-param width rather
     * than the measured one.
     */
    private static class ViewWrapper {
        private View mTarget;

        public ViewWrapper(View target) {
            mTarget = target;
        }

        public int getWidth() {
            return mTarget.getLayoutParams().width;
        }

        public void setWidth(int width) {
            mTarget.getLayoutParams().width = width;
            mTarget.requestLayout();
        }
    }

}
