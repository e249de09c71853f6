/*
 * Runs an order confirmation screen for renting loose toys or a suite, either as a fresh order or
 * as an order tied to a parent order id (pOrderId). Arguments seed the toy lists, suite details
 * and a first preview JSON. initViews parses each preview into PreSubmitInfo, redraws every price,
 * address, delivery and coupon view, and adopts the server's defaults for dm, rentPeriod and
 * coupon. Each user choice (period, delivery method and day, address, coupon) updates a field and
 * calls preSubmit, whose response goes back through initViews. submit validates and logs, then
 * submitInterface sends the same fields plus seqId and depotId from the last preview, and on
 * success posts two EventBus events and opens OrderPay.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.adapter.OrderDeliverDateAdapter;
import com.ellania.toy.adapter.OrderToyListAdapter;
import com.ellania.toy.customview.FullyLinearLayoutManager;
import com.ellania.toy.customview.OrderDesDialog;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.eventbus.CouponChangeEvent;
import com.ellania.toy.eventbus.CreateOrderAddressChangeEvent;
import com.ellania.toy.eventbus.CreateOrderSucceedEvent;
import com.ellania.toy.eventbus.RefreshOrderListEvent;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.helper.OpenChatHelper;
import com.ellania.toy.helper.ToyListHelp;
import com.ellania.toy.holder.OrderToyListHolder;
import com.ellania.toy.model.AddressBean;
import com.ellania.toy.model.Coupon;
import com.ellania.toy.model.CreateOrderToysBean;
import com.ellania.toy.model.DialogDataBean;
import com.ellania.toy.model.PreSubmitInfo;
import com.ellania.toy.model.RentPeriodInfo;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.model.TimeInfo;
import com.ellania.toy.model.Toy;
import com.ellania.toy.model.rentLimit;
import com.ellania.toy.netapi.OrderApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.runnable.UpdateLocationRunnable;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DataHandleUtil;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.Pref;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Clicks on the ids registered in initView arrive in onClick. onBackPressed returns true in every
 * branch, so it consumes each back press itself. The inner OrderToyListSuiteAdapter reads the
 * outer suite fields (mSuitId, mName, mRentPrice and others) directly.
 */
public class CreateOrder extends BaseFragment implements ReusingActivity.onBackPressedCallback {

    private View parent;
    private SharedPreferences sp;
    /**
     * Raw JSON of the first preview, taken from the "psInfo" argument and parsed once in initView;
     * every later preview comes from a preSubmit response instead.
     */
    private String psInfoData;
    /**
     * Toys carried over from the parent order, serialised into keepToysJson. Null arguments become
     * empty lists. For optional orders initToyList replaces this list with the server's keepToys
     * after each preview.
     */
    private ArrayList<Toy> reletToyList;
    /**
     * Only feeds inRentToyMap in show(), where it is counted per toyId.
     */
    private ArrayList<Toy> inRentToyList;
    /**
     * Newly chosen toys, serialised into newToysJson. For optional orders initToyList replaces it
     * with the server's newToys; for suite orders it stays the argument list and backs both the
     * suite adapter and displayToyList.
     */
    private ArrayList<Toy> newToyList;
    /**
     * Toys behind the thumbnail strip and the createToysNum extra. Optional orders get keepToys
     * merged with newToys; suite orders get the same list object as newToyList.
     */
    private ArrayList<Toy> newToys;
    /**
     * Rent period count sent to the server, where 0 is sent as -1. initViews sets it to the server
     * default, and the period picker sets it to min + tapped position.
     */
    private int rentPeriod;
    private int orderType;
    private PreSubmitInfo psInfo;
    private RentPeriodInfo rentPeriodInfo;
    private ArrayList<Coupon> coupons;
    /**
     * Coupon currently applied. Each preview overwrites it with psInfo.coupon, and
     * CouponChangeEvent sets it from the coupon screen. Its couponId is sent with every request,
     * or -1 when it is null.
     */
    private Coupon coupon;
    /**
     * Labels for the rent period picker. Index i stands for period rentPeriodInfo.min + i, and the
     * picker relies on that mapping.
     */
    private String[] timeItems;
    /**
     * Selected address id. 0 means no address and is sent as -1; it is set from the preview's
     * address or from CreateOrderAddressChangeEvent.
     */
    private long addressId;
    private AddressBean addrInfo;
    private long couponId;
    /**
     * Delivery method value, compared against 1 and 2 throughout. initViews takes
     * psInfo.deliveryMethods.defaultX, and the delivery panel's confirm button copies choseDm. 0
     * is sent as -1, and when dm is 2 the delivery day is always sent as -1.
     */
    private int dm;
    /**
     * Timestamp of the chosen delivery day. When dm is 1, initViews takes the server's default
     * day; the delivery panel copies choseDmTime; an address change sets -1. Both 0 and a dm of 2
     * make requests send -1.
     */
    private long dmTime;
    private AddressBean defAddrInfo;
    private TimeInfo defTimeInfo;
    /**
     * Preview total rent truncated with intValue; passed to ChooseCoupons as "totalPrice".
     */
    private long totalRentPrice;
    private long totalCouponMoney;
    private long transferDeposit;
    /**
     * Parent order id. A non-empty value selects the keep/new/combined request variants and is
     * parsed with Long.parseLong, so it must hold a decimal long.
     */
    private String pOrderId;
    /**
     * JSON of the selected address. submit refuses to proceed while it is empty, and clearing the
     * address sets it to "".
     */
    private String addressString;
    private String deliverDate;
    private long deliverDateMillis;
    private String deliveryDayString;
    private String postalDayString;
    private List<TimeInfo> deliveryDay;
    /**
     * Set once a CouponChangeEvent arrives; only read by the coupon-click analytics state.
     */
    private boolean userChangeCoupon;
    private boolean noAvaiableCoupon;
    /**
     * True when the preview carried no coupon list. A coupon click then opens Invitation instead
     * of ChooseCoupons, and the coupon label shows without_coupon.
     */
    private boolean without;
    /**
     * True only when both the suite id and the suite deposit arguments are 0. It selects the
     * optional (loose toy) paths: server-driven toy lists, a summed rent price, the optional
     * adapter and price-change handling.
     */
    private boolean isOptional;
    private boolean reTry;
    /**
     * Together with isShowingTime, tells onBackPressed which overlay to close before the exit
     * dialog is offered.
     */
    private boolean isChooseDeliverTimeShowing;
    private boolean isShowingTime;
    private ListView timeList;
    private LinearLayout contentView;
    /**
     * The three JSON strings below are rebuilt by generateJson. Requests read these strings, not
     * the lists, so any change to the lists must be followed by generateJson.
     */
    private String keepToysJson;
    private String newToysJson;
    private String allToysJson;
    private OrderToyListAdapter optionalToyListAdapter;
    private OrderToyListSuiteAdapter suiteToyListAdapter;
    private ArrayAdapter<String> arrayAdapter;
    private View popupwindow;
    /**
     * Toys used for the optional rent sum, the repeated-count confirmation dialog and the
     * attribute analytics in submit.
     */
    private ArrayList<Toy> displayToyList;
    private ToyListHelp help;
    private ScrollView mScrollView;
    /**
     * Suite rent price from the arguments. For optional orders it is recomputed as the sum of each
     * toy's effective price times its count.
     */
    private long mRentPrice;
    private RecyclerView toyListView;
    private CreateOrderToysBean toyLists;
    private FrameLayout timeContainer;
    private TextView deliverTime;
    private TextView title;
    private TextView total_unit_price;
    private TextView totalRentMsg;
    private TextView toyListPrice;
    private TextView rentExpirationDate;
    private TextView rentTime;
    private TextView distributionMode;
    private RelativeLayout informationLayout;
    private TextView deliveryMsg;
    private long toyPriceCont = 0;
    private TextView toyListNum;
    private LinearLayout payDeposit;
    private TextView deposit;
    private long mSuiteDeposit;
    private int mRentUnit;
    private String mSuitAge;
    private String mName;
    private String mSuiteImage;
    private long mSuitId;
    private int mToyCount;
    private ImageView toy_list_image_1;
    private ImageView toy_list_image_2;
    private ImageView toy_list_image_3;
    private LinearLayout isProderLayout;
    private RelativeLayout partyLayout;
    private LinearLayout goListLayout;
    /**
     * Submit taps within this many milliseconds of the last accepted one are ignored. For example,
     * with lastClickTime 10000 a tap at 12500 (difference 2500) is dropped, and a tap at 13001 is
     * accepted and becomes the new lastClickTime.
     */
    private static final int MIN_CLICK_DELAY_TIME = 3000;
    private long lastClickTime = 0;
    private LinearLayout rentReuseLayout;
    private TextView rentReuseMoney;
    private TextView totalPriceMoney;
    private TextView shouldPayType, shouldPayMoney;
    private LinearLayout discountLayout;
    private TextView discountType;
    private TextView discountMoney;
    private LinearLayout depositReuseLayout;
    private TextView depositReuseMoney;
    private LinearLayout otherMoneyLayout;
    private TextView otherMoney;

    /**
     * Per-toyId count of in-rent toys, where toyNum 0 counts as 1; rebuilt by every show() call.
     */
    private Map<Long, Integer> inRentToyMap;

    private RentUnitType rentUnitType;
    private TextView warehouse;
    private OrderApi orderApi;
    /**
     * depotId and seqId come from the latest preview and are sent only by the fresh-order submit
     * call, so submitting before a preview has been parsed would send their defaults.
     */
    private long depotId;
    private String seqId;
    private ImageView choseSendTimeImg1, choseSendTimeImg2, choseSendTimeImg3, choseSendTimeImg4;
    private LinearLayout sendLayout1, sendLayout2, sendLayout3, sendLayout4;
    private TextView daysYear1, daysDay1, daysWeek1;
    private TextView daysYear2, daysDay2, daysWeek2;
    private TextView daysYear3, daysDay3, daysWeek3;
    private TextView daysYear4, daysDay4, daysWeek4;

    /**
     * Makes showConfirmToyDialog appear at most once per fragment instance, even though every
     * preview calls it. The local of the same name in initViews is separate and reads a preference
     * instead.
     */
    private boolean hasShow;

