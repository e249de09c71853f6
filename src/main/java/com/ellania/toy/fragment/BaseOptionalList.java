/*
 * Abstract base fragment for a scrollable grid of toys that can be booked or added to a rental
 * cart. initView inflates the subclass layout, wires the grid, swipe refresh and adapter, and
 * initData starts the first load through the subclass's onRefresh. The adapter renders each toy,
 * and its cart button either books an out-of-stock toy through userApi or hands an in-stock toy to
 * the subclass's addCartWithAnimation. On success a ball flies from the tapped button to the cart
 * icon, and when that animation ends the cart info is refreshed. The canAdd flag is shared across
 * these steps so only one add runs at a time, and onDestroyView cancels pending requests.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.customview.LoadMoreGridView;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.Toy;
import com.ellania.toy.netapi.ToyApi;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DataHandleUtil;
import com.ellania.toy.utils.DisplayUtil;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the layout, cart setup, cart opening, the add-to-cart request, onRefresh,
 * onLoadMore and onItemClick.
 */
public abstract class BaseOptionalList extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener, LoadMoreGridView.OnLoadMoreListener, ReusingActivity.onBackPressedCallback {

    protected OptionalToyAdapter optionalToyAdapter;
    protected TextView toysCountView;
    protected LoadMoreGridView gridView;
    protected View parent;
    protected SwipeRefreshLayout swipeLayout;
    protected List<Toy> toys;
    /**
     * Read from the arguments in initView and forwarded with each booking request; stays 0 when
     * there are no arguments.
     */
    protected int scene;
    /**
     * Taken from the arguments only when the stored "from" value matches in initView, then
     * incremented after each successful add outside search.
     */
    protected int creatToysNum;
    protected ToyApi toyApi;
    protected UserApi userApi;
    protected long lastToyId;
    protected String name;
    protected ImageView shoppingCartView;
    private View empty;
    private ImageView emptyImage;
    /**
     * Holds the "from" preference file; its value decides whether grid item clicks are handled and
     * is cleared once the cart is opened.
     */
    private SharedPreferences sp;

    /**
     * Must return a view containing the ids looked up in initView (toys_count, shopping_cart,
     * empty, empty_image, gridView, refreshLayout), otherwise the casts and listener calls below
     * fail.
     */
    protected abstract View inflateParent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflateParent(inflater, container, savedInstanceState);

        if (getArguments() != null) {
            // Without a "scene" key the value falls back to 101.
            scene = getArguments().getInt("scene", 101);
        }
        sp = getActivity().getSharedPreferences("from", Context.MODE_PRIVATE);
        toysCountView = (TextView) parent.findViewById(R.id.toys_count);
        shoppingCartView = (ImageView) parent.findViewById(R.id.shopping_cart);
        empty = parent.findViewById(R.id.empty);
        emptyImage = (ImageView) parent.findViewById(R.id.empty_image);
        gridView = (LoadMoreGridView) parent.findViewById(R.id.gridView);
        // When the stored "from" value equals 110125, the item-count argument is read and item
        // clicks are not registered, so tapping a grid cell does nothing; any other value,
        // including the default 0, registers this fragment as the click handler.
        if(sp.getInt("from",0) == 110125){
            creatToysNum = getArguments().getInt("createToysNum");
        }else {
            gridView.setOnItemClickListener(this);
        }
        // Paging is enabled from the start; the grid calls back into onLoadMore, which subclasses
        // implement.
        gridView.setCanLoadMore(true);
        gridView.setOnLoadListener(this);
        // The adapter starts with no list, so getCount reports 0 until updateToys or addToys
        // supplies data.
        optionalToyAdapter = new OptionalToyAdapter();
        gridView.setAdapter(optionalToyAdapter);

        swipeLayout = (SwipeRefreshLayout) parent.findViewById(R.id.refreshLayout);
        swipeLayout.setColorSchemeResources(R.color.font_orange);
        swipeLayout.setOnRefreshListener(this);

