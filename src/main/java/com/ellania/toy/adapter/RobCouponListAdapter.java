/*
 * Lays out a flash-coupon screen as one RecyclerView: a banner image on top, one card per
 * RobCouponBean, and an invitation footer at the bottom. setData supplies the coupons, the banner
 * URL and the discount shown in the footer, then triggers a full redraw. Item types 1, 0 and 2
 * come from position alone, and onCreateViewHolder maps them to the three holder classes. Each
 * card shows the coupon's texts, a status tag and one of three buttons chosen from the bean's
 * status codes. Taking a coupon is handed to the owning RobCouponListFragment when a user is
 * logged in, and otherwise the login screen opens.
 */
package com.ellania.toy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.enumHome.RobCouponButtonStatus;
import com.ellania.toy.enumHome.RobCouponStatus;
import com.ellania.toy.fragment.Invitation;
import com.ellania.toy.fragment.Login;
import com.ellania.toy.fragment.RobCouponListFragment;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.listener.OpenToyListListener;
import com.ellania.toy.model.RobCouponBean;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.UserUtil;

import java.util.List;

public class RobCouponListAdapter extends RecyclerView.Adapter {

    private List<RobCouponBean> list;
    private String image;
    /**
     * Discount amount shown highlighted in the footer sentence, formatted with NumberConvertUtils.
     */
    private long couponDiscount;
    /**
     * Owner fragment: it receives robCoupon calls and supplies getActivity() for screen metrics,
     * so binding the banner needs it attached to an activity.
     */
    private RobCouponListFragment fragment;

    /**
     * list stays null until setData is called, so the adapter shows no rows before then.
     */
    public RobCouponListAdapter(RobCouponListFragment couponList) {

        fragment = couponList;
    }

