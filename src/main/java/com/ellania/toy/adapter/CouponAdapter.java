/*
 * Feeds a coupon list view with four kinds of row: a header with a redeem-code input and a coupon
 * count, one row per coupon, a placeholder when the list is empty, and an optional footer that
 * opens RobCouponListFragment. Callers set the backing list with updateCoupon or append to it with
 * addCoupon, and each call also decides whether the footer exists. getCount and getItemViewType
 * then lay out the positions so that the header is position 0 and coupon i sits at position i+1.
 * The header's EditText is held in a field so its text survives when the header is inflated again,
 * and so the redeem button can read it. Redeeming checks the network, calls CouponApi.exchange
 * and, on success, posts CouponExchangeSuccess on the default EventBus.
 */
package com.ellania.toy.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.eventbus.CouponExchangeSuccess;
import com.ellania.toy.fragment.AvailableCoupon;
import com.ellania.toy.fragment.BaseCoupons;
import com.ellania.toy.fragment.RobCouponListFragment;
import com.ellania.toy.helper.TimeHelper;
import com.ellania.toy.model.Coupon;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.CouponApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.NavHelper;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户优惠券适配器
 */
public class CouponAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Row kinds returned by getItemViewType; ListView recycles views per type, so each value must
     * stay below the 4 that getViewTypeCount returns.
     */
    private static final int TYPE_SEARCH = 0;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_EMPTY = 2;
    private static final int TYPE_BOTTOM = 3;     // 底部
    private int index;
    /**
     * Backing list; it is null until addCoupon or updateCoupon runs, and while it is null getCount
     * returns 0, so no rows are drawn.
     */
    protected List<Coupon> coupons;


    /**
     * When true, one footer row is added after the coupons, or after the empty placeholder.
     */
    private boolean isShowBottom = false;

    /**
     * Owning fragment; its type picks the header's caption, and its activity is used for analytics
     * and for opening the rules page.
     */
    private BaseCoupons baseCoupons;

    public CouponAdapter(BaseCoupons baseCoupons) {
        this.baseCoupons = baseCoupons;
    }

    /**
     * 显示coupon列表
     *
     * @param coupons
     */
    public void addCoupon(List<Coupon> coupons, boolean isShowBottom) {
        this.isShowBottom = isShowBottom;
        // Appends rather than replaces, and creates the list on first use so that successive pages
        // add up; the footer flag is overwritten on every call.
        if (this.coupons == null) {
            this.coupons = new ArrayList<Coupon>();
        }
        // A null argument throws here, since addAll needs a collection.
        this.coupons.addAll(coupons);
        notifyDataSetChanged();
    }

    /**
     * 显示coupon列表
     *
     * @param coupons
     */
    public void updateCoupon(List<Coupon> coupons, boolean isShowBottom) {
        this.isShowBottom = isShowBottom;
        // Keeps the caller's list itself, so later addCoupon calls append to that same list
        // object.
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows are the header, then the coupons, then an optional footer, and the placeholder
        // takes the coupons' place when the list is empty. For example, 5 coupons with the footer
        // gives 5+1+1 = 7 rows, and an empty list without the footer gives 2 (header and
        // placeholder).
        if (isShowBottom) {
            if (coupons != null && coupons.size() == 0) {
                return 3;
            } else if (coupons != null && coupons.size() > 0) {
                return coupons.size() + 1 + 1;
            }
        } else {
            if (coupons != null && coupons.size() == 0) {
                return 2;
            } else if (coupons != null && coupons.size() > 0) {
                return coupons.size() + 1;
            }
        }
        // Reached only while coupons is null.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the header, the footer and every row of an empty list; otherwise
        // position 3 maps to coupons.get(2), because the header takes position 0.
        return (coupons != null && coupons.size() == 0) ? null : (position == 0) ? null :
                (isShowBottom && position == coupons.size() + 1) ? null : coupons.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is returned only while coupons is null, when getCount reports no rows.
        int type = -1;
        if (coupons != null && coupons.size() == 0) {
            // With no coupons, position 0 is the header, 1 the placeholder and 2 the footer;
            // position 2 exists only when isShowBottom makes getCount return 3.
            if (position == 0) {
                type = TYPE_SEARCH;
            } else if (position == 1) {
                type = TYPE_EMPTY;
            } else {
                type = TYPE_BOTTOM;
            }
        } else if (coupons != null && coupons.size() > 0) {
            if (position == 0) {
                type = TYPE_SEARCH;
            } else if (position == coupons.size() + 1) {
                type = TYPE_BOTTOM;
            } else {
                type = TYPE_NORMAL;
            }
        }
        return type;
    }

    /**
     * Header input box; it is reassigned each time the header row is inflated, so it points at the
     * latest header, and submit reads its text.
     */
    public EditText input;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Only coupon rows reuse convertView through the ViewHolder tag; every other row kind
        // inflates a fresh view each time.
        if (getItemViewType(position) == TYPE_NORMAL) {

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon_choose, parent, false);
                holder.couponDiscount = (TextView) convertView.findViewById(R.id.coupon_discount);
                holder.couponName = (TextView) convertView.findViewById(R.id.coupon_name);
                holder.couponTime = (TextView) convertView.findViewById(R.id.coupon_time);
                holder.couponTime2 = (TextView) convertView.findViewById(R.id.coupon_time2);
                holder.ExpireTime = (TextView) convertView.findViewById(R.id.expire_time);
                holder.couponContent = (TextView) convertView.findViewById(R.id.coupon_content);
                holder.choose = (ImageView) convertView.findViewById(R.id.choose);
                holder.zhe = (TextView) convertView.findViewById(R.id.zhe);
                holder.rmb = (TextView) convertView.findViewById(R.id.rmb);
                holder.couponOverdue = (RelativeLayout) convertView.findViewById(R.id.coupon_overdue);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                convertView.setOnClickListener(null);
            }

            // Offset by one for the header row.
            Coupon coupon = coupons.get(position - 1);
            // calculationType picks the face value: 0 shows couponMoney with the currency mark, 1
            // shows couponDiscount formatted with 10.0 and the 折 mark, and 2 shows a fixed
            // no-deposit label with neither mark. Other values change none of these three views.
            switch (coupon.calculationType) {
                case 0:
                    ViewUtil.goneView(holder.zhe, false);
                    ViewUtil.showView(holder.rmb, false);
                    holder.couponDiscount.setText(NumberConvertUtils.formatDouble(coupon.couponMoney));
                    break;
                case 1:
                    ViewUtil.showView(holder.zhe, false);
                    ViewUtil.goneView(holder.rmb, false);
                    holder.couponDiscount.setText(NumberConvertUtils.formatDouble(coupon.couponDiscount, 10.0));
                    break;
                case 2:
                    ViewUtil.goneView(holder.zhe, false);
                    ViewUtil.goneView(holder.rmb, false);
                    holder.couponDiscount.setText("免押金");
                    break;
            }

            holder.couponName.setText(coupon.couponName);
            holder.couponContent.setText(coupon.couponContent);

            // Used takes precedence over expired; both grey out all texts and hide the two date
            // lines, and they differ only in the status label.
            if (coupon.isUsed) {// 不可用的检查
                holder.couponDiscount.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.couponName.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.couponContent.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.ExpireTime.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.zhe.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.rmb.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                ViewUtil.goneView(holder.couponTime, false);
                ViewUtil.goneView(holder.couponTime2, false);
                convertView.setBackgroundResource(R.mipmap.coupon_notavailable);
                holder.ExpireTime.setText(ResUtil.getString(R.string.already_used));
                holder.couponOverdue.setVisibility(View.GONE);
            } else if (coupon.isExpire) {
                holder.couponDiscount.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.couponName.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.couponContent.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.ExpireTime.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.zhe.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.rmb.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                ViewUtil.goneView(holder.couponTime, false);
                ViewUtil.goneView(holder.couponTime2, false);
                convertView.setBackgroundResource(R.mipmap.coupon_notavailable);
                holder.ExpireTime.setText(ResUtil.getString(R.string.already_expired));
                holder.couponOverdue.setVisibility(View.GONE);
            } else {
                // Available coupons show the countdown from TimeHelper.getExpireTime and the
                // expiry date as yyyy-MM-dd, and the near-expiry badge follows willExpire.
                ViewUtil.showView(holder.couponTime, false);
                ViewUtil.showView(holder.couponTime2, false);
                holder.couponDiscount.setTextColor(ResUtil.getColor(R.color.font_orange));
                holder.couponTime.setText(TimeHelper.getExpireTime(coupon.expireTime));
                convertView.setBackgroundResource(R.mipmap.coupon_available);
                holder.ExpireTime.setText(ResUtil.getString(R.string.expire_time_input, TimeHelper.formatTime(coupon.expireTime, "yyyy-MM-dd")));
                if (coupon.willExpire) {
                    holder.couponOverdue.setVisibility(View.VISIBLE);
                } else {
                    holder.couponOverdue.setVisibility(View.GONE);
                }
            }
            // The selection mark is hidden on every coupon row in this list.
            ViewUtil.goneView(holder.choose, false);
        } else if (getItemViewType(position) == TYPE_EMPTY) {
            // Placeholder row, used only when the coupon list is empty.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_none, parent, false);
            convertView.setOnClickListener(null);
        } else if (getItemViewType(position) == TYPE_SEARCH) {
            // Reads the old input's text before a new header is inflated, so what the user typed
            // carries over to the replacement input.
            String typed = input != null ? input.getText().toString() : "";
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_help, parent, false);
            convertView.setOnClickListener(null);
            input = (EditText) convertView.findViewById(R.id.input);
            input.setText(typed);
            // Returning false lets the EditText still handle the touch itself; on finger-up it
            // records the position and asks for focus.
            input.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        index = position;
                        input.requestFocus();
                    }
                    return false;

                }
            });
            // The header starts unfocused, with the cursor at the end of any carried-over text.
            input.clearFocus();
            input.setSelection(input.getText().length());
            couponCount = (TextView) convertView.findViewById(R.id.coupon_count);
            couponType = (TextView) convertView.findViewById(R.id.coupon_type);

            // The count is the size of the full list; the caption beside it depends on whether the
            // owning fragment is an AvailableCoupon.
            couponCount.setText("" + coupons.size());
            if (baseCoupons instanceof AvailableCoupon) {
                couponType.setText("张可用");
            } else {
                couponType.setText("张失效");
            }
            // Sends the rules link and the redeem button to this adapter's onClick.
            ViewUtil.setChildOnClickListener(convertView, new int[]{R.id.tips_text, R.id.btn_redeem}, this);
        } else if (getItemViewType(position) == TYPE_BOTTOM) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_bottom, parent, false);
            // The footer logs the click, then opens RobCouponListFragment in an activity built by
            // ReusingActivityHelper.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.onEvent(v.getContext(), "coupon_click_cuopon_activity");
                    v.getContext().startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(RobCouponListFragment.class, null).build());
                }
            });
        }
        return convertView;
    }

    /**
     * Caches a coupon row's child views so that recycled rows skip findViewById.
     */
    final class ViewHolder {
        public TextView couponDiscount;//折扣
        public TextView couponName;//券名
        public TextView couponTime;//过期时间
        public TextView couponTime2;//过期时间
        public TextView ExpireTime;//过期时间
        public TextView couponContent;//券描述
        public ImageView choose;//选择图片
        public TextView zhe;//折
        public TextView rmb;//金额
        public RelativeLayout couponOverdue;//券即将过期
    }

    /**
     * Header count and caption views, reassigned whenever the header is inflated.
     */
    private TextView couponCount;
    private TextView couponType;

    /**
     * 查看规则 / 兑换优惠券
     */
    @Override
    public void onClick(View view) {
        // Both header actions need the network, so the no-network toast replaces either action
        // when it is offline.
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toast(ResUtil.getString(R.string.no_network));
        } else {
            switch (view.getId()) {
                case R.id.tips_text:
                    Analytics.onEvent(baseCoupons.getActivity(), "coupon_click_rules");
                    // Opens the coupon rules page through NavHelper, titled with the coupon_intro
                    // string.
                    NavHelper.openWeb(baseCoupons.getActivity(), ResUtil.getString(R.string.coupon_intro), "https://www.coupon-help.example/faq/coupon-guide.html");
                    break;
                case R.id.btn_redeem:
                    Analytics.onEvent(baseCoupons.getActivity(), "coupon_exchange_click_exchange");
                    submit();
                    break;
            }

        }
    }

    /**
     * Created on the first redeem and reused afterward.
     */
    private CouponApi couponApi;

    private void submit() {
        // Needs a header to have been inflated so that input is set. Only the trimmed text is
        // tested for emptiness, so "  " is rejected, while " AB " is sent with its spaces.
        String key = input.getText().toString();
        if (TextUtils.isEmpty(key.trim())) {
            ToastUtil.toast(ResUtil.getString(R.string.empty_coupon));
        } else {

            // 隐藏键盘
            ViewUtil.hideKeyboard(input);

            // Checked again here as well as in onClick before the request is made.
            if (!SystemUtil.isNetworkAvailable()) {
                ToastUtil.toast(ResUtil.getString(R.string.no_network));
            } else {
                if (couponApi == null) {
                    couponApi = new CouponApi();
                }
                // The result arrives through the listener. Success shows a toast, logs the event
                // and posts CouponExchangeSuccess for any subscriber on the default EventBus;
                // failure only logs, after the base listener's handling.
                couponApi.exchange(key, new ToyNetResponseListener() {
                    @Override
                    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                        // The super calls run the base listener's own handling before the extra
                        // steps.
                        super.onRequestSucceed(request, data);
                        ToastUtil.toast(ResUtil.getString(R.string.exchange_success));
                        Analytics.onEvent(baseCoupons.getActivity(), "coupon_click_exchange", new StrPair("state", "succeed"));
                        EventBus.getDefault().post(new CouponExchangeSuccess());
                    }

                    @Override
                    public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                        super.onRequestFailed(request, data);
                        Analytics.onEvent(baseCoupons.getActivity(), "coupon_click_exchange", new StrPair("state", "fail"));
                    }
                });
            }
        }
    }
}