    /**
     * Binds the views, reads the arguments, then parses the first preview from psInfoData without
     * a network call. Click routing is attached last, after initViews has filled the screen.
     */
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.new_create_order, container, false);
        // The "from" key written later in this class lives in this file.
        sp = getActivity().getSharedPreferences("from", Context.MODE_PRIVATE);
        contentView = (LinearLayout) parent.findViewById(R.id.content_view);
        // Content stays hidden until initViews has parsed a preview and filled it in.
        contentView.setVisibility(View.GONE);
        help = new ToyListHelp(getActivity());
        partyLayout = (RelativeLayout) parent.findViewById(R.id.party_layout);
        timeContainer = (FrameLayout) parent.findViewById(R.id.time_container);
        timeList = (ListView) parent.findViewById(R.id.time_list);

        deliverTime = (TextView) parent.findViewById(R.id.deliver_time);
        distribution_mode = (TextView) parent.findViewById(R.id.distribution_mode);
        informationLayout = (RelativeLayout) parent.findViewById(R.id.information_layout);
        totalRentMsg = (TextView) parent.findViewById(R.id.total_rent_msg);
        popupwindow = parent.findViewById(R.id.popupwindow_toy_list);
        toyListView = (RecyclerView) parent.findViewById(R.id.toy_list);
        toyListNum = (TextView) parent.findViewById(R.id.toy_list_num);
        title = (TextView) parent.findViewById(R.id.title);
        toyListPrice = (TextView) parent.findViewById(R.id.toy_list_price);
        rentTime = (TextView) parent.findViewById(R.id.rent_time);
        rentExpirationDate = (TextView) parent.findViewById(R.id.rent_expiration_date);
        distributionMode = (TextView) parent.findViewById(R.id.distribution_mode);
        isProderLayout = (LinearLayout) parent.findViewById(R.id.is_proder_layout);
        quSongChoose = (ImageView) parent.findViewById(R.id.quSongChoose);
        youJiChoose = (ImageView) parent.findViewById(R.id.youJiChoose);
        quSongChecked = (RelativeLayout) parent.findViewById(R.id.quSongChecked);
        youJiChecked = (RelativeLayout) parent.findViewById(R.id.youJiChecked);
        quSong = (TextView) parent.findViewById(R.id.quSong);
        quSongMessg = (TextView) parent.findViewById(R.id.quSongMessg);
        quSongMoney = (TextView) parent.findViewById(R.id.quSongMoney);
        quSongPrice = (TextView) parent.findViewById(R.id.quSongPrice);
        youJiPrice = (TextView) parent.findViewById(R.id.youJiPrice);
        quSongImg = (ImageView) parent.findViewById(R.id.quSongImg);
        youJi = (TextView) parent.findViewById(R.id.youJi);
        youJiMessg = (TextView) parent.findViewById(R.id.youJiMessg);
        youJiMoney = (TextView) parent.findViewById(R.id.youJiMoney);
        youJiImg = (ImageView) parent.findViewById(R.id.youJiImg);
        couponType = (TextView) parent.findViewById(R.id.coupon_name);
        couponName = (TextView) parent.findViewById(R.id.coupon);
        deliveryMsg = (TextView) parent.findViewById(R.id.deliveryMsg);
        total_unit_price = (TextView) parent.findViewById(R.id.total_unit_price);
        totalRentView = (TextView) parent.findViewById(R.id.total_rent_price);
        warehouse = (TextView) parent.findViewById(R.id.warehouse);
        toy_list_image_1 = (ImageView) parent.findViewById(R.id.toy_list_image_1);
        toy_list_image_2 = (ImageView) parent.findViewById(R.id.toy_list_image_2);
        toy_list_image_3 = (ImageView) parent.findViewById(R.id.toy_list_image_3);
        go_showList = (LinearLayout) parent.findViewById(R.id.go_showList);
        showListNum = (TextView) parent.findViewById(R.id.showListNum);
        freightMsg = (TextView) parent.findViewById(R.id.freight_msg);
        freight = (TextView) parent.findViewById(R.id.freight);
        discountLayout = (LinearLayout) parent.findViewById(R.id.discount_layout);
        discountType = (TextView) parent.findViewById(R.id.discount_type);
        discountMoney = (TextView) parent.findViewById(R.id.discount_money);
        rentReuseLayout = (LinearLayout) parent.findViewById(R.id.rent_reuse_layout);
        rentReuseMoney = (TextView) parent.findViewById(R.id.rent_reuse_money);
        payDeposit = (LinearLayout) parent.findViewById(R.id.payDeposit);
        deposit = (TextView) parent.findViewById(R.id.deposit);
        depositReuseLayout = (LinearLayout) parent.findViewById(R.id.deposit_reuse_layout);
        depositReuseMoney = (TextView) parent.findViewById(R.id.deposit_reuse_money);
        otherMoneyLayout = (LinearLayout) parent.findViewById(R.id.other_money_layout);
        otherMoney = (TextView) parent.findViewById(R.id.other_money);
        totalPriceMoney = (TextView) parent.findViewById(R.id.total_price_money);
        shouldPayType = (TextView) parent.findViewById(R.id.should_pay_type);
        shouldPayMoney = (TextView) parent.findViewById(R.id.should_pay_money);
        goListLayout = (LinearLayout) parent.findViewById(R.id.go_list_layout);
        mScrollView = (ScrollView) parent.findViewById(R.id.scroll_view);
        sendTime = (LinearLayout) parent.findViewById(R.id.send_time);
        daysYear1 = (TextView) parent.findViewById(R.id.days_year1);
        daysDay1 = (TextView) parent.findViewById(R.id.days_day1);
        daysWeek1 = (TextView) parent.findViewById(R.id.days_week1);
        daysYear2 = (TextView) parent.findViewById(R.id.days_year2);
        daysDay2 = (TextView) parent.findViewById(R.id.days_day2);
        daysWeek2 = (TextView) parent.findViewById(R.id.days_week2);
        daysYear3 = (TextView) parent.findViewById(R.id.days_year3);
        daysDay3 = (TextView) parent.findViewById(R.id.days_day3);
        daysWeek3 = (TextView) parent.findViewById(R.id.days_week3);
        daysYear4 = (TextView) parent.findViewById(R.id.days_year4);
        daysDay4 = (TextView) parent.findViewById(R.id.days_day4);
        daysWeek4 = (TextView) parent.findViewById(R.id.days_week4);
        sendMsg = (TextView) parent.findViewById(R.id.send_msg);
        sendLayout1 = (LinearLayout) parent.findViewById(R.id.send_layout1);
        sendLayout2 = (LinearLayout) parent.findViewById(R.id.send_layout2);
        sendLayout3 = (LinearLayout) parent.findViewById(R.id.send_layout3);
        sendLayout4 = (LinearLayout) parent.findViewById(R.id.send_layout4);
        choseSendTimeImg1 = (ImageView) parent.findViewById(R.id.chose_send_time_img1);
        choseSendTimeImg2 = (ImageView) parent.findViewById(R.id.chose_send_time_img2);
        choseSendTimeImg3 = (ImageView) parent.findViewById(R.id.chose_send_time_img3);
        choseSendTimeImg4 = (ImageView) parent.findViewById(R.id.chose_send_time_img4);
        rentSendDate = (TextView) parent.findViewById(R.id.rent_send_date);
        // Returning true consumes every touch on the period picker overlay, so taps on it never
        // fall through to the views underneath.
        timeContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The period picker starts hidden and is only shown by showSelectRentTime.
        ViewUtil.goneView(timeContainer, false);
        if (getArguments() != null) {
            pOrderId = getArguments().getString("porderId");
            addressString = getArguments().getString("address");
            orderType = getArguments().getInt("orderType");
            reletToyList = getArguments().getParcelableArrayList("toys_relet");
            inRentToyList = getArguments().getParcelableArrayList("toys_inrent");
            newToyList = getArguments().getParcelableArrayList("toys");
            mSuitId = getArguments().getLong("suiteId");
            mSuiteImage = getArguments().getString("img");
            mName = getArguments().getString("name");
            mRentPrice = getArguments().getLong("rentprice");
            mSuitAge = getArguments().getString("suitage");
            mSuiteDeposit = getArguments().getLong("depositPrice");
            mToyCount = getArguments().getInt("toynum");
            mRentUnit = getArguments().getInt("rentUnit");
            reTry = getArguments().getBoolean("reTry");
            rentUnitType = RentUnitType.getRentUnitType(mRentUnit);
            psInfoData = getArguments().getString("psInfo");
            if (reletToyList == null) {
                reletToyList = new ArrayList<>();
            }

            if (inRentToyList == null) {
                inRentToyList = new ArrayList<>();
            }

            // A loose-toy order is recognised only when both suite id and suite deposit are 0; a
            // suite with id 0 but a nonzero deposit still takes the suite paths.
            isOptional = mSuitId == 0 && mSuiteDeposit == 0;

            // Logs the order form and type once per screen creation. An empty pOrderId is tagged
            // "normal" and any other value "relet".
            Analytics.onEvent(getActivity(), "order_sub_type",
                    new StrPair("order_form", isOptional ? "toy" : "suit"),
                    new StrPair("order_type", TextUtils.isEmpty(pOrderId) ? "normal" : "relet")
            );

            // An unrecognised rent unit shows an error toast and finishes the screen.
            if (rentUnitType == null) {
                ToastUtil.toast(this, ResUtil.getString(R.string.order_error));
                finish();
            }
        }


        // The first render comes from the passed preview JSON. The server only recomputes once the
        // user changes something and preSubmit runs.
        initViews(psInfoData);

        ViewUtil.setChildOnClickListener(parent, new int[]{
                R.id.select_time_empty,
                R.id.select_address_empty,
                R.id.select_address_layout,
                R.id.select_rent_time_layout,
                R.id.coupon,
                R.id.submit,
                R.id.popupwindow_toy_list,
                R.id.rent_reuse_des,
                R.id.go_list,
                R.id.go_showList,
                R.id.twoMonthLayouy,
                R.id.oneMonthLayouy,
                R.id.threeWeekLayouy,
                R.id.oneWeekLayouy,
                R.id.twoWeekLayouy,
                R.id.select_distribution_layout,
                R.id.deposit_reuse_des,
                R.id.other_money_des,
                R.id.party_bottom,
                R.id.party_layout_close
        }, this);
        return parent;
    }


    /**
     * Builds the three request payloads as lists of (toyId, count), where a toyNum of 0 counts as
     * 1. For example, toy 7 with toyNum 0 and toy 9 with toyNum 2 give entries (7,1) and (9,2).
     * allToysJson serialises reletToyList merged with newToyList through
     * DataHandleUtil.mergeToyList.
     */
    private void generateJson() {

        // 新玩具
        List<rentLimit.ToyInfo> newListInfo = new ArrayList<>();
        for (Toy toy : newToyList) {
            newListInfo.add(new rentLimit.ToyInfo(toy.toyId, toy.toyNum == 0 ? 1 : toy.toyNum));
        }
        newToysJson = GsonHelper.toJson(newListInfo);

        // 续借玩具
        List<rentLimit.ToyInfo> reletListInfo = new ArrayList<>();
        for (Toy toy : reletToyList) {
            reletListInfo.add(new rentLimit.ToyInfo(toy.toyId, toy.toyNum == 0 ? 1 : toy.toyNum));
        }
        keepToysJson = GsonHelper.toJson(reletListInfo);

        // 所有玩具
        ArrayList<Toy> allToys = DataHandleUtil.mergeToyList(reletToyList, newToyList);
        List<rentLimit.ToyInfo> allListInfo = new ArrayList<>();
        for (Toy toy : allToys) {
            allListInfo.add(new rentLimit.ToyInfo(toy.toyId, toy.toyNum == 0 ? 1 : toy.toyNum));
        }
        allToysJson = GsonHelper.toJson(allListInfo);
    }


    /**
     * Asks the server to recompute the order from the current fields. A successful response is fed
     * straight back into initViews, which redraws the screen and adopts the server's defaults for
     * dm, rentPeriod and coupon.
     */
    public void preSubmit() {
        ToyNetResponseListener listener = new ToyNetResponseListener() {

            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);
                initViews(data.data.toString());
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestFailed(request, data);

                // Code 126 is only toasted. Code 174 offers a two-button dialog, and any other
                // code is toasted.
                switch (data.code) {
                    case 126:
                        // 限制玩具弹框信息
                        ToastUtil.toast(data.msg);
                        break;
                    case 174: {
                        // On positive the cart opens for a result with request code 1934. On
                        // negative the address list opens with the current addressId and a "from"
                        // of 1905, the same extras the address click passes.
                        DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                super.onPositive(dialog);

                                startActivityForResult(ReusingActivityHelper.builder(CreateOrder.this)
                                        .setFragment(ShoppingCart.class, null)
                                        .build(), 1934);
                            }
                            @Override
                            public void onNegative(DialogInterface dialog) {
                                super.onNegative(dialog);
                                Analytics.onEvent(getActivity(), "order_sub_set_address", new StrPair("state", "have_address"));

                                Bundle args = new Bundle();
                                // 地址列表
                                args.putLong("whichAddr", addressId);
                                args.putInt("from", 1905);
                                startActivity(ReusingActivityHelper.builder(CreateOrder.this)
                                        .setFragment(AddressList.class, args)
                                        .build());
                            }
                        };

                        DialogUtils.showDIYConfirm(getActivity(),
                                ResUtil.getString(R.string.create_not_mailint_title),
                                data.msg,
                                callback,
                                ResUtil.getString(R.string.update_collect_address),
                                ResUtil.getString(R.string.delte_toy));
                        break;
                    }
                    default:
                        ToastUtil.toast(data.msg);
                        break;
                }
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                super.onError(request, error);
            }
        };

        // The lists may have changed since the last payload was built (for example after a
        // price-change update), so the JSON is rebuilt before any request reads it.
        generateJson();

        if (orderApi == null) {
            orderApi = new OrderApi();
        }

        // Both arms of the userChangeCoupon test produce the same value: the current coupon's id,
        // or -1 when there is none.
        couponId = userChangeCoupon ? (coupon != null ? coupon.couponId : -1) : coupon != null ? coupon.couponId : -1;

        // With a parent order, the endpoint is chosen by which lists hold toys: only relet toys go
        // to keepPresubmit, only new toys to newPresubmit, and anything else (both filled or both
        // empty) to presubmit with both JSONs. None of these variants send an address, dm or suite
        // id.
        if (!TextUtils.isEmpty(pOrderId)) {
            /*
                presubmit relet
             */
            if (reletToyList.size() != 0 && newToyList.size() == 0) {
                orderApi.keepPresubmit(couponId,
                        Long.parseLong(pOrderId),
                        keepToysJson,
                        rentPeriod == 0 ? -1 : rentPeriod,
                        dm == 2 ? -1 : dmTime == 0 ? -1 : dmTime,
                        listener);

                /*
                    presubmit new
                 */
            } else if (newToyList.size() != 0 && reletToyList.size() == 0) {

                orderApi.newPresubmit(couponId,
                        Long.parseLong(pOrderId),
                        newToysJson,
                        rentPeriod == 0 ? -1 : rentPeriod,
                        dm == 2 ? -1 : dmTime == 0 ? -1 : dmTime,
                        listener);
            } else {
                /*
                    presubmit new and relet
                 */
                orderApi.presubmit(couponId,
                        Long.parseLong(pOrderId),
                        keepToysJson,
                        newToysJson,
                        rentPeriod == 0 ? -1 : rentPeriod,
                        dm == 2 ? -1 : dmTime == 0 ? -1 : dmTime,
                        listener);
            }
        } else {
            // The fresh-order preview sends only newToysJson and maps each unset value (address 0,
            // period 0, dm 0, suite 0) to -1.
            orderApi.presubmit(
                    newToysJson,
                    addressId == 0 ? -1 : addressId,
                    rentPeriod == 0 ? -1 : rentPeriod,
                    dm == 0 ? -1 : dm,
                    couponId,
                    mSuitId == 0 ? -1 : mSuitId == 0 ? -1 : mSuitId,
                    dm == 2 ? -1 : dmTime == 0 ? -1 : dmTime,
                    listener
            );
        }
    }

    /**
     * Rebuilds all state and views from one preview JSON. It overwrites dm, rentPeriod, coupon,
     * coupons, the address and the toy lists with the server's values. Because preSubmit success
     * also lands here, the server's answer always overrides local choices.
     */
    private void initViews(String data) {
        psInfo = GsonHelper.fromJson(data, PreSubmitInfo.class);
        seqId = psInfo.seqId;
        depotId = psInfo.depotId;
        dm = psInfo.deliveryMethods.defaultX;
        // limitMoney comes from the method matching the default: 1 takes methods[0] and 2 takes
        // methods[1]. Any other default leaves the previous limitMoney in place, which the submit
        // click compares against totalRent.
        switch (psInfo.deliveryMethods.defaultX) {
            case 1:
                limitMoney = psInfo.deliveryMethods.methods.get(0).limitMoney;
                limitMoneyMsg = psInfo.deliveryMethods.methods.get(0).limitMoneyMsg;
                break;
            case 2:
                limitMoney = psInfo.deliveryMethods.methods.get(1).limitMoney;
                limitMoneyMsg = psInfo.deliveryMethods.methods.get(1).limitMoneyMsg;
                break;
        }
        // Only a dm of 1 takes the server's default day. For dm 2, dmTime keeps its previous
        // value, but requests still send -1 because dm is 2.
        if (dm == 1) {
            dmTime = psInfo.onsiteDays.defaultX.timestamp;
            deliveryDayString = psInfo.onsiteDays.defaultX.dateWeekString;
        }
        postalDayString = psInfo.postalDayString;
        totalRentMsg.setText("(" + psInfo.totalRentMsg + ")");
        Boolean showRemindParty = psInfo.showRemindParty;
        String remindPartyText = psInfo.remindPartyText;
        // The reminder shows only when the server asks for it and the "hasShowOrderDetailOver8"
        // preference is still false. Closing the reminder or tapping its bottom button sets that
        // preference.
        if (showRemindParty) {
            boolean hasShow = Pref.get().getBoolean("hasShowOrderDetailOver8", false);
            if (!hasShow) {
                partyLayout.setVisibility(View.VISIBLE);
                ViewUtil.setTextView(parent, R.id.party_desc, remindPartyText);
            } else {
                partyLayout.setVisibility(View.GONE);
            }
        } else {
            partyLayout.setVisibility(View.GONE);
        }
        defAddrInfo = psInfo.address;
        if (defAddrInfo != null) {
            addressId = defAddrInfo.getAddressId();
        }
        // The displayed address always follows the server's address after each preview, including
        // one picked through CreateOrderAddressChangeEvent.
        addrInfo = defAddrInfo;
        rentPeriod = -1;
        if (defTimeInfo != null) {
            deliverDateMillis = defTimeInfo.timestamp;
            deliverDate = defTimeInfo.string;
        }
        toyLists = psInfo.toys;

        // Optional orders sum each toy's effective unit price times its count. For example, toy A
        // with rentMoney 1000 and toyNum 2 plus toy B with isSpecialMoney, specialMoney 500 and
        // toyNum 1 give mRentPrice 2500.
        if (isOptional) {
            displayToyList = DataHandleUtil.mergeToyList(toyLists.newToys, toyLists.keepToys);

            mRentPrice = 0;
            for (Toy toy : displayToyList) {
                mRentPrice += (toy.isSpecialMoney ? toy.specialMoney : toy.rentMoney) * toy.toyNum;
            }
        } else {
            displayToyList = newToyList;
        }
        // initToyList runs before generateJson because, for optional orders, it replaces
        // reletToyList and newToyList with the server's lists, and the JSON must reflect those.
        initToyList(toyLists);
        generateJson();

        contentView.setVisibility(View.VISIBLE);
        coupon = psInfo.coupon;
        coupons = psInfo.couponList;
        // rentPeriodInfo must be assigned before initRentTimes runs below, since it reads max and
        // min from it.
        rentPeriod = psInfo.rentPeriodInfo.defaultX;
        rentPeriodInfo = psInfo.rentPeriodInfo;
        totalRentPrice = psInfo.totalRent.intValue();
        // An empty or missing coupon list sets without and replaces the list with an empty one, so
        // ChooseCoupons never receives null.
        if (coupons == null || coupons.size() <= 0) {
            without = true;
            coupons = new ArrayList<>();
        }

        if (coupon == null) {
            noAvaiableCoupon = true;
        }
        show();

        initRentTimes();

        // Runs on every preview, but the hasShow field limits the dialog to the first one that has
        // repeated counts.
        showConfirmToyDialog();

        // With an address, the filled layout is shown and addressString holds its JSON. Without
        // one, addressString is cleared and addressId set to 0, which submit rejects.
        if (addrInfo != null) {
            ViewUtil.showView(parent.findViewById(R.id.select_address_layout), false);
            ViewUtil.goneView(parent.findViewById(R.id.select_address_empty), false);
            ViewUtil.setTextView(parent, R.id.address, addrInfo.getShowAddress());
            ViewUtil.setTextView(parent, R.id.name, addrInfo.getAddressConsignee());
            ViewUtil.setTextView(parent, R.id.phone, addrInfo.getConsigneePhone());
            addressString = addrInfo.toJSON();
        } else {
            ViewUtil.showView(parent.findViewById(R.id.select_address_empty), false);
            ViewUtil.goneView(parent.findViewById(R.id.select_address_layout), false);
            addressString = "";
            addressId = 0;
        }

        deliverTime.setText(psInfo.totalRentMsg);
        warehouse.setText(psInfo.depotName);
        // The delivery label and date follow the server default: 1 uses methods[0] with the onsite
        // day string, and 2 uses methods[1] with the postal day string.
        switch (psInfo.deliveryMethods.defaultX) {
            case 1:
                distribution_mode.setText(psInfo.deliveryMethods.methods.get(0).title);
                rentSendDate.setText(deliveryDayString);
                break;
            case 2:
                distribution_mode.setText(psInfo.deliveryMethods.methods.get(1).title);
                rentSendDate.setText(postalDayString);
                break;
        }

        // A parent order with no new toys greys the delivery texts. onClick also refuses to open
        // the delivery panel in this same case.
        if (!TextUtils.isEmpty(pOrderId) && !psInfo.isNewToys) {
            rentSendDate.setTextColor(mContext.getResources().getColor(R.color.line_gray));
            distribution_mode.setTextColor(mContext.getResources().getColor(R.color.line_gray));
        }
        rentTime.setText(rentPeriod + RentUnitType.getType(psInfo.rentPeriodInfo.type));
        deliverTime.setText(psInfo.totalRentMsg);
        rentExpirationDate.setText(psInfo.endTime);
        if (coupon == null || coupon.couponId == 0) {
            if (without) {
                couponName.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                couponName.setText(ResUtil.getString(R.string.without_coupon));
            } else {
                couponName.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                couponName.setText(ResUtil.getString(R.string.not_use_coupon));
            }
            totalCouponMoney = 0;
        } else {
            couponName.setTextColor(ResUtil.getColor(R.color.font_orange));
            couponName.setText(coupon.displayName);
        }

        deliveryMsg.setText("(" + psInfo.deliveryMsg + ")");
        totalRentView.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(psInfo.totalRent.intValue())));
        // The link back to the toy list shows only for fresh optional orders whose truncated total
        // rent is below 300000.
        if (isOptional && psInfo.totalRent.intValue() < 300000 && TextUtils.isEmpty(pOrderId)) {
            goListLayout.setVisibility(View.VISIBLE);
        } else {
            goListLayout.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(psInfo.deliveryMsg)) {
            freightMsg.setVisibility(View.GONE);
        } else {
            freightMsg.setVisibility(View.GONE);
            freightMsg.setText(psInfo.deliveryMsg);
        }
        freight.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(psInfo.payDeliveryMoney.intValue())));

        // Only one discount row is shown. A nonzero depositDiscount takes precedence, and
        // rentDiscount is shown only when the deposit discount is null or 0.
        if(psInfo.depositDiscount != null && psInfo.depositDiscount.intValue() != 0){
            discountLayout.setVisibility(View.VISIBLE);
            discountType.setText(ResUtil.getString(R.string.deposit_coupon));
            discountMoney.setText(ResUtil.getString(R.string.discount_price_input,NumberConvertUtils.formatDouble(psInfo.depositDiscount.intValue())));
        }else {
            if(psInfo.rentDiscount != null && psInfo.rentDiscount.intValue() != 0){
                discountLayout.setVisibility(View.VISIBLE);
                discountType.setText(ResUtil.getString(R.string.rentMoney_coupon));
                discountMoney.setText(ResUtil.getString(R.string.discount_price_input,NumberConvertUtils.formatDouble(psInfo.rentDiscount.intValue())));
            }else {
                discountLayout.setVisibility(View.GONE);
            }
        }
        if(psInfo.rentReuse != null && psInfo.rentReuse.intValue() != 0){
            rentReuseLayout.setVisibility(View.VISIBLE);
            rentReuseMoney.setText(ResUtil.getString(R.string.discount_price_input,NumberConvertUtils.formatDouble(psInfo.rentReuse.intValue())));
        }else {
            rentReuseLayout.setVisibility(View.GONE);
        }
        // Deposit rows appear only for orders with a parent order id.
        if (!TextUtils.isEmpty(pOrderId)) {
            ViewUtil.showView(isProderLayout, false);

            deposit.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(psInfo.payDeposit.intValue() == 0 || psInfo == null ? 0L : psInfo.payDeposit.intValue())));
            depositReuseMoney.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(psInfo.depositReuse.intValue() == 0 || psInfo.depositReuse == null ? 0L : psInfo.depositReuse.intValue())));
        } else {
            ViewUtil.goneView(isProderLayout, false);
        }
        if(psInfo.otherMoney != null && psInfo.otherMoney.intValue() != 0){
            otherMoneyLayout.setVisibility(View.VISIBLE);
            otherMoney.setText(ResUtil.getString(R.string.price_input,NumberConvertUtils.formatDouble(psInfo.otherMoney.intValue())));
        } else {
            otherMoneyLayout.setVisibility(View.GONE);
        }

        // The sign of payOrder picks the label. For example, 1200 shows should_pay with 1200,
        // while -1200 shows should_refund with 1200, and the total uses the discount format.
        if (psInfo.payOrder >= 0) {
            shouldPayType.setText(ResUtil.getString(R.string.should_pay));
            shouldPayMoney.setText(ResUtil.getString(R.string.price_input,NumberConvertUtils.formatDouble(psInfo.payOrder)));
            totalPriceMoney.setText(ResUtil.getString(R.string.price_input,NumberConvertUtils.formatDouble(psInfo.payOrder)));
        } else {
            shouldPayType.setText(ResUtil.getString(R.string.should_refund));
            shouldPayMoney.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(-psInfo.payOrder)));
            totalPriceMoney.setText(ResUtil.getString(R.string.discount_price_input, NumberConvertUtils.formatDouble(-psInfo.payOrder)));
        }

        initRentTimes();

    }

    private TextView totalRentView;
    private TextView distribution_mode;
    private TextView freight;
    private TextView freightMsg;
    private TextView showListNum;
    private TextView couponType;
    private TextView couponName;
    private ImageView quSongChoose;
    private ImageView youJiChoose;
    private RelativeLayout quSongChecked;
    private RelativeLayout youJiChecked;
    private TextView quSong;
    private TextView quSongMessg;
    private TextView quSongMoney;
    private TextView quSongPrice;
    private TextView youJiPrice;
    private ImageView quSongImg;
    private TextView youJi;
    private TextView youJiMessg;
    private TextView youJiMoney;
    private ImageView youJiImg;
    private LinearLayout go_showList;
    private TextView rentSendDate;
    private LinearLayout sendTime;
    private TextView sendMsg;
    private Long limitMoney;
    private String limitMoneyMsg;

    /**
     * Picks the toys behind the thumbnails and the list adapter. Optional orders rebuild from the
     * server lists and a click listener, while suite orders use the suite adapter.
     */
    private void initToyList(CreateOrderToysBean toyList) {

        if (newToys == null) {
            newToys = new ArrayList<>();
        }

        if (isOptional) {
            newToys = DataHandleUtil.mergeToyList(toyList.keepToys, toyList.newToys);
        } else {
            newToys = newToyList;
        }

        // Requests up to three thumbnails: one toy fills slot 1, two toys fill slots 1 and 2, and
        // three or more fill the first three. An empty list requests none, and slots beyond the
        // list size keep whatever they held before.
        if (newToys.size() > 0 && newToys.size() < 2) {
            ImageHelper.requestImage(toy_list_image_1, newToys.get(0).image);
        } else if (newToys.size() > 0 && newToys.size() < 3) {
            ImageHelper.requestImage(toy_list_image_1, newToys.get(0).image);
            ImageHelper.requestImage(toy_list_image_2, newToys.get(1).image);
        } else if (newToys.size() > 2) {
            ImageHelper.requestImage(toy_list_image_1, newToys.get(0).image);
            ImageHelper.requestImage(toy_list_image_2, newToys.get(1).image);
            ImageHelper.requestImage(toy_list_image_3, newToys.get(2).image);
        }

        // The count label uses the mToyCount argument, not the size of any list.
        showListNum.setText("共" + mToyCount + "件");
        RecyclerView toyListView = (RecyclerView) parent.findViewById(R.id.toy_list);
        LinearLayoutManager mManager = new FullyLinearLayoutManager(mContext);
        toyListView.setLayoutManager(mManager);
        toyListView.setItemAnimator(new DefaultItemAnimator());

        // The adapter receives these server lists, so the fields and the rows on screen refer to
        // the same objects.
        if (isOptional) {
            reletToyList = toyList.keepToys;
            newToyList = toyList.newToys;
        }

        if (isOptional) {
            optionalToyListAdapter = new OrderToyListAdapter(mContext, reletToyList, newToyList,false);
            toyListView.setAdapter(optionalToyListAdapter);
            optionalToyListAdapter.setItemClickListener(new OrderToyListAdapter.OnItemClick() {
                @Override
                public void onItemClick(View view, int position) {
                    Toy singleToy;
                    // Positions are resolved with new toys first and kept toys after them. For
                    // example, with 3 new and 2 kept toys, position 4 maps to keepToys index 1.
                    if (position <= toyList.newToys.size() - 1) {
                        singleToy = toyList.newToys.get(position);
                    } else {
                        singleToy = toyList.keepToys.get(position - toyList.newToys.size());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("title", singleToy.toyName);
                    bundle.putDouble("rentprice", singleToy.price);
                    bundle.putLong("id", singleToy.toyId);
                    bundle.putBoolean("fromCreateOrderActionNoCart",true);
                    startActivity(ReusingActivityHelper.builder(CreateOrder.this)
                            .setFragment(ToyDetail.class, bundle)
                            .build());
                }
            });
        } else {
            suiteToyListAdapter = new OrderToyListSuiteAdapter(mContext, newToyList);
            toyListView.setAdapter(suiteToyListAdapter);
        }
        // Each rebuild scrolls the page back to the top.
        mScrollView.smoothScrollTo(0, 0);
    }

    /**
     * Counts chosen and in-rent toys per toyId, where toyNum 0 counts as 1. It then collects each
     * new toy whose id is also in rent and appends, for each, the chosen count and the smaller of
     * the two counts. For example, 3 chosen and 2 in rent for id 5 append 3 and 2.
     */
    private void show() {

        Map<Long, Integer> chooseToyMap = new HashMap<>();
        for (Toy toy : newToyList) {
            if (chooseToyMap.get(toy.toyId) == null) {
                chooseToyMap.put(toy.toyId, toy.toyNum == 0 ? 1 : toy.toyNum);
            } else {
                chooseToyMap.put(toy.toyId, chooseToyMap.get(toy.toyId) + (toy.toyNum == 0 ? 1 : toy.toyNum));
            }
        }

        inRentToyMap = new HashMap<>();
        for (Toy toy : inRentToyList) {
            if (inRentToyMap.get(toy.toyId) == null) {
                inRentToyMap.put(toy.toyId, toy.toyNum == 0 ? 1 : toy.toyNum);
            } else {
                inRentToyMap.put(toy.toyId, inRentToyMap.get(toy.toyId) + (toy.toyNum == 0 ? 1 : toy.toyNum));
            }
        }

        List<Toy> notifyToyList = new ArrayList<>();
        for (Toy toy : newToyList) {
            if (inRentToyMap.get(toy.toyId) != null) {
                notifyToyList.add(toy);
            }
        }

        // the built notice is not shown anywhere
        if (notifyToyList.size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("您购物车中选择的");
            for (Toy toy : notifyToyList) {
                builder.append(chooseToyMap.get(toy.toyId));
                builder.append("件");
                builder.append(toy.toyName);
                builder.append("将有");
                builder.append(inRentToyMap.get(toy.toyId) > chooseToyMap.get(toy.toyId) ?
                        chooseToyMap.get(toy.toyId) :
                        inRentToyMap.get(toy.toyId));
                builder.append("件被续租，");
            }
            builder.append("如还需更换新玩具，请联系客服");
        }
    }

    /*
        租期
     */
    private void initRentTimes() {
        int max = rentPeriodInfo.max;
        int min = rentPeriodInfo.min;
        String unit;
        if (mRentUnit == RentUnitType.MONTH.ordinal()) {
            unit = "个月";
        } else {
            unit = RentUnitType.getType(mRentUnit);
        }
        timeItems = new String[max - min + 1];
        for (int i = min; i <= max; i++) {
            timeItems[i - min] = i + unit;
        }
    }

    /*
        选择租期
     */
    private void showSelectRentTime() {

        // An empty or missing label array is treated as a data error: a toast is shown and the
        // screen is finished.
        if (timeItems == null || timeItems.length <= 0) {
            ToastUtil.toast("数据错误,请重新下单!");
            finish();
        }

        arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_choose_time, timeItems);

        timeList.setAdapter(arrayAdapter);
        timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                rentTime.setText(timeItems[position]);
                rentPeriod = (psInfo.rentPeriodInfo.min + position);
                preSubmit();
                Analytics.onEvent(getActivity(), "order_sub_choose_period", new StrPair("period", timeItems[position]));
                ViewUtil.goneView(timeContainer, true);
                isShowingTime = false;
            }
        });

        ViewUtil.showView(timeContainer, true);
        isShowingTime = true;
    }


    /*
        配送方式
     */
    private void showDistributionTime() {
        informationLayout.bringToFront();
        ViewUtil.showView(informationLayout, false);
        switch (psInfo.deliveryMethods.defaultX) {
            case 1:
                quSongChoose.setVisibility(View.VISIBLE);
                youJiChoose.setVisibility(View.GONE);
                break;
            case 2:
                quSongChoose.setVisibility(View.GONE);
                youJiChoose.setVisibility(View.VISIBLE);
                break;
        }
        // Each method's card background reflects whether the preview allows it (canPostal for
        // methods[1], canOnsite for methods[0]). A tap on a disallowed card is ignored.
        if (psInfo.canPostal) {
            youJiChecked.setBackgroundResource(R.drawable.shape_charge_money);
        } else {
            youJiChecked.setBackgroundResource(R.drawable.shape_charge_money_no);
        }
        if (psInfo.canOnsite) {
            quSongChecked.setBackgroundResource(R.drawable.shape_charge_money);
        } else {
            quSongChecked.setBackgroundResource(R.drawable.shape_charge_money_no);
        }
        parent.findViewById(R.id.distrbutin_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.goneView(informationLayout, false);
            }
        });
        parent.findViewById(R.id.distr_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The method is applied only when a title has been staged (non-null and
                // non-empty), so confirming without tapping a method keeps dm unchanged.
                if (!"".equals(choseDmTitle) && !"".equals(choseDmTitle) && choseDmTitle != null) {
                    distribution_mode.setText(choseDmTitle);
                    dm = choseDm;
                    limitMoney = choseLimitMoney;
                    limitMoneyMsg = choseLimitMoneyMsg;
                }
                // The staged day is always copied. With no day tapped since the fragment was
                // created, choseDmTime is 0, which requests send as -1.
                dmTime = choseDmTime;
                preSubmit();
                ViewUtil.goneView(informationLayout, false);
            }
        });
        // Staging methods[0] also shows the day row and resets its marks to the server default
        // through setSendTime. Staging methods[1] hides the day row.
        parent.findViewById(R.id.quSongChecked).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (psInfo.canOnsite) {
                    quSongChoose.setVisibility(View.VISIBLE);
                    youJiChoose.setVisibility(View.GONE);
                    ViewUtil.showView(sendTime, false);
                    distribution_mode.setTag(psInfo.deliveryMethods.methods.get(0).value);
                    choseDmTitle = psInfo.deliveryMethods.methods.get(0).title;
                    choseDm = psInfo.deliveryMethods.methods.get(0).value;
                    choseLimitMoney = psInfo.deliveryMethods.methods.get(0).limitMoney;
                    choseLimitMoneyMsg = psInfo.deliveryMethods.methods.get(0).limitMoneyMsg;
                    setSendTime();
                }
            }
        });
        parent.findViewById(R.id.youJiChecked).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (psInfo.canPostal) {
                    quSongChoose.setVisibility(View.GONE);
                    youJiChoose.setVisibility(View.VISIBLE);
                    distribution_mode.setTag(psInfo.deliveryMethods.methods.get(1).value);
                    choseDmTitle = psInfo.deliveryMethods.methods.get(1).title;
                    choseDm = psInfo.deliveryMethods.methods.get(1).value;
                    choseLimitMoney = psInfo.deliveryMethods.methods.get(1).limitMoney;
                    choseLimitMoneyMsg = psInfo.deliveryMethods.methods.get(1).limitMoneyMsg;
                    ViewUtil.goneView(sendTime, false);
                }
            }
        });
        // Titles, images, descriptions and prices are filled only when at least two methods exist;
        // the colours mark each method as allowed or not.
        if (psInfo.deliveryMethods.methods.size() > 1) {
            quSong.setText(psInfo.deliveryMethods.methods.get(0).title);
            ImageHelper.requestImage(quSongImg, psInfo.deliveryMethods.methods.get(0).image);
            quSongMessg.setText(psInfo.deliveryMethods.methods.get(0).desc);
            if (psInfo.canPostal) {
                youJiMoney.setTextColor(mContext.getResources().getColor(R.color.order_status_bg));
                youJiPrice.setTextColor(mContext.getResources().getColor(R.color.black));
                youJiMessg.setTextColor(mContext.getResources().getColor(R.color.black));
                youJi.setTextColor(mContext.getResources().getColor(R.color.black));

            } else {
                youJiMoney.setTextColor(mContext.getResources().getColor(R.color.line_gray));
                youJiPrice.setTextColor(mContext.getResources().getColor(R.color.line_gray));
                youJiMessg.setTextColor(mContext.getResources().getColor(R.color.line_gray));
                youJi.setTextColor(mContext.getResources().getColor(R.color.line_gray));
            }
            if (psInfo.canOnsite) {
                quSongMoney.setTextColor(mContext.getResources().getColor(R.color.order_status_bg));
                quSongPrice.setTextColor(mContext.getResources().getColor(R.color.black));
                quSongMessg.setTextColor(mContext.getResources().getColor(R.color.black));
                quSong.setTextColor(mContext.getResources().getColor(R.color.black));
            } else {
                quSongMoney.setTextColor(mContext.getResources().getColor(R.color.line_gray));
                quSongPrice.setTextColor(mContext.getResources().getColor(R.color.line_gray));
                quSongMessg.setTextColor(mContext.getResources().getColor(R.color.line_gray));
                quSong.setTextColor(mContext.getResources().getColor(R.color.line_gray));
            }
            quSongMoney.setText(NumberConvertUtils.formatDouble(psInfo.deliveryMethods.methods.get(0).money) + "元");

            youJi.setText(psInfo.deliveryMethods.methods.get(1).title);
            ImageHelper.requestImage(youJiImg, psInfo.deliveryMethods.methods.get(1).image);
            youJiMessg.setText(psInfo.deliveryMethods.methods.get(1).desc);
            youJiMoney.setText(NumberConvertUtils.formatDouble(psInfo.deliveryMethods.methods.get(1).money) + "元");
        }

        // A dm of 2 hides the day row; otherwise the four day slots are filled and marked.
        if (dm == 2) {
            ViewUtil.goneView(sendTime, false);
        } else {
            ViewUtil.showView(sendTime, false);
            setSendTime();
        }

        // The four day slots map to onsiteDays.days[0..3]. A tap moves the check mark and stages
        // the timestamp in choseDmTime, which takes effect only on confirm.
        sendLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.showView(choseSendTimeImg1, false);
                ViewUtil.goneView(choseSendTimeImg2, false);
                ViewUtil.goneView(choseSendTimeImg3, false);
                ViewUtil.goneView(choseSendTimeImg4, false);
                choseDmTime = psInfo.onsiteDays.days.get(0).timestamp;
            }
        });
        sendLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.goneView(choseSendTimeImg1, false);
                ViewUtil.showView(choseSendTimeImg2, false);
                ViewUtil.goneView(choseSendTimeImg3, false);
                ViewUtil.goneView(choseSendTimeImg4, false);
                choseDmTime = psInfo.onsiteDays.days.get(1).timestamp;
            }
        });
        sendLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.goneView(choseSendTimeImg1, false);
                ViewUtil.goneView(choseSendTimeImg2, false);
                ViewUtil.showView(choseSendTimeImg3, false);
                ViewUtil.goneView(choseSendTimeImg4, false);
                choseDmTime = psInfo.onsiteDays.days.get(2).timestamp;
            }
        });
        sendLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.goneView(choseSendTimeImg1, false);
                ViewUtil.goneView(choseSendTimeImg2, false);
                ViewUtil.goneView(choseSendTimeImg3, false);
                ViewUtil.showView(choseSendTimeImg4, false);
                choseDmTime = psInfo.onsiteDays.days.get(3).timestamp;
            }
        });
    }


    /**
     * Staged delivery choices, applied to dm, dmTime, limitMoney and limitMoneyMsg only when the
     * panel's confirm button is pressed.
     */
    private int choseDm;
    private long choseDmTime;
    private String choseDmTitle;
    private long choseLimitMoney;
    private String choseLimitMoneyMsg;

    /**
     * Clears all four marks, then marks each slot whose dateWeekString equals the default day's,
     * and fills the labels as year/month, day and week. onsiteDays.days must hold at least four
     * entries.
     */
    private void setSendTime() {
        ViewUtil.goneView(choseSendTimeImg1, false);
        ViewUtil.goneView(choseSendTimeImg2, false);
        ViewUtil.goneView(choseSendTimeImg3, false);
        ViewUtil.goneView(choseSendTimeImg4, false);
        if (psInfo.onsiteDays.defaultX.dateWeekString.equals(psInfo.onsiteDays.days.get(0).dateWeekString)) {
            ViewUtil.showView(choseSendTimeImg1, false);
        }
        if (psInfo.onsiteDays.defaultX.dateWeekString.equals(psInfo.onsiteDays.days.get(1).dateWeekString)) {
            ViewUtil.showView(choseSendTimeImg2, false);
        }
        if (psInfo.onsiteDays.defaultX.dateWeekString.equals(psInfo.onsiteDays.days.get(2).dateWeekString)) {
            ViewUtil.showView(choseSendTimeImg3, false);
        }
        if (psInfo.onsiteDays.defaultX.dateWeekString.equals(psInfo.onsiteDays.days.get(3).dateWeekString)) {
            ViewUtil.showView(choseSendTimeImg4, false);
        }
        daysYear1.setText(psInfo.onsiteDays.days.get(0).year + "/" + psInfo.onsiteDays.days.get(0).month);
        daysDay1.setText(psInfo.onsiteDays.days.get(0).day + "");
        daysWeek1.setText(psInfo.onsiteDays.days.get(0).week + "");
        daysYear2.setText(psInfo.onsiteDays.days.get(1).year + "/" + psInfo.onsiteDays.days.get(1).month);
        daysDay2.setText(psInfo.onsiteDays.days.get(1).day + "");
        daysWeek2.setText(psInfo.onsiteDays.days.get(1).week + "");
        daysYear3.setText(psInfo.onsiteDays.days.get(2).year + "/" + psInfo.onsiteDays.days.get(2).month);
        daysDay3.setText(psInfo.onsiteDays.days.get(2).day + "");
        daysWeek3.setText(psInfo.onsiteDays.days.get(2).week + "");
        daysYear4.setText(psInfo.onsiteDays.days.get(3).year + "/" + psInfo.onsiteDays.days.get(3).month);
        daysDay4.setText(psInfo.onsiteDays.days.get(3).day + "");
        daysWeek4.setText(psInfo.onsiteDays.days.get(3).week + "");
        sendMsg.setText(R.string.send_time_msg);
    }

    /*
        发货选择好的玩具数量底部弹框事件
     */
    private void showConfirmToyDialog() {
        boolean hasRepetition = false;
        StringBuilder content = new StringBuilder("您选择了");
        for (Toy toy : displayToyList) {
            if (toy.toyNum > 1) {
                hasRepetition = true;
                content.append(toy.toyNum).append("件").append(toy.toyName).append("、");
            }
        }
        content.deleteCharAt(content.length() - 1);
        // The dialog appears only when some toy has a count above 1 and it has not been shown yet.
        // Its negative callback finishes with RESULT_CANCELED, and the positive one only logs.
        if (hasRepetition && !hasShow) {

            DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    super.onPositive(dialog);
                    Analytics.onEvent(getActivity(), "buy_check_alert_click_continue");
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    super.onNegative(dialog);
                    Analytics.onEvent(getActivity(), "buy_check_alert_click_return");
                    finish(Activity.RESULT_CANCELED);
                }
            };

            content.append("，请再次核对玩具件数");
            DialogUtils.showDIYConfirm(getActivity(), ResUtil.getString(R.string.app_tip), content.toString(), callback, "返回", "继续结算");
            hasShow = true;
        }
    }

    private void setReturnTime() {
    }

    /**
     * Copies each delivery TimeInfo into parallel string and timestamp arrays, so row i maps to
     * both. A row tap stages the pair; confirm requires a non-empty deliverDate, then swaps the
     * empty placeholder for the chosen layout, closes the picker, scrolls to the top and calls
     * preSubmit.
     */
    private void initDeliverTimeView() {
        String[] dateStrings = new String[deliveryDay.size()];
        final long[] dateMillis = new long[deliveryDay.size()];

        for (int i = 0; i < deliveryDay.size(); i++) {
            dateStrings[i] = deliveryDay.get(i).string;
            dateMillis[i] = deliveryDay.get(i).timestamp;
        }

        ListView listViewDate = (ListView) parent.findViewById(R.id.list_view_date);
        final OrderDeliverDateAdapter orderDeliverDateAdapter = new OrderDeliverDateAdapter(dateStrings);
        listViewDate.setAdapter(orderDeliverDateAdapter);
        listViewDate.setOnItemClickListener((parent, view, position, id) -> {
            deliverDateMillis = dateMillis[position];
            deliverDate = dateStrings[position];
            orderDeliverDateAdapter.setSelected(position);
        });

        ViewUtil.setChildOnClickListener(parent, R.id.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(deliverDate)) {
                    ToastUtil.toast(getActivity(), ResUtil.getString(R.string.deliver_time_not_empty));
                } else {
                    setReturnTime();
                    ViewUtil.showView(parent.findViewById(R.id.select_time_layout), false);
                    ViewUtil.goneView(parent.findViewById(R.id.select_time_empty), false);
                    ViewUtil.setTextView(parent, R.id.time_name, ResUtil.getString(R.string.deliver_time));
                    deliverTime.setText(R.string.deliver_timed);
                    Analytics.onEvent(getActivity(), "order_sub_time_confirm", new StrPair("time", deliverDate));
                    ViewUtil.goneView(parent.findViewById(R.id.choose_time_layout), false);
                    isChooseDeliverTimeShowing = false;
                    mScrollView.smoothScrollTo(0, 0);
                    preSubmit();
                }
            }
        });
    }

    /**
     * Shows the date picker and consumes every touch on it so taps do not reach the page
     * underneath; isChooseDeliverTimeShowing lets back close it.
     */
    private void showDeliverTime() {
        isChooseDeliverTimeShowing = true;
        ViewUtil.showView(parent.findViewById(R.id.choose_time_layout), false);
        parent.findViewById(R.id.choose_time_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }


    /**
     * Checks the network first, then the address, because the server needs an address. It logs the
     * order with payMoney, or rentRefund when payMoney is not above 0, before sending.
     */
    private void submit() {
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toast(this, ResUtil.getString(R.string.no_network));
        } else {
            if (orderApi == null) {
                orderApi = new OrderApi();
            }

            if (TextUtils.isEmpty(addressString)) {
                ToastUtil.toast(getActivity(), ResUtil.getString(R.string.address_empty));
            } else {
                Analytics.onEvent(getActivity(), "order_sub_submit_order",
                        new StrPair("order_form", isOptional ? "toy" : "suit"),
                        new StrPair("order_type", TextUtils.isEmpty(pOrderId) ? "normal" : "relet"),
                        new StrPair("total_money", psInfo.payMoney > 0 ? psInfo.payMoney : psInfo.rentRefund));
                /*
                    检测玩具租赁类型
                 */
                int normal = 0, recommend = 0, hot = 0, news = 0, special = 0;
                // A toy counts once in each category it has, so a toy that is both hot and special
                // adds 1 to hot and 1 to special. normal counts only toys with none of the four
                // flags.
                for (Toy toy : displayToyList) {
                    if (toy.isLatest) {
                        news = news + 1;
                    }
                    if (toy.isHot) {
                        hot = hot + 1;
                    }
                    if (toy.isRecommend) {
                        recommend = recommend + 1;
                    }
                    if (toy.isSpecialMoney) {
                        special = special + 1;
                    }
                    if ((!toy.isHot) && (!toy.isRecommend) && (!toy.isLatest) && (!toy.isSpecialMoney)) {
                        normal = normal + 1;
                    }
                }

                Analytics.onEvent(getActivity(), "order_sub_toy_atrribute",
                        new StrPair("toy_number", mToyCount),
                        new StrPair("normal_toy_number", normal),
                        new StrPair("recommend_toy_number", recommend),
                        new StrPair("hot_toy_number", hot),
                        new StrPair("special_offer_toy_number", special),
                        new StrPair("new_toy_number", news));

                submitInterface();
            }
        }
    }

    /**
     * Sends the order using the same fields as the preview plus, for fresh orders, seqId and
     * depotId from the last preview. Success and several failure codes end or refresh the screen.
     */
    public void submitInterface() {
        ToyNetResponseListener listener = new ToyNetResponseListener() {

            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                super.onRequestSucceed(request, data);

                // After an order that includes relet toys, the "exchangeGuideDisplayCount"
                // preference is set to 3.
                if (reletToyList != null && reletToyList.size() > 0) {
                    Pref.get().put("exchangeGuideDisplayCount", 3);
                }

                final String orderId = data.data.getAsString();

                //  上传精确地址
                new Thread(new UpdateLocationRunnable(getActivity()) {
                    private OrderApi orderApi;

                    @Override
                    public void locationComplete(AddressBean bean) {
                        if (orderApi == null) {
                            orderApi = new OrderApi();
                        }
                        orderApi.uploadLastLocation(bean.toJSON(), orderId);
                    }
                }).start();

                // Both events are posted before OrderPay starts and this screen finishes with
                // RESULT_OK.
                EventBus.getDefault().post(new CreateOrderSucceedEvent());
                EventBus.getDefault().post(new RefreshOrderListEvent());

                /*
                    下单完成
                 */
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                startActivity(ReusingActivityHelper.builder(mContext)
                        .setFragment(OrderPay.class, bundle)
                        .build());

                finish(Activity.RESULT_OK);
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                // Codes 119 and 130 re-run preSubmit and pass to the base handling; only these
                // codes reach super.onRequestFailed. Code 126 finishes with RESULT_CANCELED, 140
                // refreshes prices, and others are toasted.
                switch (data.code) {
                    case 119:
                    case 130:
                        preSubmit();
                        super.onRequestFailed(request, data);
                        break;
                    case 126:
                        // 限制玩具弹框信息
                        ToastUtil.toast(data.msg);
                        finish(Activity.RESULT_CANCELED);
                        break;
                    case 140:
                        // A price change is handled only for optional orders; for suite orders
                        // code 140 does nothing. Each returned toy in pcToys overwrites the prices
                        // of the first equal entry in newToyList and in reletToyList.
                        if (isOptional) {
                            ArrayList<Toy> priceChangeToys = GsonHelper.fromJson(data.data.getAsJsonObject().get("pcToys").getAsJsonArray(), new TypeToken<List<Toy>>() {
                            }.getType());

                            for (Toy toy : priceChangeToys) {
                                if (newToyList.contains(toy)) {
                                    for (int i = 0; i < newToyList.size(); i++) {
                                        if (newToyList.get(i).equals(toy)) {
                                            newToyList.get(i).specialMoney = toy.specialMoney;
                                            newToyList.get(i).rentMoney = toy.rentMoney;
                                            newToyList.get(i).isSpecialMoney = toy.isSpecialMoney;
                                            break;
                                        }
                                    }
                                }

                                if (reletToyList.contains(toy)) {
                                    for (int i = 0; i < reletToyList.size(); i++) {
                                        if (reletToyList.get(i).equals(toy)) {
                                            reletToyList.get(i).specialMoney = toy.specialMoney;
                                            reletToyList.get(i).rentMoney = toy.rentMoney;
                                            reletToyList.get(i).isSpecialMoney = toy.isSpecialMoney;
                                            break;
                                        }
                                    }
                                }

                            }

                            // After the price copy, the total, the JSON, the adapters and the
                            // preview are all refreshed, so a later submit sends the server's new
                            // prices. A dialog shows the server message.
                            displayToyList = DataHandleUtil.mergeToyList(newToyList, reletToyList);
                            mRentPrice = 0;
                            for (Toy toy : displayToyList) {
                                mRentPrice += (toy.isSpecialMoney ? toy.specialMoney : toy.rentMoney) * toy.toyNum;
                            }

                            generateJson();
                            if (optionalToyListAdapter != null) {
                                optionalToyListAdapter.priceChanged();
                            }

                            if (suiteToyListAdapter != null) {
                                suiteToyListAdapter.notifyDataSetChanged();
                            }

                            preSubmit();

                            DialogUtils.showDIYConfirm(
                                    mContext,
                                    ResUtil.getString(R.string.title),
                                    data.msg,
                                    "确定");
                        }
                        break;
                    default:
                        ToastUtil.toast(data.msg);
                        break;
                }
            }
        };

        // The submit endpoints mirror those in preSubmit, and relet variants are chosen by the
        // same list-emptiness rules.
        couponId = userChangeCoupon ? (coupon != null ? coupon.couponId : -1) : coupon != null ? coupon.couponId : -1;
        if (!TextUtils.isEmpty(pOrderId)) {
            /*
                submit relet
             */
            if (reletToyList.size() != 0 && newToyList.size() == 0) {
                orderApi.keepSubmit(
                        couponId,
                        Long.parseLong(pOrderId),
                        keepToysJson,
                        rentPeriod == 0 ? -1 : rentPeriod,
                        dm == 2 ? -1 : dmTime == 0 ? -1 : dmTime,
                        listener);

                /*
                    submit new
                 */
            } else if (newToyList.size() != 0 && reletToyList.size() == 0) {

                orderApi.newSubmit(
                        couponId,
                        Long.parseLong(pOrderId),
                        newToysJson,
                        rentPeriod == 0 ? -1 : rentPeriod,
                        dm == 2 ? -1 : dmTime == 0 ? -1 : dmTime,
                        listener);
            } else {
                /*
                    submit new and relet
                 */
                orderApi.submit(
                        couponId,
                        Long.parseLong(pOrderId),
                        keepToysJson,
                        newToysJson,
                        rentPeriod == 0 ? -1 : rentPeriod,
                        dm == 2 ? -1 : dmTime == 0 ? -1 : dmTime,
                        listener);
            }
        } else {
            // The fresh-order submit adds seqId and depotId from the last preview to the preview's
            // arguments.
            orderApi.submit(
                    newToysJson,
                    addressId == 0 ? -1 : addressId,
                    rentPeriod == 0 ? -1 : rentPeriod,
                    dm == 0 ? -1 : dm,
                    couponId,
                    seqId,
                    depotId,
                    mSuitId == 0 ? -1 : mSuitId,
                    dm == 2 ? -1 : dmTime == 0 ? -1 : dmTime,
                    listener
            );
        }
    }

    SimpleDateFormat expirationDateFormat = new SimpleDateFormat("(yyyy/MM/dd到期)", Locale.CHINA);
    SimpleDateFormat depositFormat = new SimpleDateFormat("yy年MM月dd日前可返还",Locale.CHINA);

    /**
     * Every click first passes ViewUtil.isFastDoubleClick. Submit also has its own delay gate, and
     * ids not listed here go to the base class.
     */
    @Override
    public void onClick(View v) {
        if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.select_distribution_layout:
                    // Delivery cannot be changed for a parent order without new toys, matching the
                    // greyed labels set in initViews.
                    if (!TextUtils.isEmpty(pOrderId) && !psInfo.isNewToys) {
                        break;
                    }
                    showDistributionTime();
                    break;
                // Each row is added only when its message is non-empty, so the dialog can open
                // with no rows.
                case R.id.other_money_des:
                    //应补租金、应补优惠金额、应补运费、服务费描述信息
                    DialogDataBean bean3 = new DialogDataBean();
                    bean3.setTitle("其他金额说明");
                    ArrayList<DialogDataBean.DialogData> dialogDatas3 = new ArrayList<>();
                    if(!TextUtils.isEmpty(psInfo.rentMakeupMsg)){
                        dialogDatas3.add(new DialogDataBean().new DialogData().setDataTitle("应补租金:"+ResUtil.getString(R.string.price_input,NumberConvertUtils.formatDouble(psInfo.rentMakeup.intValue()))).setDateDes(psInfo.rentMakeupMsg));
                    }
                    if(!TextUtils.isEmpty(psInfo.couponMoneyMsg)){
                        dialogDatas3.add(new DialogDataBean().new DialogData().setDataTitle("应补优惠金额:"+ResUtil.getString(R.string.price_input,NumberConvertUtils.formatDouble(psInfo.rentDisMakeup.intValue()))).setDateDes(psInfo.couponMoneyMsg));
                    }
                    if(!TextUtils.isEmpty(psInfo.deliveryMakeupMsg)){
                        dialogDatas3.add(new DialogDataBean().new DialogData().setDataTitle("应补运费:"+ResUtil.getString(R.string.price_input,NumberConvertUtils.formatDouble(psInfo.deliveryDisMakeup.intValue()))).setDateDes(psInfo.deliveryMakeupMsg));
                    }
                    if(!TextUtils.isEmpty(psInfo.serviceFeeMsg)){
                        dialogDatas3.add(new DialogDataBean().new DialogData().setDataTitle("服务费:"+ResUtil.getString(R.string.price_input,NumberConvertUtils.formatDouble(psInfo.serviceFee.intValue()))).setDateDes(psInfo.serviceFeeMsg));
                    }
                    bean3.setDataList(dialogDatas3);
                    OrderDesDialog dialog3 = new OrderDesDialog.Builder(mContext)
                            .setDialogDataBean(bean3)
                            .setPositiveButton(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create();
                    dialog3.showDialog();
                    break;

                case R.id.select_rent_time_layout:
                    Analytics.onEvent(getActivity(), "order_sub_set_period");
                    showSelectRentTime();
                    break;
                case R.id.select_time_empty:
                case R.id.select_time_layout:
                    Analytics.onEvent(getActivity(), "order_sub_set_time");
                    showDeliverTime();
                    break;
                case R.id.coupon:
                    // The state is "no_coupon" until a CouponChangeEvent arrives; after that it
                    // depends on whether the last preview had a coupon.
                    Analytics.onEvent(getActivity(), "order_sub_choose_coupon", new StrPair("state", userChangeCoupon ? noAvaiableCoupon ? "no_available_coupon" : "have_avaiable_coupon" : "no_coupon"));

                    if (without) {
                        /*
                            分享面额
                         */
                        Analytics.onEvent(getActivity(), "order_click_share");
                        startActivity(ReusingActivityHelper.builder(this)
                                .setFragment(Invitation.class, null)
                                .build());
                    } else {
                        Bundle args1 = new Bundle();
                        // 优惠券列表
                        args1.putSerializable("coupon", coupon);
                        args1.putLong("totalPrice", totalRentPrice);
                        args1.putParcelableArrayList("coupons", coupons);
                        startActivity(ReusingActivityHelper.builder(getActivity())
                                .setFragment(ChooseCoupons.class, args1)
                                .build());
                    }
                    break;
                case R.id.select_address_layout:
                case R.id.select_address_empty:
                    // The address can be changed only for fresh orders. Without an address the
                    // user goes to AddressDetail, and with one to AddressList preselecting
                    // addressId; both pass "from" 1905.
                    if (TextUtils.isEmpty(pOrderId)) {
                        if (addrInfo == null) {
                            Analytics.onEvent(getActivity(), "order_sub_set_address", new StrPair("state", "no_address"));

                            Bundle args0 = new Bundle();
                            args0.putInt("from", 1905);
                            startActivity(ReusingActivityHelper.builder(this)
                                    .setFragment(AddressDetail.class, args0)
                                    .build());
                        } else {
                            Analytics.onEvent(getActivity(), "order_sub_set_address", new StrPair("state", "have_address"));

                            Bundle args0 = new Bundle();
                            // 地址列表
                            args0.putLong("whichAddr", addressId);
                            args0.putInt("from", 1905);
                            startActivity(ReusingActivityHelper.builder(this)
                                    .setFragment(AddressList.class, args0)
                                    .build());
                        }
                    } else {
                        ToastUtil.toast(this, R.string.chose_send_address_msg);
                    }
                    break;
                case R.id.submit:
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                        lastClickTime = currentTime;
                        // The order is blocked when a limitMoney is set and the truncated total
                        // rent is below it. For example, limit 9900 and total 8000 show
                        // limitMoneyMsg instead of submitting.
                        if (limitMoney != null && psInfo.totalRent.intValue() < limitMoney) {
                                ToastUtil.toast(limitMoneyMsg);
                            } else
                            {
                                submit();
                            }
                        }
                    break;
                case R.id.popupwindow_toy_list:
                    ViewUtil.goneView(popupwindow, false);
                    break;
                // The refundable-rent dialog adds its single row only when rentReuseMsg is
                // non-empty.
                case R.id.rent_reuse_des:
                    /*
                    可退租金说明弹框
                 */
                    DialogDataBean bean = new DialogDataBean();
                    bean.setTitle("可退租金说明");
                    ArrayList<DialogDataBean.DialogData> dialogDatas = new ArrayList<>();
                    if(!TextUtils.isEmpty(psInfo.rentReuseMsg)){
                        dialogDatas.add(new DialogDataBean().new DialogData().setDataTitle("可退租金:"+ResUtil.getString(R.string.price_input,NumberConvertUtils.formatDouble(psInfo.rentReuse.intValue()))).setDateDes(psInfo.rentReuseMsg));
                    }
                    bean.setDataList(dialogDatas);
                    OrderDesDialog dialog = new OrderDesDialog.Builder(mContext)
                            .setDialogDataBean(bean)
                            .setPositiveButton(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create();
                    dialog.showDialog();
                    break;
                case R.id.go_list:
                    // commit writes the preference synchronously, so it is stored before this
                    // screen finishes and OptionalToyList opens with scene 101.
                    sp.edit().putInt("from", 110125).commit();
                    Bundle args1 = new Bundle();
                    args1.putInt("createToysNum", newToys.size());
                    args1.putInt("scene", 101);
                    startActivity(ReusingActivityHelper.builder(this)
                            .setFragment(OptionalToyList.class, args1)
                            .build());
                    finish();
                    break;
                case R.id.go_showList:
                    help.invite2Share(v, psInfo.toys, mRentPrice, mToyCount, newToys, isOptional);
                    break;
                // Both party buttons hide the reminder and set the preference that keeps initViews
                // from showing it again.
                case R.id.party_layout_close:
                    partyLayout.setVisibility(View.GONE);
                    Pref.get().put("hasShowOrderDetailOver8", true);
                    break;
                case R.id.party_bottom:
                    partyLayout.setVisibility(View.GONE);
                    Pref.get().put("hasShowOrderDetailOver8", true);
                    // 点击联系客服
                    OpenChatHelper.contactUs(this);
                    break;
                case R.id.left:
                    onBackPressed();
                    break;
                case R.id.right01:
                    OpenChatHelper.contactUs(this);
                    break;
                default:
                    super.onClick(v);
                    break;
            }
        }
    }

    /**
     * A non-null address updates addressId and addressString and sets dmTime to -1, so the old
     * delivery day is not sent. A null address restores the empty state. Either way preSubmit
     * runs, and its response redraws the address.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeAddress(CreateOrderAddressChangeEvent event) {
        addrInfo = event.getAddrInfo();
        if (addrInfo != null) {
            L.e("eventbus:CreateOrderAddressChangeEvent-----reciever" + event.getAddrInfo().toString());
            addressId = event.getAddrInfo().getAddressId();
            addressString = event.getAddrInfo().toJSON();
            dmTime = -1;
        } else {
            ViewUtil.showView(parent.findViewById(R.id.select_address_empty), false);
            ViewUtil.goneView(parent.findViewById(R.id.select_address_layout), false);
            addressId = 0;
            addressString = "";
        }
        mScrollView.smoothScrollTo(0, 0);
        preSubmit();

    }

    /**
     * The preview triggered here replaces coupon again with psInfo.coupon, so the server decides
     * which coupon stays applied.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeCoupon(CouponChangeEvent event) {
        coupon = event.getCoupon();
        userChangeCoupon = true;
        preSubmit();
    }

    /**
     * Drops the last character of the district when it contains the checked character, otherwise
     * of the city. For example, a 3-character district containing it returns its first 2
     * characters. An empty chosen string makes substring throw, and a null district makes contains
     * throw.
     */
    public static String extractLocation(String city, String district) {
        return district.contains("县") ?
                district.substring(0, district.length() - 1) :
                city.substring(0, city.length() - 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 2 is handled, by OpenChatHelper; other codes are ignored.
        switch (requestCode) {
            case 2:
                OpenChatHelper.handleRequestPermissionsResult(this, permissions, grantResults);
                break;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(ResUtil.getString(R.string.confirm_order), R.drawable.back, R.mipmap.vip_contact, 0, 0);
    }

    /**
     * Back closes the period picker first, then the date picker. Only with neither open does it
     * log and ask for confirmation before finishing.
     */
    @Override
    public boolean onBackPressed() {
        if (isShowingTime) {
            ViewUtil.goneView(timeContainer, true);
            isShowingTime = false;
        } else if (isChooseDeliverTimeShowing) {
            ViewUtil.goneView(parent.findViewById(R.id.choose_time_layout), false);
            isChooseDeliverTimeShowing = false;
        } else {
            Analytics.onEvent(getActivity(), "order_sub_return");
            DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    super.onPositive(dialog);
                    finish();
                }
            };

            DialogUtils.showConfirm(getActivity(), ResUtil.getString(R.string.close), ResUtil.getString(R.string.order_close_sure), callback);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scroll offsets saved here are restored in onResume with a smooth scroll.
        mScrollY = mScrollView.getScrollY();
        mScrollX = mScrollView.getScrollX();
    }

    private int mScrollY, mScrollX;

    @Override
    public void onResume() {
        super.onResume();
        mScrollView.smoothScrollTo(mScrollX, mScrollY);
    }

    @Override
    public void onDestroyView() {
        // Cancels the fragment's OrderApi requests before the views go away. orderApi stays null
        // if no request was ever made.
        if (orderApi != null) {
            orderApi.cancelAll();
        }
        super.onDestroyView();
    }

    /**
     * Row 0 is a header showing the suite fields from the outer fragment, and rows 1..n show
     * newToys[position - 1]. The count is therefore the list size plus 1.
     */
    public class OrderToyListSuiteAdapter extends RecyclerView.Adapter {
        private Context mContext;
        private ArrayList<Toy> newToys;   // 新下玩具

        public OrderToyListSuiteAdapter(Context context, ArrayList<Toy> newToys) {
            this.mContext = context;
            // A null list becomes empty, so only the header row is shown.
            this.newToys = newToys == null ? new ArrayList<Toy>() : newToys;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
            return viewType == 0 ?
                    new OrderToyListHolder(mLayoutInflater.inflate(R.layout.item_order_suite_title, parent, false))
                    :
                    new OrderToyListHolder(mLayoutInflater.inflate(R.layout.item_order_suite_toy, parent, false));
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
            if (position == 0) {
                final OrderToyListHolder holder = (OrderToyListHolder) h;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("id", mSuitId);
                        startActivity(ReusingActivityHelper.builder(CreateOrder.this)
                                .setFragment(SuiteDetail.class, bundle)
                                .build());
                    }
                });

                holder.title.setText(ResUtil.getString(R.string.order_toy_list));

                holder.toyName.setText(mName);
                holder.ageRange.setText(ResUtil.getString(R.string.age_range_input, mSuitAge));
                holder.toyNum.setText(ResUtil.getString(R.string.toys_count_unit, mToyCount));
                holder.price.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(mRentPrice)));
                holder.priceType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(mRentUnit)));
                holder.totalPrice.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(mRentPrice)));
                holder.totalPriceType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(mRentUnit)));

                // The header's total price views are filled but then hidden.
                ViewUtil.goneView(holder.totalPrice);
                ViewUtil.goneView(holder.totalPriceType);

                ImageHelper.requestImage(holder.toyImage, mSuiteImage);
            } else {
                Toy toy = newToys.get(position - 1);

                if (toy != null) {
                    final OrderToyListHolder holder = (OrderToyListHolder) h;

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click reads from the outer newToyList rather than this adapter's
                            // list. For suite orders the constructor received that same list, so
                            // the indexes match.
                            Toy singleToy = newToyList.get(position - 1);
                            Bundle bundle = new Bundle();
                            bundle.putString("title", singleToy.toyName);
                            bundle.putDouble("rentprice", singleToy.price);
                            bundle.putLong("id", singleToy.toyId);
                            bundle.putBoolean("fromCreateOrderActionNoCart",true);
                            startActivity(ReusingActivityHelper.builder(CreateOrder.this)
                                    .setFragment(ToyDetail.class, bundle)
                                    .build());
                        }
                    });

                    ImageHelper.requestImage(holder.toyImage, toy.image);
                    holder.toyName.setText(toy.toyName);

                    // Special-priced toys show specialMoney and others rentMoney, each with the
                    // toy's own rent period unit.
                    if (toy.isSpecialMoney) {
                        holder.price.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.specialMoney)));
                        holder.priceType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));
                    } else {
                        holder.price.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(toy.rentMoney)));
                        holder.priceType.setText(ResUtil.getString(R.string.unit_input, RentUnitType.getType(toy.rentPeriodType)));
                    }

                    DataHandleUtil.setToyLable(mContext, toy.toySize, holder.toySize, holder.toyIconLayout, toy.isSpecialMoney, toy.isRecommend, toy.isHot, toy.isLatest, toy.rentType);

                }
            }
        }

        @Override
        public int getItemCount() {
            return newToys.size() + 1;
        }


    }

}