    /**
     * Replaces all three values at once and redraws every row; passing a null list makes
     * getItemCount return 0.
     */
    public void setData(List<RobCouponBean> list, String image, long couponDiscount) {
        this.list = list;
        this.image = image;
        this.couponDiscount = couponDiscount;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 coupons the positions are 0 for the banner (type 1), 1 to 3 for the cards (type
        // 0) and 4 for the footer (type 2, equal to list.size() + 1). list must be non-null here,
        // which holds whenever getItemCount is above zero.
        return position == 0 ? 1 : position == list.size() + 1 ? 2 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any type other than normal and image_title inflates the footer, so image_bottom is
        // reached through the fallback branch.
        return viewType == ITEM_TYPE.normal ?
                new CouponViewHolder(inflater.inflate(R.layout.item_get_coupon_list, parent, false)) :
                viewType == ITEM_TYPE.image_title ?
                        new FirstViewHolder(inflater.inflate(R.layout.item_get_coupon_list_first, parent, false)) :
                        new BottomViewHolder(inflater.inflate(R.layout.item_get_coupon_list_bottom, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows are told apart by holder class here, not by position.
        if (holder instanceof CouponViewHolder) {
            final CouponViewHolder contentHolder = (CouponViewHolder) holder;
            // Cards start at position 1 because the banner takes position 0, so the bean index is
            // one lower.
            final RobCouponBean bean = list.get(position - 1);
            contentHolder.couponTitle.setText(bean.couponTitle);
            contentHolder.couponMoney.setText(NumberConvertUtils.formatDouble(bean.couponDiscount));
            contentHolder.couponMoneyCondition.setText(bean.couponNeed);
            // The last card, at position list.size(), shows the coverDashpath view and all others
            // hide it, which also resets recycled holders.
            if (position == list.size()) {
                contentHolder.coverDashpath.setVisibility(View.VISIBLE);
            } else {
                contentHolder.coverDashpath.setVisibility(View.GONE);
            }
            // couponDetail is read as three ordered entries: people condition, count and validity.
            // If it is null or any get fails, all three fields are blanked, including any already
            // set in this attempt.
            try {
                contentHolder.couponPeopleCondition.setText(bean.couponDetail.get(0));
                contentHolder.couponCount.setText(bean.couponDetail.get(1));
                contentHolder.couponValidity.setText(bean.couponDetail.get(2));
            } catch (Exception e) {
                contentHolder.couponPeopleCondition.setText("");
                contentHolder.couponCount.setText("");
                contentHolder.couponValidity.setText("");
            }
            // underway picks the current or the not-current clock icon.
            if (bean.underway) {
                contentHolder.couponTimeImage.setImageResource(R.mipmap.coupon_time_current);
            } else {
                contentHolder.couponTimeImage.setImageResource(R.mipmap.coupon_time_notcurrent);
            }
            contentHolder.couponTag.setVisibility(View.VISIBLE);
            // RobCouponStatus maps flashStatus to one of six tag images.
            switch (RobCouponStatus.getRobCouponStatus(bean.flashStatus)) {
                case NOT_START:
                    contentHolder.couponTag.setImageResource(R.mipmap.coupon_tag_notstarted);
                    break;
                case WILL_START:
                    contentHolder.couponTag.setImageResource(R.mipmap.coupon_tag_willstart);
                    break;
                case START:
                    contentHolder.couponTag.setImageResource(R.mipmap.coupon_tag_ing);
                    break;
                case STOCK_OFF:
                    contentHolder.couponTag.setImageResource(R.mipmap.coupon_tag_stockoff);
                    break;
                case END:
                    contentHolder.couponTag.setImageResource(R.mipmap.coupon_tag_finish);
                    break;
                case TAKEN:
                    contentHolder.couponTag.setImageResource(R.mipmap.coupon_tag_received);
                    break;
            }
            // VISIT, TAKE and USE each show exactly one of the three buttons, and each case sets
            // all three so a recycled card loses its old button.
            switch (RobCouponButtonStatus.getRobCouponButtonStatus(bean.buttonStatus)) {
                case VISIT:
                    contentHolder.lookButton.setVisibility(View.VISIBLE);
                    contentHolder.takeButton.setVisibility(View.GONE);
                    contentHolder.useButton.setVisibility(View.GONE);
                    break;
                case TAKE:
                    contentHolder.lookButton.setVisibility(View.GONE);
                    contentHolder.takeButton.setVisibility(View.VISIBLE);
                    contentHolder.useButton.setVisibility(View.GONE);
                    break;
                case USE:
                    contentHolder.lookButton.setVisibility(View.GONE);
                    contentHolder.takeButton.setVisibility(View.GONE);
                    contentHolder.useButton.setVisibility(View.VISIBLE);
                    break;
            }
            // Look and use both open the toy list through a fresh OpenToyListListener; only take
            // acts on this bean.
            contentHolder.lookButton.setOnClickListener(new OpenToyListListener());
            contentHolder.useButton.setOnClickListener(new OpenToyListListener());
            contentHolder.takeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bean is final and captured here, so the click acts on the coupon bound at
                    // this time.
                    if (UserUtil.getLoginStatus()) {
                        fragment.robCoupon(bean);
                    } else {
                        v.getContext().startActivity(ReusingActivityHelper.builder(v.getContext()).setFragment(Login.class, null).build());
                    }
                }
            });
        } else if (holder instanceof FirstViewHolder) {
            FirstViewHolder firstViewHolder = (FirstViewHolder) holder;
            DisplayMetrics dm = new DisplayMetrics();
            // Screen width comes from the fragment's activity display, not from the parent view.
            fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mScreenWidth = dm.widthPixels;
            firstViewHolder.firstImage.getLayoutParams().width = mScreenWidth;
            // The banner keeps a 15:7 ratio to the screen width: on a 1080-pixel-wide screen the
            // height is 1080 * 7 / 15 = 504 pixels, and integer division drops any remainder.
            firstViewHolder.firstImage.getLayoutParams().height = mScreenWidth * 7 / 15;
            ImageHelper.requestImage(firstViewHolder.firstImage, image, R.mipmap.fail_rob_coupon);
            firstViewHolder.firstImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            BottomViewHolder bottomViewHolder = (BottomViewHolder) holder;
            String s1 = "优惠券太难抢？邀请好友成功下单，各送";
            String s2 = NumberConvertUtils.formatDouble(couponDiscount);
            String s3 = "元！";
            // The formatted discount sits between two fixed text pieces, and the spans cover
            // exactly its characters, from s1.length() to s1.length() + s2.length(). If s2 is
            // "10", only those two characters are recoloured and resized.
            SpannableString spannableString = new SpannableString(s1 + s2 + s3);
            spannableString.setSpan(new ForegroundColorSpan(ResUtil.getColor(R.color.blue)), s1.length(), s1.length() + s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Size 17 with dip set to true is in density-independent pixels rather than raw
            // pixels.
            spannableString.setSpan(new AbsoluteSizeSpan(17, true), s1.length(), s1.length() + s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bottomViewHolder.couponDiscount.setText(spannableString);
            // The whole footer row is clickable: it logs an event, then opens the invitation
            // screen for a logged-in user or the login screen otherwise.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Analytics.onEvent(context, "coupon_act_enter_invite");
                    if (UserUtil.getLoginStatus()) {
                        context.startActivity(ReusingActivityHelper.builder(context).setFragment(Invitation.class, null).build());
                    } else {
                        context.startActivity(ReusingActivityHelper.builder(context).setFragment(Login.class, null).build());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Adds two rows for the banner and the footer; with a null list nothing is shown, not even
        // those two rows.
        return list == null ? 0 : list.size() + 2;
    }

    /**
     * These constants match the values getItemViewType returns.
     */
    private interface ITEM_TYPE {
        int normal = 0;
        int image_title = 1;
        int image_bottom = 2;
    }

    /**
     * Holds the card views, looked up once per inflated item so that binding avoids repeated
     * findViewById calls.
     */
    public static class CouponViewHolder extends RecyclerView.ViewHolder {
        public ImageView couponTimeImage;

        public ImageView couponTag;

        public TextView couponTitle;
        public TextView couponMoney;
        public TextView couponMoneyCondition;
        public TextView couponPeopleCondition;
        public TextView couponCount;
        public TextView couponValidity;

        public TextView lookButton;
        public TextView useButton;
        public TextView takeButton;
        public View coverDashpath;


        public CouponViewHolder(View itemView) {
            super(itemView);
            couponTimeImage = (ImageView) itemView.findViewById(R.id.coupon_time_image);
            couponTag = (ImageView) itemView.findViewById(R.id.coupon_tag);
            couponTitle = (TextView) itemView.findViewById(R.id.coupon_title);
            couponMoney = (TextView) itemView.findViewById(R.id.coupon_money);
            couponMoneyCondition = (TextView) itemView.findViewById(R.id.coupon_money_condition);
            couponPeopleCondition = (TextView) itemView.findViewById(R.id.coupon_people_condition);
            couponCount = (TextView) itemView.findViewById(R.id.coupon_count);
            couponValidity = (TextView) itemView.findViewById(R.id.coupon_validity);

            lookButton = (TextView) itemView.findViewById(R.id.look_button);
            useButton = (TextView) itemView.findViewById(R.id.use_button);
            takeButton = (TextView) itemView.findViewById(R.id.take_button);
            coverDashpath = itemView.findViewById(R.id.cover_dashpath);
        }
    }

    public static class FirstViewHolder extends RecyclerView.ViewHolder {
        public ImageView firstImage;

        public FirstViewHolder(View itemView) {
            super(itemView);
            firstImage = (ImageView) itemView.findViewById(R.id.firstImage);
        }
    }

    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        public TextView couponDiscount;

        public BottomViewHolder(View itemView) {
            super(itemView);
            couponDiscount = (TextView) itemView.findViewById(R.id.coupon_discount);
        }
    }
}
