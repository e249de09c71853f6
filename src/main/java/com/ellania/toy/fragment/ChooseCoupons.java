/*
 * Lets the user pick one coupon, or none, from a list passed in the arguments, and shows the
 * discount that choice gives. The chosen coupon and the order amounts from the arguments feed
 * setTotalCouponMoney, which recomputes the displayed amount after each pick. Saving posts a
 * CouponChangeEvent carrying the choice and closes the page. Back closes without posting anything.
 */
package com.ellania.toy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ellania.toy.R;
import com.ellania.toy.adapter.ChooseCouponAdapter;
import com.ellania.toy.customview.LoadMoreListView;
import com.ellania.toy.eventbus.CouponChangeEvent;
import com.ellania.toy.model.Coupon;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 优惠券选择页面
 */
public class ChooseCoupons extends BaseFragment implements ReusingActivity.onBackPressedCallback, AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {
    private View parent;
    private LoadMoreListView listView;
    private ChooseCouponAdapter adapter;
    private List<Coupon> coupons;
    private View empty;
    /**
     * Currently selected coupon. Null means no coupon, which is also what list position 0 stands
     * for.
     */
    private Coupon coupon;
    private long totalPrice;
    private long deposit;
    private long transferDeposit;
    private long totalCouponMoney;//优惠券金额
    private int choose = 0;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.choose_coupon, container, false);
        if (getArguments() != null) {
            coupon = (Coupon) getArguments().getSerializable("coupon");
            // Every argument is optional. Without them the list and coupon stay null and the
            // amounts stay 0.
            coupons = getArguments().getParcelableArrayList("coupons");
            totalPrice = getArguments().getLong("totalPrice");
            deposit = getArguments().getLong("deposit");
            transferDeposit = getArguments().getLong("transferDeposit");
        }
        listView = (LoadMoreListView) parent.findViewById(R.id.list_view);
        listView.setOnLoadListener(this);
        listView.setOnItemClickListener(this);
        adapter = new ChooseCouponAdapter(coupons, coupon);
        listView.setAdapter(adapter);

        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.submit}, this);
        // The whole list arrives in the arguments, so paging is turned off and onLoadMore does
        // nothing.
        listView.setCanLoadMore(false);
        if (adapter.getCount() > 0) {
            showListView();
        }
        setTotalCouponMoney();
        return parent;
    }

    @Override
    public void onLoadMore() {
    }


    /**
     * Example for type 1: totalPrice 10000 and couponDiscount 80 give 10000*20/100 = 2000. With
     * couponMoney 1500 the result is 1500, and with 2500 it is 2000. The division is on longs, so
     * fractions are dropped. An unknown type leaves the previous total unchanged.
     */
    private void setTotalCouponMoney() {
        if (coupon != null) {
            switch (coupon.calculationType) {
                case 0://固定实际面值
                    totalCouponMoney = coupon.couponMoney;
                    break;
                case 1://取优惠券面值&订单金额*折扣之间的较小值
                    totalCouponMoney = totalPrice * (100 - coupon.couponDiscount) / 100 > coupon.couponMoney ? coupon.couponMoney : totalPrice * (100 - coupon.couponDiscount) / 100;
                    break;
                case 2:
                    // Type 2 uses the difference between the two deposit arguments.
                    totalCouponMoney = deposit - transferDeposit;
                    break;
                default:
                    break;
            }
        } else {
            totalCouponMoney = 0;
        }

        ViewUtil.setTextView(parent, R.id.discount_amount, ResUtil.getString(R.string.discount_amount, NumberConvertUtils.formatDouble(totalCouponMoney)));
    }

    private void showListView() {
        ViewUtil.showView(listView, false);
        ViewUtil.goneView(empty, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 clears the selection, so the displayed discount drops to 0.
        if (position == 0) {//不使用优惠券
            coupon = null;
        } else {
            // This local coupon shadows the field. An unavailable coupon is ignored without
            // changing the selection or the displayed amount.
            Coupon coupon = (Coupon) parent.getItemAtPosition(position);
            if (!coupon.available) {
                return;
            }
            Analytics.onEvent(mContext, "choose_coupon_check", new StrPair("coupon_type", coupon.calculationType), new StrPair("coupon_money", coupon.couponMoney), new StrPair("coupon_date", coupon.expireTime));
            this.coupon = coupon;
        }
        // After any accepted pick, the adapter's highlight and the displayed total are both
        // refreshed.
        adapter.setChooseCoupon(position);
        setTotalCouponMoney();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                onBackPressed();
                break;
            case R.id.right://兑换优惠券
                startActivityForResult(ReusingActivityHelper
                        .builder(getActivity())
                        .setFragment(ExchangeCoupon.class, null)
                        .build(), 1921);
                break;
            case R.id.submit://保存
                if (coupon == null) {
                    Analytics.onEvent(getActivity(), "choose_coupon_confirm", new StrPair("coupon_use", "no"));
                } else {
                    Analytics.onEvent(getActivity(), "choose_coupon_confirm", new StrPair("coupon_use", "yes"), new StrPair("coupon_type", coupon.couponType), new StrPair("coupon_money", coupon.couponMoney), new StrPair("coupon_date", coupon.expireTime));
                }
                // The event carries null when no coupon is chosen.
                EventBus.getDefault().post(new CouponChangeEvent().setCoupon(coupon));
                finish();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(ResUtil.getString(R.string.choose_coupon), R.drawable.back, 0, 0, 0);
    }

    @Override
    public boolean onBackPressed() {
        // Closing on back posts no CouponChangeEvent, so a pick made on this page is not sent.
        finish();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