        // Taps on the empty-state image retry the load and taps on the cart icon open the cart;
        // both go to onClick below.
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.empty_image,R.id.shopping_cart},this);

        // Called last so subclasses can rely on every view field above already being set.
        initShoppingCart();

        return parent;
    }

    /**
     * The first load runs the same path as a pull-to-refresh.
     */
    protected void initData() {
        onRefresh();
    }

    protected abstract void initShoppingCart();

    protected abstract void showCartInfo();

    /**
     * 打开购物车
     */
    protected abstract void openShoppingCart();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_image:
                onRefresh();
                break;
            case R.id.shopping_cart:
                // Logged-in users get an analytics event chosen by the concrete subclass type
                // before the cart opens; other subclasses open the cart without an event.
                if (UserUtil.getLoginStatus()) {
                    if(this instanceof VipOptionalToyList){
                        Analytics.onEvent(getActivity(), "mem_choose_new_click_cart");
                    }else if(this instanceof OptionalToyList){
                        Analytics.onEvent(getActivity(), "opt_click_cart");
                    }
                    openShoppingCart();
                    // Clearing the whole preference file resets the stored "from" value, so the
                    // next initView takes the default branch and handles item clicks.
                    sp.edit().clear().commit();
                } else {
                    // Guests are sent to login first; the result returns through onActivityResult
                    // with request code 1900.
                    startActivityForResult(ReusingActivityHelper.builder(this).setFragment(Login.class, null).build(), 1900);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Hides the grid and shows the empty state, picking the no-result image for an empty list and
     * the no-network image for a failed request.
     */
    protected void showLoadFailed(boolean isEmpty) {
        ViewUtil.goneView(gridView, false);
        ViewUtil.showView(empty, false);
        if (isEmpty) {
            emptyImage.setImageResource(R.mipmap.without_result);
        } else {
            emptyImage.setImageResource(R.mipmap.without_wifi);
        }
    }

    protected void showListView() {
        ViewUtil.showView(gridView, false);
        ViewUtil.goneView(empty, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the title, the back icon and the search icon for the host toolbar.
        setToolbar(ResUtil.getString(R.string.optional_suite), R.drawable.back, R.mipmap.search, 0, 0);
    }

    @Override
    public boolean onBackPressed() {
        // Closes the host and reports the back press as handled, so no other back handling runs.
        finish();
        return true;
    }

    /**
     * Adds a full-window transparent layer on top of the decor view so the flying ball can cross
     * the whole screen, above the grid and the toolbar.
     */
    private ViewGroup createAnimLayout() {
        ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(getContext());
        // -1 is MATCH_PARENT for both width and height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    private void clearAnim() {
        ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
        // Removes the decor view's last child, which relies on the layer from createAnimLayout
        // still being the most recently added child.
        rootView.removeView(rootView.getChildAt(rootView.getChildCount() - 1)); // 清除动画组
        // Reopens add-to-cart only after the animation layer is gone, finishing the guard set when
        // the tap was accepted.
        canAdd = true;
    }

    /**
     * Places the view at the given window coordinates by using them as margins inside the
     * full-window layer; -2 means WRAP_CONTENT.
     */
    private View addViewToAnimLayout(final View view,
                                     int[] location) {
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * 创建抛物线动画
     * <p>
     * A型，一端往0度，一端往90度，才是加速；45度并没有
     */
    public void setAnim(final View v, int[] startLocation) {
        // The ball is added to a new layer before it is positioned, so each animation owns its own
        // layer until clearAnim removes it.
        ViewGroup animMaskLayout = createAnimLayout();
        animMaskLayout.addView(v);
        final View view = addViewToAnimLayout(v, startLocation);
        int[] endLocation = new int[2];
        shoppingCartView.getLocationInWindow(endLocation);// 计算终点的坐标

        L.e(endLocation[0], "::endlocation::" + endLocation[1]);
        // Horizontal travel from the start point to the cart's horizontal center; for a cart at
        // x=900 with width 60 and a start at x=200, endX is 900-200+30=730.
        int endX = endLocation[0] - startLocation[0] + shoppingCartView.getWidth() / 2;
        // Vertical travel to the cart's top edge; a start at y=1200 and a cart at y=100 give
        // endY=-1100, so the ball moves upward.
        int endY = endLocation[1] - startLocation[1];
        L.e(endX, "::endxy::" + endX);

        // Moves horizontally at constant speed, starting offset by half the cart width.
        TranslateAnimation translateAnimationX = new TranslateAnimation(shoppingCartView.getWidth() / 2, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        // Moves vertically with an accelerating interpolator; combined with the linear horizontal
        // motion this traces the curved path described above.
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, shoppingCartView.getHeight() / 2,
                endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        // false keeps each child's own interpolator, which the curve needs; a shared interpolator
        // would make both axes move alike and give a straight line.
        AnimationSet set = new AnimationSet(false);
        // With fill-after off the ball does not stay at the cart position, and it is hidden in
        // onAnimationEnd anyway.
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        // Both axes run for the same 400 ms, so they reach the cart together.
        set.setDuration(400);// 动画的执行时间

        view.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The ball becomes visible only when movement starts.
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the ball, updates the cart display, then removes the layer and sets canAdd
                // back to true.
                v.setVisibility(View.GONE);
                showCartInfo();
                clearAnim();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Pending requests are cancelled so their callbacks do not update views that are being
        // destroyed.
        if (toyApi != null) {
            toyApi.cancelAll();
        }
        if (userApi != null) {
            userApi.cancelAll();
        }
        super.onDestroyView();
    }

    /**
     * Inner class so the rows can reach the fragment's APIs, the canAdd flag, setAnim and the
     * subclass hooks.
     */
    public class OptionalToyAdapter extends BaseAdapter {
        private List<Toy> toys;
        private boolean noTools = false;

        /**
         * Keeps the given list itself rather than a copy, so a later addToys appends into that
         * same list object.
         */
        public void updateToys(List<Toy> toys) {
            this.toys = toys;
            this.notifyDataSetChanged();
        }

        /**
         * Creates a list on the first call when updateToys was never called, so paging can start
         * from an empty adapter.
         */
        public void addToys(List<Toy> toys) {
            if (this.toys == null) {
                this.toys = new ArrayList<>();
            }
            this.toys.addAll(toys);
            this.notifyDataSetChanged();
        }

        public List<Toy> getAllToys() {
            return toys;
        }

        /**
         * 获得分页起始id
         */
        public long getStartToyId() {
            // Paging cursor: the id of the last loaded toy, or -1 when nothing is loaded; for ids
            // 5, 9, 12 it returns 12.
            return toys == null || toys.isEmpty() ? -1 : toys.get(toys.size() - 1).toyId;
        }

        @Override
        public int getCount() {
            return toys == null ? 0 : toys.size();
        }

        @Override
        public Object getItem(int position) {
            // Expects a list to be present; the grid only asks for positions below getCount.
            return toys.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids are not stable across updates.
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            final ViewHolder holder;
            // Standard holder reuse: views are looked up once per inflated row and fetched from
            // the tag when the row is recycled.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.optional_toy_item, parent, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                holder.shoppingCart = (ImageView) convertView.findViewById(R.id.item_shopping_cart);
                holder.shoppingCartLayout = convertView.findViewById(R.id.shopping_cart_layout);
                holder.toyName = (TextView) convertView.findViewById(R.id.toyName);
                holder.origPrice = (TextView) convertView.findViewById(R.id.origPrice);
                holder.rentPrice = (TextView) convertView.findViewById(R.id.rentPrice);
                holder.specialMoney = (TextView) convertView.findViewById(R.id.specialMoney);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                holder.toySize = (ImageView) convertView.findViewById(R.id.toySize);
                holder.storageWarning = (ImageView) convertView.findViewById(R.id.storageWarning);
                holder.isInRent = (ImageView) convertView.findViewById(R.id.isInRent);
                holder.toyIconLayout = (LinearLayout) convertView.findViewById(R.id.toyIconLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field below is rebound on each call because recycled rows still show a
            // previous toy's state.
            final Toy toy = toys.get(position);

            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) parent.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Two columns share the screen width minus 35dp; at 1080px wide and density 3 this is
            // 1080-105=975, so each image gets 975/2=487px.
            int mScreenWidth = dm.widthPixels - DisplayUtil.dip2px(parent.getContext(), 35);
            holder.imageView.getLayoutParams().width = (mScreenWidth / 2);
            // Height keeps a 71:50 ratio in integer math; 487*50/71=24350/71, which truncates to
            // 342.
            holder.imageView.getLayoutParams().height = mScreenWidth / 2 * 50 / 71;
            ImageHelper.requestImage(holder.imageView, toy.image);

            holder.toyName.setText(toy.toyName);
            holder.origPrice.setText(ResUtil.getString(R.string.RMB_input, ResUtil.getString(R.string.origin_price_input, NumberConvertUtils.formatDouble(toy.price))));
            // For a special offer the main price shows the offer price and the second field shows
            // the regular rent with a strike-through.
            if (toy.isSpecialMoney) {
                holder.rentPrice.setText(NumberConvertUtils.formatDouble(toy.specialMoney, ResUtil.getString(R.string.price_unit_input, RentUnitType.getType(toy.rentPeriodType))));
                holder.specialMoney.setVisibility(View.VISIBLE);
                holder.specialMoney.setText(String.format("%s%s", NumberConvertUtils.formatDouble(toy.rentMoney), ResUtil.getString(R.string.price_unit_input, RentUnitType.getType(toy.rentPeriodType))));
                // setFlags replaces all paint flags, so the anti-alias flag is set again together
                // with the strike-through.
                holder.specialMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same whether or not the toy
                // is on offer.
                holder.specialMoney.setVisibility(View.INVISIBLE);
                holder.rentPrice.setText(NumberConvertUtils.formatDouble(toy.rentMoney, ResUtil.getString(R.string.price_unit_input, RentUnitType.getType(toy.rentPeriodType))));
            }

            // Size and label icons (special, recommended, hot, latest, rent type) are handled by
            // the helper.
            DataHandleUtil.setToyLable(mContext, toy.toySize, holder.toySize, holder.toyIconLayout, toy.isSpecialMoney, toy.isRecommend, toy.isHot, toy.isLatest, toy.rentType);
            // Out of stock takes priority and shows the no-stock icon; otherwise the sw flag shows
            // a low-stock warning; otherwise the marker is hidden.
            if (toy.stockNum <= 0) {
                ViewUtil.showView(holder.storageWarning, false);
                holder.storageWarning.setImageResource(R.mipmap.cart_not_storage);
            } else if (toy.sw) {
                ViewUtil.showView(holder.storageWarning, false);
                holder.storageWarning.setImageResource(R.mipmap.cart_storage_warning);
            } else {
                ViewUtil.goneView(holder.storageWarning, false);
            }

            // The button icon and price colour follow the same stock test as the click handler, so
            // a reservation icon always leads to booking.
            if (toy.stockNum > 0) {
                holder.shoppingCart.setImageResource(R.mipmap.shopping_cart_able);

                holder.rentPrice.setTextColor(ResUtil.getColor(R.color.yellow_background));
            } else {
                holder.shoppingCart.setImageResource(R.mipmap.reservation);
                holder.rentPrice.setTextColor(ResUtil.getColor(R.color.color_888888));
            }

            // Marks toys for which isInRent is set.
            if (toy.isInRent) {
                ViewUtil.showView(holder.isInRent, false);
            } else {
                ViewUtil.goneView(holder.isInRent, false);
            }
            final ViewHolder holder1 = holder;
            // The listener is set again on every bind so a recycled row acts on the toy it now
            // shows.
            holder.shoppingCartLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (UserUtil.getLoginStatus()) {
                        // Out-of-stock toys are booked instead of added to the cart, and userApi
                        // is created on first use.
                        if (toy.stockNum <= 0) {  // 预订玩具
                            if (userApi == null) {
                                userApi = new UserApi();
                            }
                            // Active labels are joined without separators, so hot plus latest
                            // gives "hotnew"; with no labels the empty string is reported as
                            // "normal".
                            String attribute = (toy.isHot ? "hot" : "") + ( toy.isSpecialMoney ? "special_offer" : "") + (toy.isLatest ? "new" : "") + (toy.isRecommend ? "recommend" : "");
                            if(BaseOptionalList.this instanceof Search){
                                Analytics.onEvent(getActivity(), "toy_list_book_toy",
                                        new StrPair("toy_name", toy.toyName),
                                        new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                                        new StrPair("toy_attribute", TextUtils.isEmpty(attribute) ? "normal" : attribute ),
                                        new StrPair("toy_size", toy.toySize),
                                        new StrPair("access_way", "search"));
                            }else {
                                Analytics.onEvent(getActivity(), "toy_list_book_toy",
                                        new StrPair("toy_name", toy.toyName),
                                        new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                                        new StrPair("toy_attribute", TextUtils.isEmpty(attribute) ? "normal" : attribute),
                                        new StrPair("toy_size", toy.toySize),
                                        new StrPair("access_way", "default"));
                            }

                            // The server message is toasted on success and on failure, and the
                            // error text on a network error.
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
                        } else {   // 租赁玩具
                            // While an add is in progress, whether waiting for the request or the
                            // flying animation, further taps on any row's cart button are ignored.
                            if (canAdd) {
                                canAdd = false;
                                addCartWithAnimation(toy, new OnAddCartListener() {
                                    @Override
                                    public void onPreAddCart() {
                                        // The row's cart icon is swapped for a spinner while the
                                        // subclass request runs.
                                        ViewUtil.goneView(holder1.shoppingCart, true);
                                        ViewUtil.showView(holder1.progressBar, true);
                                    }

                                    @Override
                                    public void onAddCartSucceed() {
                                        // The tapped cart button's window position is the start
                                        // point of the ball.
                                        int[] startLocation = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
                                        v.getLocationInWindow(startLocation);
                                        ImageView ball = new ImageView(v.getContext());
                                        ball.setImageResource(R.mipmap.paowuxian);
                                        // canAdd stays false here; it is reset by clearAnim when
                                        // the animation ends.
                                        setAnim(ball, startLocation);

                                        ViewUtil.goneView(holder1.progressBar, true);
                                        ViewUtil.showView(holder1.shoppingCart, true);
                                        String attribute = (toy.isHot ? "hot" : "") + ( toy.isSpecialMoney ? "special_offer" : "" ) + (toy.isLatest ? "new" : "") + (toy.isRecommend ? "recommend" : "");
                                        if(BaseOptionalList.this instanceof Search){
                                            Analytics.onEvent(getActivity(), "toy_list_add_to_cart",
                                                    new StrPair("toy_name", toy.toyName),
                                                    new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                                                    new StrPair("toy_attribute", TextUtils.isEmpty(attribute) ? "normal" : attribute ),
                                                    new StrPair("toy_size", toy.toySize),
                                                    new StrPair("access_way", "search"));
                                        }else{
                                            // Outside search the created-item count also goes up
                                            // after the event is logged.
                                            Analytics.onEvent(getActivity(), "toy_list_add_to_cart",
                                                    new StrPair("toy_name", toy.toyName),
                                                    new StrPair("toy_price", NumberConvertUtils.formatDouble(toy.rentMoney)),
                                                    new StrPair("toy_attribute", TextUtils.isEmpty(attribute) ? "normal" : attribute),
                                                    new StrPair("toy_size", toy.toySize),
                                                    new StrPair("access_way", "default"));
                                            //创建任务数量加完成
                                            creatToysNum++;
                                        }
                                    }

                                    @Override
                                    public void onAddCartFailed() {
                                        // A failed add reopens the guard at once and restores the
                                        // row's cart icon.
                                        canAdd = true;
                                        ViewUtil.goneView(holder1.progressBar, true);
                                        ViewUtil.showView(holder1.shoppingCart, true);
                                    }
                                });
                            }
                        }
                    } else {
                        startActivityForResult(ReusingActivityHelper.builder(BaseOptionalList.this).setFragment(Login.class, null).build(), 1900);
                    }
                }
            });

            // Once setNoTools is called, every row bound afterwards hides its cart button; the
            // flag is never cleared.
            if (noTools) {
                ViewUtil.goneView(holder.shoppingCartLayout);
            }
            return convertView;
        }

        public void setNoTools() {
            noTools = true;
        }

        public final class ViewHolder {
            public ImageView imageView;
            public ImageView shoppingCart;
            public ImageView storageWarning;
            public View shoppingCartLayout;
            public TextView toyName;
            public TextView rentPrice;
            public TextView origPrice;
            public TextView specialMoney;
            public ProgressBar progressBar;
            public ImageView toySize;
            public ImageView isInRent;
            public LinearLayout toyIconLayout;
        }
    }

    /**
     * Shared by every row and the animation code: false from an accepted add until its failure
     * callback or the end of its animation.
     */
    protected boolean canAdd = true;

    /**
     * Callbacks for addCartWithAnimation: onPreAddCart before the request, then exactly one of
     * succeed or failed; if neither arrives, canAdd stays false and all later adds are ignored.
     */
    public interface OnAddCartListener {
        void onPreAddCart();

        void onAddCartSucceed();

        void onAddCartFailed();
    }

    /**
     * Subclasses send the add request for an in-stock toy and report progress through the
     * listener.
     */
    protected abstract void addCartWithAnimation(Toy toy, OnAddCartListener l);
}
