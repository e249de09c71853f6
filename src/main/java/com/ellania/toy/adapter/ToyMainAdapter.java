/*
 * Drives the home screen's vertical RecyclerView. A list of FeedObject sections from setList
 * becomes one row per section, followed by two trailing rows: a near-hot toy grid and a loading
 * footer. getItemViewType turns each position into an ITEM_TYPE code, onCreateViewHolder inflates
 * the matching nested holder, and onBindViewHolder fills that holder from its feed. It also wires
 * clicks that open fragments through ReusingActivityHelper, open web pages or log analytics
 * events. The static fragment set in the constructor is read both by bind-time listeners and by
 * some holder constructors, so an adapter must exist before those holders are created. Binding the
 * entrance row stores user flags in fields that the coupon row and the host read back later.
 */
package com.ellania.toy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.ellania.toy.R;
import com.ellania.toy.application.App;
import com.ellania.toy.customview.CountDownTimerView;
import com.ellania.toy.fragment.BaseFragment;
import com.ellania.toy.fragment.CouponList;
import com.ellania.toy.fragment.HotToyList;
import com.ellania.toy.fragment.Login;
import com.ellania.toy.fragment.OptionalToyList;
import com.ellania.toy.fragment.PreferentialToyList;
import com.ellania.toy.fragment.Profile;
import com.ellania.toy.fragment.ToyDetail;
import com.ellania.toy.helper.ChatHelper;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.CardBean;
import com.ellania.toy.model.FeedObject;
import com.ellania.toy.model.RobCouponBean;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.Toy;
import com.ellania.toy.netapi.CartApi;
import com.ellania.toy.netapi.ToyApi;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.typeserializers.RobCouponList;
import com.ellania.toy.typeserializers.ToyList;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.LogCat;
import com.ellania.toy.utils.NavHelper;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ToyMainAdapter extends Adapter<ViewHolder> {


    /**
     * Static, so every ToyMainAdapter instance shares it and the last constructor call wins. The
     * static nested holders VipCardShowViewHolder and AutViewHolder have no outer instance, so
     * they reach the fragment only through this field.
     */
    private static BaseFragment fragment;

    private boolean canAdd = true;

    private List<Toy> toys;

    /**
     * Sections from the last setList call, kept by reference. Until setList runs this is null and
     * getItemCount reports zero rows, so no other adapter method is reached.
     */
    private List<FeedObject> feeds;
    /**
     * Looked up again from the host activity's layout on each setList call.
     */
    private ImageView shopingCart;
    private boolean isEnd;

    /**
     * title and landPage are copied from the entrance feed when that row binds and are exposed
     * through getTitle and getLandPage. Both stay null until an entrance row has been bound.
     */
    private String title;
    private String landPage;

    private long tid = -1;


    /**
     * Consulted only when an AllToyListViewHolder binds; a null value leaves those rows without a
     * click handler.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * Banner of the most recently bound banner row, handed out by getBanner. It is null until that
     * row binds.
     */
    private ConvenientBanner banner;

    /**
     * Index of the last completely visible cell. The onScrolled of both the recommend listener and
     * the VIP near-hot listener write it, so the two lists share one value and whichever scrolled
     * last decides the idle check.
     */
    private int lastVisibleItem;

    /**
     * Set from feed.isNewUser == 1 during the entrance bind. The coupon row reads it for its
     * visibility, so that row reflects the entrance feed only once the entrance row has been
     * bound.
     */
    private boolean isNewUser;

    /**
     * Copied from the entrance feed; it is returned by getHasRerentOrder and, together with the
     * login state, picks the party tile's label.
     */
    private boolean hasRerentOrder;

    /**
     * Copied from the new-toy feed on bind; it decides which of the two baby-age prompts that row
     * shows.
     */
    private boolean isSetBabyAge;
    private CartApi cartApi;
    private ToyApi toyApi;
    private UserApi userApi;
    /**
     * Logger used to print the age id and title when the "more recommend" link is clicked.
     */
    public LogCat L = LogCat.createInstance(this);
    private int suiteLastVisibleItem;
    /**
     * Near-hot toys built up by getNearHotToys. It is null until the first call, and the same list
     * is handed to both near-hot grids when they bind.
     */
    private List<Toy> nearHotToys;
    /**
     * Private "search" preferences opened in the constructor. The four age tiles write their
     * bracket number under the key "age".
     */
    private SharedPreferences sp;

    /**
     * Gson target for the JSON in a hot entry's q field. Its single int, toySort, becomes the long
     * "toySortTypeId" argument for HotToyList.
     */
    public static class ToySort {
        int toySort;

    }

    /**
     * Gson target for a recommend feed's q JSON. ageRange is widened to long and passed to
     * OptionalToyList as "id".
     */
    public static class AgeRange {
        int ageRange;
    }

    /**
     * Row type codes compared against FeedObject.hpmt. The codes are not contiguous: 3, 10, 11 and
     * 13 are absent. Any code without a case in onCreateViewHolder, END_MORE among them, gets a
     * DefaultViewHolder.
     */
    public interface ITEM_TYPE {
        //banner
        int BANNER = 0;
        //推荐玩具
        int RECOMMEND = 1;
        //最热
        int HOT = 2;
        //超值套件
        int SUITE = 5;
        //限时特惠
        int PREFERENTIAL = 4;
        //全部玩具
        int ALL_TOY = 6;
        //快捷入口
        int ENTRANCE = 7;
        //聚会频道
        int PARTY = 8;
        //拼团
        int GROUP_BUY = 9;
        //抢优惠券
        int ROB_COUPON = 12;
        /**
         * Mapped to BeiShuViewHolder, a three-tile row whose tiles each open a web page.
         */
        int QIYEBEISHU = 14;
        //新品上架
        int NEW = 15;
        //会员卡
        int VIP_SHOW = 16;
        //底部热门推荐
        int NEAAR_HOT = 17;

        /**
         * Type of the footer row at position feeds.size() + 1. It has no case in
         * onCreateViewHolder, so it falls to the default holder, which shows the loading text.
         */
        int END_MORE = 18;
    }

    /**
     * The fragment must already be attached, because getActivity() is called right away to open
     * the preferences. This constructor also overwrites the static fragment field for every
     * instance.
     */
    public ToyMainAdapter(BaseFragment fragment) {
        this.fragment = fragment;
        sp = fragment.getActivity().getSharedPreferences("search", Context.MODE_PRIVATE);
    }


    /**
     * Replaces the section list and redraws all rows through notifyDataSetChanged. The list is
     * stored by reference, not copied, so later changes by the caller show up on the next bind.
     * fragment.getActivity() must be non-null here for the cart lookup.
     */
    public void setList(List<FeedObject> feeds1) {
        shopingCart = (ImageView) fragment.getActivity().findViewById(R.id.shoping_cart);
        toys = toys;
        feeds = feeds1;
        isEnd = isEnd;
        notifyDataSetChanged();
    }

    /**
     * Appends instead of replacing and creates the list on first use. Calling it twice with the
     * same page doubles the entries, so call clearNearHots first when reloading. It does not
     * notify, so the grids show the new toys only when their rows are next bound.
     */
    public void getNearHotToys(List<Toy> nearHots) {
        if (nearHotToys == null) {
            nearHotToys = new ArrayList<>();
        }
        nearHotToys.addAll(nearHots);


    }

    /**
     * Empties the list in place and keeps the same instance. It does nothing before the first
     * getNearHotToys call.
     */
    public void clearNearHots() {
        if (nearHotToys != null) {
            nearHotToys.clear();
        }
    }

    /**
     * Returns the banner from the last banner bind, or null if no banner row has bound yet.
     */
    public ConvenientBanner getBanner() {
        return banner;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
        ViewHolder holder;
        switch (viewType) {
            case ITEM_TYPE.BANNER:
                holder = new BannerViewHolder(mLayoutInflater.inflate(R.layout.banner, parent, false));
                break;
            case ITEM_TYPE.RECOMMEND:
                holder = new RecommendViewHolder(mLayoutInflater.inflate(R.layout.item_recommend_toy, parent, false));
                break;
            case ITEM_TYPE.HOT:
                holder = new HotToyListViewHolder(mLayoutInflater.inflate(R.layout.item_hot_toy, parent, false));
                break;
            case ITEM_TYPE.PREFERENTIAL:
                holder = new PreferentialViewHolder(mLayoutInflater.inflate(R.layout.item_preferential_toy, parent, false));
                break;
            case ITEM_TYPE.SUITE:
                holder = new SuiteListViewHolder(mLayoutInflater.inflate(R.layout.item_suite_list, parent, false));
                break;
            case ITEM_TYPE.NEW:
                holder = new NewToyListViewHolder(mLayoutInflater.inflate(R.layout.item_new_toy, parent, false));
                break;
            case ITEM_TYPE.PARTY:
                holder = new PartyViewHolder(mLayoutInflater.inflate(R.layout.item_party, parent, false));
                break;
            case ITEM_TYPE.GROUP_BUY:
                holder = new GroupBuyViewHolder(mLayoutInflater.inflate(R.layout.item_group_buy, parent, false));
                break;
            case ITEM_TYPE.ENTRANCE:
                holder = new EntranceViewHolder(mLayoutInflater.inflate(R.layout.entrance, parent, false));
                break;
            case ITEM_TYPE.ROB_COUPON:
                holder = new CouponViewHolder(mLayoutInflater.inflate(R.layout.item_coupon_toymain, parent, false));
                break;
            case ITEM_TYPE.ALL_TOY:
                holder = new AllToyListViewHolder(mLayoutInflater.inflate(R.layout.item_all_toy, parent, false));
                break;
            case ITEM_TYPE.QIYEBEISHU:
                holder = new BeiShuViewHolder(mLayoutInflater.inflate(R.layout.qiyebeishu_layout, parent, false));
                break;
            case ITEM_TYPE.VIP_SHOW:
                holder = new VipCardShowViewHolder(mLayoutInflater.inflate(R.layout.vipcard_show_layout, parent, false));
                break;
            // The near-hot row at position feeds.size() uses the authority-guarantee layout and
            // the AutViewHolder.
            case ITEM_TYPE.NEAAR_HOT:
                holder = new AutViewHolder(mLayoutInflater.inflate(R.layout.authority_guarantee_layout, parent, false));
                break;
            // Reached for END_MORE and for any hpmt code that has no case above.
            default:
                holder = new DefaultViewHolder(mLayoutInflater.inflate(R.layout.default_layout, parent, false));
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // Trailing rows have no FeedObject. For example, with 4 feeds, positions 4 and 5 skip this
        // block.
        if (position < feeds.size()) {
            FeedObject feed = feeds.get(position);

            if (viewHolder instanceof BannerViewHolder) {
                final BannerViewHolder bannerViewHolder = (BannerViewHolder) viewHolder;
                // Each bind resets the pages from feed.banner. One BannerImageHolderView is
                // created per page, with two-state indicator dots centred under the pages.
                bannerViewHolder.banner.setPages(new CBViewHolderCreator<BannerImageHolderView>() {
                                                     @Override
                                                     public BannerImageHolderView createHolder() {
                                                         return new BannerImageHolderView();
                                                     }
                                                 }, feed.banner)
                        .setPageIndicator(new int[]{R.mipmap.main_banner_fanyefu_unable, R.mipmap.main_banner_fanyefu_able})
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                        .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
                // Starts paging on a 5000 ms interval, then keeps the view so the host can reach
                // it through getBanner.
                bannerViewHolder.banner.startTurning(5000);
                banner = bannerViewHolder.banner;
            } else if (viewHolder instanceof EntranceViewHolder) {
                EntranceViewHolder entranceViewHolder = (EntranceViewHolder) viewHolder;
                // landPage and title are kept on the adapter, and the host reads them through
                // their getters.
                landPage = feed.landPage;
                title = feed.title;
                if (ChatHelper.conversation != null && ChatHelper.conversation.getUnreadMsgCount() > 0) {
                }
                // The chat tile opens the preferential toy list after logging the "more special"
                // event with the login state.
                entranceViewHolder.chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toast(v.getContext(), ResUtil.getString(R.string.no_network));
                        } else {
                            Analytics.onEvent(v.getContext(), "main_click_more_special", new StrPair("account_state", UserUtil.getLoginStatus() ? "login" : "logout"));
                            v.getContext().startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(PreferentialToyList.class, null).build());
                        }
                    }
                });
                // Only the value 1 counts as a new user; 0 or any other value takes the
                // voucher-center variant below.
                isNewUser = feed.isNewUser == 1 ? true : false;

                // Both branches set the image and the text, so a recycled holder never keeps the
                // other variant.
                if (isNewUser) {
                    entranceViewHolder.btnImage.setImageResource(R.mipmap.home_newuser);
                    entranceViewHolder.btnText.setText(ResUtil.getString(R.string.user_help));
                } else {
                    entranceViewHolder.btnImage.setImageResource(R.mipmap.home_coupon);
                    entranceViewHolder.btnText.setText(ResUtil.getString(R.string.voucher_center));
                }
                hasRerentOrder = feed.hasRerentOrder;
                // The relet/exchange label needs both a logged-in user and a pending rerent order;
                // otherwise the tile falls back to the party label.
                if (UserUtil.getLoginStatus() && feed.hasRerentOrder) {
                    entranceViewHolder.partyImg.setImageResource(R.mipmap.home_party);
                    entranceViewHolder.partyTv.setText(R.string.relet_or_exchange);
                } else {
                    entranceViewHolder.partyImg.setImageResource(R.mipmap.home_business);
                    entranceViewHolder.partyTv.setText(R.string.party);
                }

                // These three tiles pass their clicks to the fragment itself, which acts as the
                // View.OnClickListener and tells them apart by view.
                entranceViewHolder.userHelp.setOnClickListener(fragment);
                entranceViewHolder.wantList.setOnClickListener(fragment);
                entranceViewHolder.allToys.setOnClickListener(fragment);
                // Each age tile first checks the network and shows a toast when offline. When
                // online, it stores its bracket number (1 to 4) under "age" in the "search"
                // preferences, then opens OptionalToyList with scene 101 and from
                // "toy_main_adapter". commit() writes synchronously, so the value is on disk
                // before the next screen starts.
                entranceViewHolder.oneAge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toast(v.getContext(), ResUtil.getString(R.string.no_network));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putLong("id", 1l);
                            bundle.putLong("id", 2l);
                            bundle.putLong("id", 3l);
                            bundle.putString("from", "toy_main_adapter");
                            bundle.putString("title", "0~1岁");
                            bundle.putInt("scene", 101);
                            sp.edit().putInt("age", 1).commit();
                            v.getContext().startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(OptionalToyList.class, bundle).build());
                        }
                    }
                });
                // Same flow as the first tile, titled 1~3岁 and storing age 2.
                entranceViewHolder.twoAge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toast(v.getContext(), ResUtil.getString(R.string.no_network));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putLong("id", 4l);
                            bundle.putLong("id", 5l);
                            bundle.putLong("id", 6l);
                            bundle.putString("title", "1~3岁");
                            bundle.putString("from", "toy_main_adapter");
                            bundle.putInt("scene", 101);
                            sp.edit().putInt("age", 2).commit();
                            v.getContext().startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(OptionalToyList.class, bundle).build());
                        }
                    }
                });
                // Same flow, titled 2~3岁, id 7, storing age 3.
                entranceViewHolder.threeAge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toast(v.getContext(), ResUtil.getString(R.string.no_network));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putLong("id", 7l);
                            bundle.putString("title", "2~3岁");
                            bundle.putString("from", "toy_main_adapter");
                            bundle.putInt("scene", 101);
                            sp.edit().putInt("age", 3).commit();
                            v.getContext().startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(OptionalToyList.class, bundle).build());
                        }
                    }
                });
                // Same flow as the third tile with id 7 again, titled 3~4岁 and storing age 4.
                entranceViewHolder.fourAge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toast(v.getContext(), ResUtil.getString(R.string.no_network));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putLong("id", 7l);
                            bundle.putString("title", "3~4岁");
                            bundle.putString("from", "toy_main_adapter");
                            bundle.putInt("scene", 101);
                            sp.edit().putInt("age", 4).commit();
                            v.getContext().startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(OptionalToyList.class, bundle).build());
                        }
                    }
                });
            } else if (viewHolder instanceof RecommendViewHolder) {
                final RecommendViewHolder recommendViewHolder = (RecommendViewHolder) viewHolder;
                // A new listener is built on every bind so that it captures this row's feed for
                // the "more" navigation.
                RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        // Fires when scrolling stops with the final cell fully visible. With 8
                        // cells, lastVisibleItem 7 gives 7 + 1 == 8 and the check passes. A true
                        // result from ViewUtil.isFastDoubleClick skips the action; otherwise the
                        // same age list as the "more" link opens.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == recommendViewHolder.adapter.getItemCount()) {
                            if (ViewUtil.isFastDoubleClick()) {
                                return;
                            }
                            if (!SystemUtil.isNetworkAvailable()) {
                                ToastUtil.toast(recyclerView.getContext(), ResUtil.getString(R.string.no_network));
                            } else {
                                Bundle bundle = new Bundle();
                                Analytics.onEvent(fragment.getActivity(), "main_recommend_toy_slide_view_more");

                                // feed.q holds JSON, and its AgeRange.ageRange becomes the long
                                // "id". The list's title comes from feed.qTitle.
                                bundle.putLong("id", GsonHelper.fromJson(feed.q, AgeRange.class).ageRange);
                                bundle.putString("title", feed.qTitle);
                                bundle.putInt("scene", 101);
                                bundle.putString("from", "recommend_toy");
                                recyclerView.getContext().startActivity(ReusingActivityHelper.builder(recyclerView.getContext())
                                        .setFragment(OptionalToyList.class, bundle)
                                        .build());
                            }
                        }

                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        Analytics.onEvent(fragment.getActivity(), "main_recommend_toy_slide");
                        // The cast holds because the holder's constructor installs a horizontal
                        // LinearLayoutManager. findLastCompletelyVisibleItemPosition returns -1
                        // when no cell is fully visible.
                        lastVisibleItem = ((LinearLayoutManager) recommendViewHolder.recyclerView.getLayoutManager())
                                .findLastCompletelyVisibleItemPosition();
                    }
                };
                // Clearing first keeps a recycled holder from piling up listeners from earlier
                // binds, each of which would hold an older feed.
                recommendViewHolder.recyclerView.clearOnScrollListeners();
                recommendViewHolder.recyclerView.addOnScrollListener(listener);
                // The nested horizontal adapter receives the whole feed, and the header image
                // loads from feed.image with a fallback drawable on failure.
                recommendViewHolder.adapter.setList(feed);
                ImageHelper.requestImage(recommendViewHolder.imageView, feed.image, R.mipmap.fail_image_recommend);

                recommendViewHolder.adapter.setOnItemClickListener(new HorizontalToyAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toast(view.getContext(), ResUtil.getString(R.string.no_network));
                        } else {
                            // A position equal to the toy count is the cell just past the last
                            // toy, and it opens the age list. A smaller position is a real toy: it
                            // is logged with its name and the child's age title, then its detail
                            // screen opens with from = 1918.
                            if (position == feed.toyList.size()) {  //跳转页面
                                if (!SystemUtil.isNetworkAvailable()) {
                                    ToastUtil.toast(ResUtil.getString(R.string.no_network));
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("id", GsonHelper.fromJson(feed.q, AgeRange.class).ageRange);
                                    bundle.putString("title", feed.qTitle);
                                    bundle.putString("from", "recommend_toy");
                                    bundle.putInt("scene", 101);
                                    view.getContext().startActivity(ReusingActivityHelper.builder(view.getContext()).setFragment(OptionalToyList.class, bundle).build());
                                }
                            } else {
                                Toy toy = feed.toyList.get(position);
                                Analytics.onEvent(view.getContext(), "main_click_recommend_toy",
                                        new StrPair("toy_position", position),
                                        new StrPair("toy_name", toy.toyName),
                                        new StrPair("children_age", feed.qTitle),
                                        new StrPair("account_state", UserUtil.getLoginStatus() ? "login" : "logout"));
                                Bundle bundle = new Bundle();
                                bundle.putLong("id", toy.toyId);
                                bundle.putInt("from", 1918);
                                view.getContext().startActivity(ReusingActivityHelper.builder(view.getContext()).setFragment(ToyDetail.class, bundle).build());
                            }
                        }
                    }
                });

                // The header image and the "more recommend" link open the same age list. They log
                // different events, pic versus more.
                recommendViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toast(v.getContext(), ResUtil.getString(R.string.no_network));
                        } else {
                            Analytics.onEvent(v.getContext(), "main_click_recommend_pic",
                                    new StrPair("children_age", feed.qTitle),
                                    new StrPair("account_state", UserUtil.getLoginStatus() ? "login" : "logout"));
                            Bundle bundle = new Bundle();
                            bundle.putLong("id", GsonHelper.fromJson(feed.q, AgeRange.class).ageRange);
                            bundle.putString("title", feed.qTitle);
                            bundle.putString("from", "recommend_toy");
                            bundle.putInt("scene", 101);
                            v.getContext().startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(OptionalToyList.class, bundle).build());
                        }
                    }
                });
                recommendViewHolder.moreRecommend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toast(v.getContext(), ResUtil.getString(R.string.no_network));
                        } else {
                            Analytics.onEvent(v.getContext(), "main_click_more_recommend",
                                    new StrPair("children_age", feed.qTitle),
                                    new StrPair("account_state", UserUtil.getLoginStatus() ? "login" : "logout"));
                            Bundle bundle = new Bundle();
                            AgeRange ageRange= GsonHelper.fromJson(feed.q, AgeRange.class);
                            bundle.putLong("id", ageRange.ageRange);
                            bundle.putString("title", feed.qTitle);
                            bundle.putString("from", "recommend_toy");
                            bundle.putInt("scene", 101);
                            L.e("args",ageRange.ageRange+"/"+ feed.qTitle);
                            v.getContext().startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(OptionalToyList.class, bundle).build());
                        }
                    }
                });
            } else if (viewHolder instanceof HotToyListViewHolder) {
                HotToyListViewHolder hotToyListViewHolder = (HotToyListViewHolder) viewHolder;
                // The hot row reads exactly five entries, index 0 to 4, so feed.list needs at
                // least five or get() throws IndexOutOfBoundsException. Entries map to tiles out
                // of order: 1 goes to new arrivals, 0 to this week's hot, 2 to the toy tile, 3 to
                // cognitive ability and 4 to ball games.
                RobCouponList toyList = feed.list;

                final RobCouponBean toy1 = toyList.get(0);
                final RobCouponBean toy2 = toyList.get(1);
                final RobCouponBean toy3 = toyList.get(2);
                final RobCouponBean toy4 = toyList.get(3);
                final RobCouponBean toy5 = toyList.get(4);

                hotToyListViewHolder.newArrivalName.setText(toy2.title);
                hotToyListViewHolder.newArrivalMsg.setText(toy2.subtitle);
                ImageHelper.requestImage(hotToyListViewHolder.newArrivalImage, toy2.img, R.mipmap.fail_image_hot1);
                // The new-arrival tile opens OptionalToyList with toyTypeNew 1 and logs no event.
                // The toy, cognitive and ball tiles pass 3, 4 and 5, and only the toy tile adds a
                // toyTypeId.
                hotToyListViewHolder.newArrival.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toast(v.getContext(), ResUtil.getString(R.string.no_network));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("toyTypeNew", 1);
                            bundle.putString("from", "toy_main_adapter");
                            bundle.putInt("scene", 101);
                            v.getContext().startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(OptionalToyList.class, bundle).build());
                        }
                    }
                });
                hotToyListViewHolder.theWeekHotName.setText(toy1.title);
                ImageHelper.requestImage(hotToyListViewHolder.theWeekHotImg, toy1.img, R.mipmap.fail_image_hot1);
                hotToyListViewHolder.theWeekHotMsg.setText(toy1.subtitle);
                // This week's hot tile opens HotToyList instead of OptionalToyList, with a sort id
                // and name taken from entry 0.
                hotToyListViewHolder.theWeekHot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toast(v.getContext(), ResUtil.getString(R.string.no_network));
                        } else {
                            Analytics.onEvent(v.getContext(), "main_clickmore_hot",
                                    new StrPair("account_state", UserUtil.getLoginStatus() ? "login" : "logout"));
                            Bundle bundle = new Bundle();
                            // toy1.q is parsed as ToySort JSON, and its toySort is widened to long
                            // as the sort id.
                            bundle.putLong("toySortTypeId", GsonHelper.fromJson(toy1.q, ToySort.class).toySort);
                            bundle.putString("toySortTypeName", toy1.qTitle);

                            v.getContext().startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(HotToyList.class, bundle).build());
                        }
                    }
                });
                hotToyListViewHolder.leGaoName.setText(toy3.title);
                hotToyListViewHolder.leGaoMsg.setText(toy3.subtitle);
                ImageHelper.requestImage(hotToyListViewHolder.leGaoImg, toy3.img, R.mipmap.fail_image_hot1);
                // Only this tile's image is stretched with FIT_XY; the other images keep the scale
                // type from the layout.
                hotToyListViewHolder.leGaoImg.setScaleType(ImageView.ScaleType.FIT_XY);
                hotToyListViewHolder.leGao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toast(v.getContext(), ResUtil.getString(R.string.no_network));
                        } else {
                            // The analytics event carries the tile's fixed slot number (3, 4 or 5)
                            // and sends the entry's q, not its title, as toy_name.
                            Analytics.onEvent(v.getContext(), "main_click_hot_toy",
                                    new StrPair("toy_position", 3),
                                    new StrPair("toy_name", toy3.q),
                                    new StrPair("account_state", UserUtil.getLoginStatus() ? "login" : "logout"));
                            Bundle bundle = new Bundle();
                            bundle.putInt("toyTypeNew", 3);
                            // toy3.id is passed as a String under "toyTypeId", next to the integer
                            // toyTypeNew 3.
                            bundle.putString("toyTypeId", toy3.id);
                            bundle.putString("from", "toy_main_adapter");
                            bundle.putInt("scene", 101);
                            v.getContext().startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(OptionalToyList.class, bundle).build());
                        }
                    }
                });
                hotToyListViewHolder.renZhi.setText(toy4.title);
                hotToyListViewHolder.renZhiMsg.setText(toy4.subtitle);
                ImageHelper.requestImage(hotToyListViewHolder.renZhiImg, toy4.img, R.mipmap.fail_image_hot1);
                hotToyListViewHolder.cognitiveAbility.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toast(v.getContext(), ResUtil.getString(R.string.no_network));
                        } else {
                            Analytics.onEvent(v.getContext(), "main_click_hot_toy",
                                    new StrPair("toy_position", 4),
                                    new StrPair("toy_name", toy4.q),
                                    new StrPair("account_state", UserUtil.getLoginStatus() ? "login" : "logout"));
                            Bundle bundle = new Bundle();
                            bundle.putInt("toyTypeNew", 4);
                            bundle.putInt("scene", 101);
                            bundle.putString("from", "toy_main_adapter");
                            v.getContext().startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(OptionalToyList.class, bundle).build());
                        }
                    }
                });
                hotToyListViewHolder.ball.setText(toy5.title);
                hotToyListViewHolder.ballMsg.setText(toy5.subtitle);
                ImageHelper.requestImage(hotToyListViewHolder.ballImg, toy5.img, R.mipmap.fail_image_hot1);
                hotToyListViewHolder.ballGame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toast(v.getContext(), ResUtil.getString(R.string.no_network));
                        } else {
                            Analytics.onEvent(v.getContext(), "main_click_hot_toy",
                                    new StrPair("toy_position", 5),
                                    new StrPair("toy_name", toy5.q),
                                    new StrPair("account_state", UserUtil.getLoginStatus() ? "login" : "logout"));
                            Bundle bundle = new Bundle();
                            bundle.putInt("toyTypeNew", 5);
                            bundle.putInt("scene", 101);
                            bundle.putString("from", "toy_main_adapter");
                            v.getContext().startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(OptionalToyList.class, bundle).build());
                        }
                    }
                });
            } else if (viewHolder instanceof NewToyListViewHolder) {
                NewToyListViewHolder newToyListViewHolder = (NewToyListViewHolder) viewHolder;
                // The title is drawn bold from feed.title on each bind.
                newToyListViewHolder.superTuText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                newToyListViewHolder.superTuText.setText(feed.title);
                RobCouponList list = feed.list;
                isSetBabyAge = feed.isSetBabyAge;
                // Rows whose baby age is set show babySure; the others show the goBaby prompt.
                // Both views are set on every bind because the holder may be recycled from the
                // other state.
                if (isSetBabyAge) {
                    ViewUtil.goneView(newToyListViewHolder.goBaby, false);
                    ViewUtil.showView(newToyListViewHolder.babySure, false);
                } else {
                    ViewUtil.showView(newToyListViewHolder.goBaby, false);
                    ViewUtil.goneView(newToyListViewHolder.babySure, false);
                }
                newToyListViewHolder.goBaby.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logged-in users go to Profile when the network is up. Others get Login
                        // started for a result with request code 1900 on the activity, so the
                        // result goes to the activity, not to this adapter.
                        if (UserUtil.getLoginStatus()) {
                            if (!SystemUtil.isNetworkAvailable()) {
                                ToastUtil.toast(v.getContext(), ResUtil.getString(R.string.no_network));
                            } else {
                                v.getContext().startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(Profile.class, null).build());
                            }
                        } else {
                            fragment.getActivity().startActivityForResult(ReusingActivityHelper.builder(fragment.getActivity()).setFragment(Login.class, null).build(), 1900);
                        }
                    }
                });
                // A fresh three-column grid and a new RecommendAdapter for this feed are installed
                // on each bind.
                newToyListViewHolder.recommendRecycle.setLayoutManager(new GridLayoutManager(fragment.getActivity(), 3));
                newToyListViewHolder.recommendRecycle.setAdapter(new RecommendAdapter(fragment.getActivity(),feed));
            } else if (viewHolder instanceof PreferentialViewHolder) {
                PreferentialViewHolder preferentialViewHolder = (PreferentialViewHolder) viewHolder;
                preferentialViewHolder.xianShiThuiText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // Remaining time in milliseconds. When endTime is set, it is endTime minus now;
                // for example, endTime = now + 90000 gives 90000. An endTime of 0 passes 0.
                preferentialViewHolder.countDownTimerView.setTime(feed.endTime == 0 ? 0 : feed.endTime - System.currentTimeMillis());
                final ToyList toyList = feed.toyList;
                preferentialViewHolder.xianShiThuiText.setText(feed.title);

                // The "more" link logs the same event as the entrance chat tile and opens the same
                // preferential list.
                preferentialViewHolder.moreYohui.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!SystemUtil.isNetworkAvailable()) {
                            ToastUtil.toast(v.getContext(), ResUtil.getString(R.string.no_network));
                        } else {
                            Analytics.onEvent(v.getContext(), "main_click_more_special",
                                    new StrPair("account_state", UserUtil.getLoginStatus() ? "login" : "logout"));
                            v.getContext().startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(PreferentialToyList.class, null).build());
                        }
                    }
                });
                // A vertical list with a new XianShiAdapter built from this feed, installed again
                // on every bind.
                preferentialViewHolder.xianshithui.setLayoutManager(new LinearLayoutManager(fragment.getActivity(), LinearLayoutManager.VERTICAL, false));
                preferentialViewHolder.xianshithui.setAdapter(new XianShiAdapter(fragment.getActivity(),feed));
            } else if (viewHolder instanceof CouponViewHolder) {
                CouponViewHolder groupBuyViewHolder = (CouponViewHolder) viewHolder;
                // Uses isNewUser as left by the last entrance bind, not by this feed. Before any
                // entrance bind it is false, so the new-user block stays hidden.
                if (isNewUser) {
                    ViewUtil.showView(groupBuyViewHolder.newUsearConpon, false);
                } else {
                    ViewUtil.goneView(groupBuyViewHolder.newUsearConpon, false);
                }

                groupBuyViewHolder.newUserImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logged-in users see their coupon list; others get Login through a plain
                        // startActivity, with no result code, unlike the baby prompt.
                        if (UserUtil.getLoginStatus()) {
                            v.getContext().startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(CouponList.class, null).build());
                        } else {
                            v.getContext().startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(Login.class, null).build());
                        }

                    }
                });
            } else if (viewHolder instanceof BeiShuViewHolder) {
                BeiShuViewHolder beiShuViewHolder = (BeiShuViewHolder) viewHolder;
                // Needs at least three entries. Entry i fills tile i's name and image, and tapping
                // tile i opens entry i's h5Url in a web page titled with its title. The tiles open
                // without a network check.
                final List<RobCouponBean> bsList = feed.list;
                beiShuViewHolder.beishuName.setText(bsList.get(0).title);
                ImageHelper.requestImage(beiShuViewHolder.beishuImg, bsList.get(0).img, R.mipmap.fail_image_all_toy);
                beiShuViewHolder.beishuName2.setText(bsList.get(1).title);
                ImageHelper.requestImage(beiShuViewHolder.beishuImg2, bsList.get(1).img, R.mipmap.fail_image_all_toy);
                beiShuViewHolder.beishuName3.setText(bsList.get(2).title);
                ImageHelper.requestImage(beiShuViewHolder.beishuImg3, bsList.get(2).img, R.mipmap.fail_image_all_toy);
                beiShuViewHolder.beishuYoushi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NavHelper.openWeb(fragment.getActivity(), bsList.get(0).title, bsList.get(0).h5Url);
                    }
                });
                beiShuViewHolder.beishuXiaodu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NavHelper.openWeb(fragment.getActivity(), bsList.get(1).title, bsList.get(1).h5Url);
                    }
                });
                beiShuViewHolder.beishuBaodao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NavHelper.openWeb(fragment.getActivity(), bsList.get(2).title, bsList.get(2).h5Url);
                    }
                });
            } else if (viewHolder instanceof VipCardShowViewHolder) {
                Log.e("oaaa", position + "");
                final VipCardShowViewHolder vipCardShowViewHolder = (VipCardShowViewHolder) viewHolder;
                // The card list goes to the horizontal card adapter, and the shared nearHotToys
                // list goes to the two-column grid.
                List<CardBean> cardList = feed.card;
                vipCardShowViewHolder.nearHotTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                vipCardShowViewHolder.cardShowAdapter.setData(cardList);
                vipCardShowViewHolder.nearHotAdapter.getToyList(nearHotToys);
                // Making the grid focusable in touch mode lets it take focus during touch
                // interaction.
                vipCardShowViewHolder.recycleView.setFocusable(true);
                vipCardShowViewHolder.recycleView.setFocusableInTouchMode(true);
                vipCardShowViewHolder.nearHotAdapter.setOnItemClickLitener(new NearHotToysAdapter.OnItemClickLitener() {
                    @Override
                    public void onItemClick(View view, int p) {
                        // p indexes nearHotToys and picks the toy for the detail screen. The
                        // event's toy_position is the row's adapter position, captured from
                        // onBindViewHolder.
                        Analytics.onEvent(view.getContext(), "main_click_recommend_toy",
                                new StrPair("toy_position", position),
                                new StrPair("toy_name", nearHotToys.get(p).toyName),
                                new StrPair("account_state", UserUtil.getLoginStatus() ? "login" : "logout"));
                        Bundle bundle = new Bundle();
                        bundle.putLong("id", nearHotToys.get(p).toyId);
                        bundle.putInt("from", 1918);
                        view.getContext().startActivity(ReusingActivityHelper.builder(view.getContext()).setFragment(ToyDetail.class, bundle).build());

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                });
                // At the end of the grid this listener only shows a toast when offline; unlike the
                // recommend listener, it opens no screen.
                RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == vipCardShowViewHolder.nearHotAdapter.getItemCount()) {
                            if (ViewUtil.isFastDoubleClick()) {
                                return;
                            }
                            if (!SystemUtil.isNetworkAvailable()) {
                                ToastUtil.toast(recyclerView.getContext(), ResUtil.getString(R.string.no_network));
                            }
                        }

                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        Analytics.onEvent(fragment.getActivity(), "main_recommend_toy_slide");
                        // GridLayoutManager extends LinearLayoutManager, so this cast holds for
                        // the two-column grid set in the holder's constructor.
                        lastVisibleItem = ((LinearLayoutManager) vipCardShowViewHolder.recycleView.getLayoutManager())
                                .findLastCompletelyVisibleItemPosition();
                    }
                };
                // Cleared before adding so that a recycled holder carries only the listener from
                // this bind.
                vipCardShowViewHolder.recycleView.clearOnScrollListeners();
                vipCardShowViewHolder.recycleView.addOnScrollListener(listener);

            }

            //全部玩具
            if (viewHolder instanceof AllToyListViewHolder) {
                // Attached only if a listener was set before this row bound. The position is read
                // at click time through getLayoutPosition, so it follows later moves in the list.
                if (mOnItemClickListener != null) {
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = viewHolder.getLayoutPosition();
                            mOnItemClickListener.onItemClick(viewHolder.itemView, pos);
                        }
                    });
                }

            }
        }
        // Outside the feed block because this holder sits at position feeds.size(), which has no
        // FeedObject.
        if (viewHolder instanceof AutViewHolder) {
            Log.e("A", position + "");

            final AutViewHolder autViewHolder = (AutViewHolder) viewHolder;
            // Gets the shared nearHotToys list as it stands at bind time; toys appended later
            // appear only after this row is bound again.
            autViewHolder.nearHotAdapter.getToyList(nearHotToys);
            autViewHolder.recyclerView.setFocusable(true);
            autViewHolder.recyclerView.setFocusableInTouchMode(true);
            autViewHolder.nearHotAdapter.setOnItemClickLitener(new NearHotToysAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int p) {
                    // Same navigation as the VIP grid: p picks the toy, and the row position goes
                    // into the event.
                    Analytics.onEvent(view.getContext(), "main_click_recommend_toy",
                            new StrPair("toy_position", position),
                            new StrPair("toy_name", nearHotToys.get(p).toyName),
                            new StrPair("account_state", UserUtil.getLoginStatus() ? "login" : "logout"));
                    Bundle bundle = new Bundle();
                    bundle.putLong("id", nearHotToys.get(p).toyId);
                    bundle.putInt("from", 1918);
                    view.getContext().startActivity(ReusingActivityHelper.builder(view.getContext()).setFragment(ToyDetail.class, bundle).build());
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            });

        }

        //加载更多提示
        if (viewHolder instanceof DefaultViewHolder) {
            DefaultViewHolder defaultViewHolder = (DefaultViewHolder) viewHolder;
            defaultViewHolder.moreToysTv.setText("正在加载更多数据...");
        }
    }

    @Override
    public int getItemCount() {
        // n feeds plus the near-hot row and the footer. Four feeds give 6 rows, and a null list
        // gives 0.
        return feeds == null ? 0 : feeds.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With n feeds, positions below n use the feed's hpmt, position n is NEAAR_HOT and n + 1
        // is END_MORE. For n = 4, position 4 maps to 17 and position 5 to 18. feeds is non-null
        // here because getItemCount returns 0 without it.
        return position < feeds.size() ? feeds.get(position).hpmt : position == feeds.size() ? ITEM_TYPE.NEAAR_HOT : ITEM_TYPE.END_MORE;
    }

    /**
     * Entrance data; null until an entrance row has bound.
     */
    public String getTitle() {
        return title;
    }

    public String getLandPage() {
        return landPage;
    }

    /**
     * False until an entrance row has bound, then it holds that feed's value.
     */
    public boolean getHasRerentOrder() {
        return hasRerentOrder;
    }

    /**
     * Reflects feed.isNewUser == 1 from the last entrance bind.
     */
    public boolean getIsNewUser() {
        return isNewUser;
    }

    /**
     * Must be set before rows bind, because the all-toys click handler is attached only when this
     * is non-null.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Receives the clicked row view and its layout position at click time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class BannerViewHolder extends ViewHolder {

        public ConvenientBanner banner;

        BannerViewHolder(View itemView) {
            super(itemView);
            banner = (ConvenientBanner) itemView.findViewById(R.id.convenientBanner);
            // The banner spans the screen width at a 75:32 ratio. A 1080 px screen gives 1080 * 32
            // / 75 = 460 px after integer division. The cast needs the parent's context to be an
            // Activity.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) itemView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mScreenWidth = dm.widthPixels;
            banner.getLayoutParams().width = (mScreenWidth);
            banner.getLayoutParams().height = (mScreenWidth * 32 / 75);

        }
    }

    public static class RecommendViewHolder extends ViewHolder {

        public ImageView imageView;
        public TextView moreRecommend;
        public RecyclerView recyclerView;
        public HorizontalToyAdapter adapter;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            moreRecommend = (TextView) itemView.findViewById(R.id.moreRecommend);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            // The header image fills the width at a 375:118 ratio. On a 1080 px screen that is
            // 1080 * 118 / 375 = 339 px.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) itemView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mScreenWidth = dm.widthPixels;
            imageView.getLayoutParams().width = (mScreenWidth);
            imageView.getLayoutParams().height = (mScreenWidth * 118 / 375);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            // API 22 and up use the themed getDrawable overload; earlier versions fall back to the
            // single-argument one.
            if (Build.VERSION.SDK_INT >= 22) {
                recyclerView.addItemDecoration(new DividerListItemDecoration(itemView.getContext().getResources().getDrawable(R.drawable.home_toy_divider, App.get().getTheme())));
            } else {
                recyclerView.addItemDecoration(new DividerListItemDecoration(itemView.getContext().getResources().getDrawable(R.drawable.home_toy_divider)));
            }
            // A horizontal strip whose single HorizontalToyAdapter lives as long as the holder;
            // binds only swap its data through setList.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);

            adapter = new HorizontalToyAdapter();
            recyclerView.setAdapter(adapter);

        }
    }

    /**
     * The five tile groups (container, title, subtitle, image) are what onBindViewHolder fills
     * from the hot feed entries. The numbered toy, price and hot fields are looked up as well.
     */
    public static class HotToyListViewHolder extends ViewHolder {

        public TextView newArrivalName;
        private final TextView newArrivalMsg;
        private final ImageView newArrivalImage;
        private final LinearLayout newArrival;
        private final TextView theWeekHotName;
        private final TextView theWeekHotMsg;
        private final ImageView theWeekHotImg;
        private final LinearLayout theWeekHot;
        private final LinearLayout leGao;
        private final TextView leGaoName;
        private final TextView leGaoMsg;
        private final ImageView leGaoImg;
        private final LinearLayout cognitiveAbility;
        private final TextView renZhi;
        private final TextView renZhiMsg;
        private final ImageView renZhiImg;
        private final LinearLayout ballGame;
        private final TextView ball;
        private final TextView ballMsg;
        private final ImageView ballImg;

        public HotToyListViewHolder(View itemView) {
            super(itemView);
            moreHottest = (TextView) itemView.findViewById(R.id.moreHottest);
            toyName1 = (TextView) itemView.findViewById(R.id.toyName1);
            rentPrice1 = (TextView) itemView.findViewById(R.id.rentPrice1);
            rentPeriodType1 = (TextView) itemView.findViewById(R.id.rentPeriodType1);
            toyImage1 = (ImageView) itemView.findViewById(R.id.toyImage1);
            toyName2 = (TextView) itemView.findViewById(R.id.toyName2);
            rentPrice2 = (TextView) itemView.findViewById(R.id.rentPrice2);
            rentPeriodType2 = (TextView) itemView.findViewById(R.id.rentPeriodType2);
            toyImage2 = (ImageView) itemView.findViewById(R.id.toyImage2);
            toyName3 = (TextView) itemView.findViewById(R.id.toyName3);
            rentPrice3 = (TextView) itemView.findViewById(R.id.rentPrice3);
            rentPeriodType3 = (TextView) itemView.findViewById(R.id.rentPeriodType3);
            toyImage3 = (ImageView) itemView.findViewById(R.id.toyImage3);
            toyName4 = (TextView) itemView.findViewById(R.id.toyName4);
            rentPrice4 = (TextView) itemView.findViewById(R.id.rentPrice4);
            rentPeriodType4 = (TextView) itemView.findViewById(R.id.rentPeriodType4);
            toyImage4 = (ImageView) itemView.findViewById(R.id.toyImage4);

            hot = (ImageView) itemView.findViewById(R.id.hot);

            hot1 = itemView.findViewById(R.id.hot1);
            hot2 = itemView.findViewById(R.id.hot2);
            hot3 = itemView.findViewById(R.id.hot3);
            hot4 = itemView.findViewById(R.id.hot4);

            // The tile views below are the ones the hot branch binds, in the entry order given
            // there.
            newArrivalName = (TextView) itemView.findViewById(R.id.new_arrival_name);
            newArrivalMsg = (TextView) itemView.findViewById(R.id.new_arrival_msg);
            newArrivalImage = (ImageView) itemView.findViewById(R.id.new_arrival_image);
            newArrival = (LinearLayout) itemView.findViewById(R.id.new_arrival);
            theWeekHotName = (TextView) itemView.findViewById(R.id.the_week_hot_name);
            theWeekHotMsg = (TextView) itemView.findViewById(R.id.the_week_hot_msg);
            theWeekHotImg = (ImageView) itemView.findViewById(R.id.the_week_hot_image);
            theWeekHot = (LinearLayout) itemView.findViewById(R.id.the_week_hot);
            leGao = (LinearLayout) itemView.findViewById(R.id.toy);
            leGaoName = (TextView) itemView.findViewById(R.id.toyName);
            leGaoMsg = (TextView) itemView.findViewById(R.id.toyMsg);
            leGaoImg = (ImageView) itemView.findViewById(R.id.toyImg);
            cognitiveAbility = (LinearLayout) itemView.findViewById(R.id.cognitive_ability);
            renZhi = (TextView) itemView.findViewById(R.id.renZhi);
            renZhiMsg = (TextView) itemView.findViewById(R.id.renZhiMsg);
            renZhiImg = (ImageView) itemView.findViewById(R.id.renZhiImg);
            ballGame = (LinearLayout) itemView.findViewById(R.id.ball_game);
            ball = (TextView) itemView.findViewById(R.id.ball);
            ballMsg = (TextView) itemView.findViewById(R.id.ballMsg);
            ballImg = (ImageView) itemView.findViewById(R.id.ballImg);
        }

        public TextView moreHottest;
        public TextView toyName1;
        public TextView rentPrice1;
        public TextView rentPeriodType1;
        public ImageView toyImage1;
        public TextView toyName2;
        public TextView rentPrice2;
        public TextView rentPeriodType2;
        public ImageView toyImage2;
        public TextView toyName3;

        public TextView toyName4;
        public TextView rentPrice4;
        public TextView rentPeriodType4;
        public ImageView toyImage4;
        public ImageView hot;

        public View hot1;
        public View hot2;
        public View hot3;
        public View hot4;

        public TextView rentPrice3;
        public TextView rentPeriodType3;
        public ImageView toyImage3;
    }

    /**
     * Limited-time offer row: bold title text, a "more" link, a nested vertical list and the
     * countdown timer.
     */
    public static class PreferentialViewHolder extends ViewHolder {

        private final TextView xianShiThuiText;
        private final LinearLayout moreYohui;
        private final RecyclerView xianshithui;

        public PreferentialViewHolder(View itemView) {
            super(itemView);
            // findViewById returns null for any id missing from the inflated layout.
            countDownTimerView = (CountDownTimerView) itemView.findViewById(R.id.countDownTimerView);
            morePreferential = (TextView) itemView.findViewById(R.id.morePreferential);
            toyName1 = (TextView) itemView.findViewById(R.id.toyName1);
            rentPrice1 = (TextView) itemView.findViewById(R.id.rentPrice1);
            rentPeriodType1 = (TextView) itemView.findViewById(R.id.rentPeriodType1);
            specialMoney1 = (TextView) itemView.findViewById(R.id.specialMoney1);
            toyImage1 = (ImageView) itemView.findViewById(R.id.toyImage1);
            isWithoutStock1 = (ImageView) itemView.findViewById(R.id.isWithoutStock1);
            toy1 = itemView.findViewById(R.id.toy1);
            toyName2 = (TextView) itemView.findViewById(R.id.toyName2);
            rentPrice2 = (TextView) itemView.findViewById(R.id.rentPrice2);
            rentPeriodType2 = (TextView) itemView.findViewById(R.id.rentPeriodType2);
            specialMoney2 = (TextView) itemView.findViewById(R.id.specialMoney2);
            toyImage2 = (ImageView) itemView.findViewById(R.id.toyImage2);
            isWithoutStock2 = (ImageView) itemView.findViewById(R.id.isWithoutStock2);
            toy2 = itemView.findViewById(R.id.toy2);
            toyName3 = (TextView) itemView.findViewById(R.id.toyName3);
            rentPrice3 = (TextView) itemView.findViewById(R.id.rentPrice3);
            rentPeriodType3 = (TextView) itemView.findViewById(R.id.rentPeriodType3);
            specialMoney3 = (TextView) itemView.findViewById(R.id.specialMoney3);
            toyImage3 = (ImageView) itemView.findViewById(R.id.toyImage3);
            isWithoutStock3 = (ImageView) itemView.findViewById(R.id.isWithoutStock3);
            toy3 = itemView.findViewById(R.id.toy3);

            xianShiThuiText = (TextView) itemView.findViewById(R.id.xianshithui_text);
            moreYohui = (LinearLayout) itemView.findViewById(R.id.more_yohui);
            xianshithui = (RecyclerView) itemView.findViewById(R.id.xianshithui);

        }

        /**
         * Its time is set on each bind from feed.endTime.
         */
        public CountDownTimerView countDownTimerView;
        public TextView morePreferential;
        public TextView toyName1;
        public TextView rentPrice1;
        public TextView rentPeriodType1;
        public TextView specialMoney1;
        public ImageView toyImage1;
        public ImageView isWithoutStock1;
        public View toy1;
        public TextView toyName2;
        public TextView rentPrice2;
        public TextView rentPeriodType2;
        public TextView specialMoney2;
        public ImageView toyImage2;
        public ImageView isWithoutStock2;
        public View toy2;
        public TextView toyName3;
        public TextView rentPrice3;
        public TextView rentPeriodType3;
        public TextView specialMoney3;
        public ImageView toyImage3;
        public ImageView isWithoutStock3;
        public View toy3;
    }

    /**
     * Suite row with a header image and a horizontal strip of suite toys.
     */
    public static class SuiteListViewHolder extends ViewHolder {

        public TextView moreSuite;

        public TextView suiteName;
        public TextView rentPrice;
        public TextView rentPeriodType;
        public TextView ageRange;
        public ImageView suiteImage;

        public RecyclerView recyclerView;
        public HorizontalSuiteToyAdapter adapter;

        public SuiteListViewHolder(View itemView) {
            super(itemView);
            moreSuite = (TextView) itemView.findViewById(R.id.moreSuite);
            suiteName = (TextView) itemView.findViewById(R.id.suiteName);
            rentPrice = (TextView) itemView.findViewById(R.id.rentPrice);
            rentPeriodType = (TextView) itemView.findViewById(R.id.rentPeriodType);
            ageRange = (TextView) itemView.findViewById(R.id.ageRange);
            suiteImage = (ImageView) itemView.findViewById(R.id.suiteImage);
            // The image spans the width at a 71:50 ratio. On a 1080 px screen that is 1080 * 50 /
            // 71 = 760 px.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) itemView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mScreenWidth = dm.widthPixels;
            suiteImage.getLayoutParams().width = (mScreenWidth);
            suiteImage.getLayoutParams().height = (mScreenWidth * 50 / 71);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            if (Build.VERSION.SDK_INT >= 22) {
                recyclerView.addItemDecoration(new DividerListItemDecoration(itemView.getContext().getResources().getDrawable(R.drawable.home_toy_divider, App.get().getTheme())));
            } else {
                recyclerView.addItemDecoration(new DividerListItemDecoration(itemView.getContext().getResources().getDrawable(R.drawable.home_toy_divider)));
            }
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);

            adapter = new HorizontalSuiteToyAdapter();
            recyclerView.setAdapter(adapter);

        }
    }

    /**
     * New-toy row. Its bound parts are the bold title, the two baby-age prompts and a three-column
     * recommendation grid.
     */
    public static class NewToyListViewHolder extends ViewHolder {

        public TextView moreNews;

        public TextView toyName1;
        public TextView rentPrice1;
        public TextView rentPeriodType1;
        public ImageView toyImage1;
        public TextView toyName2;
        public TextView rentPrice2;
        public TextView rentPeriodType2;
        public ImageView toyImage2;
        public TextView toyName3;
        public TextView rentPrice3;
        public TextView rentPeriodType3;
        public ImageView toyImage3;


        public TextView toyName4;
        public TextView rentPrice4;
        public TextView rentPeriodType4;
        public ImageView toyImage4;
        public ImageView isNew1;
        public ImageView isNew2;
        public ImageView isNew3;
        public ImageView isNew4;

        public View new1;
        public View new2;
        public View new3;
        public View new4;
        /**
         * babySure and goBaby are toggled against each other on every bind according to
         * feed.isSetBabyAge.
         */
        private final LinearLayout babySure;
        private final LinearLayout goBaby;
        private final TextView setBab;
        private final TextView superTuText;
        private final RecyclerView recommendRecycle;

        public NewToyListViewHolder(View itemView) {
            super(itemView);
            moreNews = (TextView) itemView.findViewById(R.id.moreNews);
            toyName1 = (TextView) itemView.findViewById(R.id.toyName1);
            rentPrice1 = (TextView) itemView.findViewById(R.id.rentPrice1);
            rentPeriodType1 = (TextView) itemView.findViewById(R.id.rentPeriodType1);
            toyImage1 = (ImageView) itemView.findViewById(R.id.toyImage1);
            toyName2 = (TextView) itemView.findViewById(R.id.toyName2);
            rentPrice2 = (TextView) itemView.findViewById(R.id.rentPrice2);
            rentPeriodType2 = (TextView) itemView.findViewById(R.id.rentPeriodType2);
            toyImage2 = (ImageView) itemView.findViewById(R.id.toyImage2);
            toyName3 = (TextView) itemView.findViewById(R.id.toyName3);
            rentPrice3 = (TextView) itemView.findViewById(R.id.rentPrice3);
            rentPeriodType3 = (TextView) itemView.findViewById(R.id.rentPeriodType3);
            toyImage3 = (ImageView) itemView.findViewById(R.id.toyImage3);

            toyName4 = (TextView) itemView.findViewById(R.id.toyName4);
            rentPrice4 = (TextView) itemView.findViewById(R.id.rentPrice4);
            rentPeriodType4 = (TextView) itemView.findViewById(R.id.rentPeriodType4);
            toyImage4 = (ImageView) itemView.findViewById(R.id.toyImage4);


            isNew1 = (ImageView) itemView.findViewById(R.id.isNew1);
            isNew2 = (ImageView) itemView.findViewById(R.id.isNew2);
            isNew3 = (ImageView) itemView.findViewById(R.id.isNew3);
            isNew4 = (ImageView) itemView.findViewById(R.id.isNew4);

            new1 = itemView.findViewById(R.id.new1);
            new2 = itemView.findViewById(R.id.new2);
            new3 = itemView.findViewById(R.id.new3);
            new4 = itemView.findViewById(R.id.new4);
            babySure = (LinearLayout) itemView.findViewById(R.id.baby_sure);
            goBaby = (LinearLayout) itemView.findViewById(R.id.go_baby);
            setBab = (TextView) itemView.findViewById(R.id.setBaby);
            superTuText = (TextView) itemView.findViewById(R.id.super_tu_text);
            recommendRecycle = (RecyclerView) itemView.findViewById(R.id.recommend_recycle);
        }
    }

    /**
     * Its only bound behaviour is the row click that forwards to the adapter's
     * OnItemClickListener.
     */
    public static class AllToyListViewHolder extends ViewHolder {

        public AllToyListViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            // The image is sized to the width at a 17:10 ratio. On a 1080 px screen that is 1080 *
            // 10 / 17 = 635 px.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) itemView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mScreenWidth = dm.widthPixels;
            imageView.getLayoutParams().width = mScreenWidth;
            imageView.getLayoutParams().height = mScreenWidth * 10 / 17;
        }

        public ImageView imageView;
    }

    /**
     * Sizes its image with the same 17:10 ratio as the all-toys row.
     */
    public static class PartyViewHolder extends ViewHolder {

        public PartyViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) itemView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mScreenWidth = dm.widthPixels;
            imageView.getLayoutParams().width = mScreenWidth;
            imageView.getLayoutParams().height = mScreenWidth * 10 / 17;
        }

        public ImageView imageView;
        public TextView title;
    }

    /**
     * A horizontal strip with dividers and its own HorizontalGroupBuyAdapter created once per
     * holder.
     */
    public static class GroupBuyViewHolder extends ViewHolder {

        public GroupBuyViewHolder(View itemView) {
            super(itemView);
            moreGroupBuy = (TextView) itemView.findViewById(R.id.moreGroupBuy);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            if (Build.VERSION.SDK_INT >= 22) {
                recyclerView.addItemDecoration(new DividerListItemDecoration(itemView.getContext().getResources().getDrawable(R.drawable.home_toy_divider, App.get().getTheme())));
            } else {
                recyclerView.addItemDecoration(new DividerListItemDecoration(itemView.getContext().getResources().getDrawable(R.drawable.home_toy_divider)));
            }
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);

            adapter = new HorizontalGroupBuyAdapter();
            recyclerView.setAdapter(adapter);
        }

        public ImageView imageView;
        public TextView moreGroupBuy;
        public RecyclerView recyclerView;
        public HorizontalGroupBuyAdapter adapter;


    }

    /**
     * Quick-entry grid. The chat, age and party tiles get their handlers in onBindViewHolder;
     * userHelp, wantList and allToys delegate to the fragment.
     */
    public static class EntranceViewHolder extends ViewHolder {


        public View chat;
        public View userHelp;
        public View allToys;
        public View wantList;
        public TextView btnText;
        public ImageView btnImage;
        private final RelativeLayout oneAge;
        private final RelativeLayout twoAge;
        private final RelativeLayout threeAge;
        private final RelativeLayout fourAge;
        private final ImageView partyImg;
        private final TextView partyTv;

        public EntranceViewHolder(View itemView) {
            super(itemView);
            chat = itemView.findViewById(R.id.chat);
            userHelp = itemView.findViewById(R.id.userHelp);
            allToys = itemView.findViewById(R.id.all_toys);
            wantList = itemView.findViewById(R.id.wantList);
            btnText = (TextView) itemView.findViewById(R.id.btn_text);
            btnImage = (ImageView) itemView.findViewById(R.id.btn_image);
            oneAge = (RelativeLayout) itemView.findViewById(R.id.oneAge);
            twoAge = (RelativeLayout) itemView.findViewById(R.id.twoAge);
            threeAge = (RelativeLayout) itemView.findViewById(R.id.threeAge);
            // The fourth age tile is found under the layout id foureAge.
            fourAge = (RelativeLayout) itemView.findViewById(R.id.foureAge);
            partyImg = (ImageView) itemView.findViewById(R.id.party_img);
            partyTv = (TextView) itemView.findViewById(R.id.party_tv);
        }
    }

    /**
     * Coupon row. Its newUsearConpon block is shown or hidden by the adapter's isNewUser, and
     * newUserImage takes the click.
     */
    public static class CouponViewHolder extends ViewHolder {

        private final FrameLayout newUser;
        private final ImageView newUserImage;
        private final LinearLayout newUsearConpon;

        public CouponViewHolder(View itemView) {
            super(itemView);
            newUser = (FrameLayout) itemView.findViewById(R.id.newUser);
            newUserImage = (ImageView) itemView.findViewById(R.id.new_user_image);
            newUsearConpon = (LinearLayout) itemView.findViewById(R.id.new_user_coupon);
        }
    }

    /**
     * Footer holder, also used for unknown type codes; binding sets moreToysTv to the loading
     * text.
     */
    public static class DefaultViewHolder extends ViewHolder {

        private final TextView moreToysTv;
        private final LinearLayout moreToysLayout;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            moreToysTv = (TextView) itemView.findViewById(R.id.more_toys_tv);
            moreToysLayout = (LinearLayout) itemView.findViewById(R.id.more_toys_layout);

        }
    }

    /**
     * Three web-link tiles. Each tile's name and image come from the feed entry at the same index.
     */
    public static class BeiShuViewHolder extends ViewHolder {
        private final LinearLayout beishuYoushi;
        private final LinearLayout beishuXiaodu;
        private final LinearLayout beishuBaodao;
        private final TextView beishuName;
        private final ImageView beishuImg;
        private final TextView beishuName2;
        private final ImageView beishuImg2;
        private final TextView beishuName3;
        private final ImageView beishuImg3;

        public HorizontalRobCouponAdapter adapter;
        public RecyclerView recyclerView;

        public BeiShuViewHolder(View itemView) {
            super(itemView);
            beishuYoushi = (LinearLayout) itemView.findViewById(R.id.beishu_youshi);
            beishuXiaodu = (LinearLayout) itemView.findViewById(R.id.beishu_xiaodu);
            beishuBaodao = (LinearLayout) itemView.findViewById(R.id.beishu_baodao);
            beishuName = (TextView) itemView.findViewById(R.id.beishu_name);
            beishuImg = (ImageView) itemView.findViewById(R.id.beishu_img);
            beishuName2 = (TextView) itemView.findViewById(R.id.beishu_name2);
            beishuImg2 = (ImageView) itemView.findViewById(R.id.beishu_img2);
            beishuName3 = (TextView) itemView.findViewById(R.id.beishu_name3);
            beishuImg3 = (ImageView) itemView.findViewById(R.id.beishu_img3);
        }
    }

    /**
     * Built from the static fragment rather than the itemView context, so a ToyMainAdapter must be
     * constructed first. The horizontal card list and the two-column near-hot grid each get one
     * adapter for the holder's lifetime.
     */
    public static class VipCardShowViewHolder extends ViewHolder {
        private RecyclerView vipCarShow;
        private LinearLayout jinqiLayout;
        private RecyclerView recycleView;
        private final TextView nearHotTitle;
        private final VipCardShowAdapter cardShowAdapter;
        private final NearHotToysAdapter nearHotAdapter;

        public HorizontalRobCouponAdapter adapter;
        public RecyclerView recyclerView;

        public VipCardShowViewHolder(View itemView) {
            super(itemView);
            vipCarShow = (RecyclerView) itemView.findViewById(R.id.vipCardShow);
            jinqiLayout = (LinearLayout) itemView.findViewById(R.id.jinqi_layout);
            recycleView = (RecyclerView) itemView.findViewById(R.id.recycleView);
            nearHotTitle = (TextView) itemView.findViewById(R.id.near_hot_title);

            // Cards scroll horizontally; VipCardShowAdapter receives the fragment directly.
            vipCarShow.setLayoutManager(new LinearLayoutManager(fragment.getActivity(), LinearLayoutManager.HORIZONTAL, false));
            cardShowAdapter = new VipCardShowAdapter(fragment);
            vipCarShow.setAdapter(cardShowAdapter);

            // The two-column grid's GridLayoutManager is what the VIP scroll listener casts to
            // LinearLayoutManager.
            recycleView.setLayoutManager(new GridLayoutManager(fragment.getActivity(), 2));
            nearHotAdapter = new NearHotToysAdapter(fragment);
            recycleView.setAdapter(nearHotAdapter);
        }
    }

    /**
     * Near-hot grid shown at position feeds.size(). It relies on the static fragment like the VIP
     * holder, and binds reuse its single NearHotToysAdapter.
     */
    public static class AutViewHolder extends ViewHolder {

        public RecyclerView recyclerView;
        private final NearHotToysAdapter nearHotAdapter;

        public AutViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycleView);
            // Two columns, matching the VIP row's near-hot grid.
            recyclerView.setLayoutManager(new GridLayoutManager(fragment.getActivity(), 2));
            nearHotAdapter = new NearHotToysAdapter(fragment);
            recyclerView.setAdapter(nearHotAdapter);
        }
    }
}
