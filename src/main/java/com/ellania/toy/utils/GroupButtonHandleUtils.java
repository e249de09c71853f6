/*
 * Wires the bottom action buttons of a group order card to their actions and runs them from a host
 * fragment. buildBottomButton must run first: it stores the page-origin analytics pair and binds
 * each button of the bean to the right or left TextView, and both listeners call handleButton.
 * handleButton builds a share helper from the bean and drops fast repeated taps. It then
 * dispatches on the button type to contact support, pay a deposit, share, regroup, pay the balance
 * or go shopping, with most paths logging an analytics event first.
 */
package com.ellania.toy.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellania.toy.activity.MainActivity;
import com.ellania.toy.enumHome.GroupButtonOptionStatus;
import com.ellania.toy.fragment.BaseFragment;
import com.ellania.toy.fragment.GroupDetail;
import com.ellania.toy.fragment.GroupOrderPay;
import com.ellania.toy.helper.OpenChatHelper;
import com.ellania.toy.helper.ShareHelper;
import com.ellania.toy.model.GroupBean;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.reuse.ReusingActivityHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupButtonHandleUtils {

    /**
     * Host fragment used for activity launches, analytics, chat and result-returning navigation;
     * its getActivity() is used directly, so it must be attached when buttons are tapped.
     */
    private BaseFragment mContext;

    public GroupButtonHandleUtils(BaseFragment context) {
        mContext = context;
    }

    //==================全部订单组团 bottom 按钮显示===================b

    private ShareHelper shareHelper;
    /**
     * Set by buildBottomButton and attached to several events; before that call it is null.
     */
    private StrPair originalStrPair;

    public void buildBottomButton(final GroupBean bean, TextView mRightButton, TextView mLeftButton,String originPage) {
        originalStrPair = new StrPair("original_page", originPage);
        List<GroupBean.ButtonBean> buttons = bean.getButton();
        // The default button goes to the right view and every other button to the left; with
        // several of one kind, the last one in the list sets the text and listener, and a view
        // with no matching button keeps its earlier text and listener.
        for (int i = 0; i < buttons.size(); i++) {
            final GroupBean.ButtonBean buttonBean = buttons.get(i);
            if (buttonBean.isDefault()) {
                mRightButton.setText(buttonBean.getBtnDesc());
                mRightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleButton(v, buttonBean, bean);
                    }
                });
            } else {
                mLeftButton.setText(buttonBean.getBtnDesc());
                mLeftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleButton(v, buttonBean, bean);
                    }
                });
            }
        }
    }

    public void handleButton(View view, final GroupBean.ButtonBean buttonBean, final GroupBean bean) {
        ArrayList<String> images = new ArrayList<>();
        images.add(bean.getShareImage());
        // A new share helper is built from the bean's share fields on every tap, even taps the
        // double-click guard then drops; only the share case uses it, carrying the bean's single
        // share image.
        shareHelper =
                new ShareHelper(mContext.getActivity(), false, bean.getShareContent(), bean.getShareName(), bean.getShareUrl(), images);

        // A rapid second tap is dropped before any action or analytics event runs.
        if (ViewUtil.isFastDoubleClick()) return;


        // Status values without a case here fall through, and the tap does nothing.
        switch (GroupButtonOptionStatus.getGroupButtonOptionStatus(buttonBean.getBtnType())) {
            case OPTION_CONTACT_US:
                // 在线客服
                OpenChatHelper.contactUs(mContext);
                break;
            case OPTION_PAY_DOWN:
                // 付定金
                payDown(bean);
                break;
            case OPTION_SHARE:
                // 去分享
                Analytics.onEvent(mContext.getActivity(), "order_list_group_share",
                        new StrPair("user_type", bean.isCaptain() ? "captain" : "member"), originalStrPair);
                shareHelper.invite2GroupBuy(view);
                break;
            case OPTION_REGROUP:
                // 重新发起
                reOrder(bean);
                break;
            case OPTION_PAY_FINAL:
                //付尾款
                payFinal(bean);
                break;
            case OPTION_RENT_TOYS:
                //选购玩具
                Analytics.onEvent(mContext.getActivity(), "order_list_group_rent",
                        new StrPair("user_type", bean.isCaptain() ? "captain" : "member"));
                getToys();
                break;
        }
    }

    private void getToys() {
        Intent mIntent = new Intent(mContext.getActivity(), MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity instance and closes the
        // activities above it instead of starting a new one; the code extra 1925 is passed for
        // MainActivity to read.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mIntent.putExtra("code",
                1925);
        mContext.getActivity().startActivity(mIntent);
    }

    private void payFinal(GroupBean bean) {
        // Balance payment opens the same GroupOrderPay screen as payDown with groupId and orderId
        // and the same request code 1933, so the fragment's result handler cannot tell the two
        // apart by code.
        Analytics.onEvent(mContext.getActivity(), "order_list_group_pay_final_payment", originalStrPair,
                new StrPair("user_type", bean.isCaptain() ? "captain" : "member"));
        Bundle bundle = new Bundle();
        bundle.putString("groupId", String.valueOf(bean.getGroupId()));
        bundle.putString("orderId", bean.getOrderId());
        mContext.startActivityForResult(ReusingActivityHelper.builder(mContext).setFragment(GroupOrderPay.class, bundle).build(), 1933);
    }

    private void reOrder(GroupBean bean) {
        // Regrouping opens GroupDetail with only the groupId and expects no result; its event
        // records the order state instead of the origin page.
        Analytics.onEvent(mContext.getActivity(), "order_list_group_reopen_group", new StrPair("group_order_state", bean.getStatusName()),
                new StrPair("user_type", bean.isCaptain() ? "captain" : "member"));
        Bundle mBundle = new Bundle();
        mBundle.putString("groupId", String.valueOf(bean.getGroupId()));
        mContext.startActivity(ReusingActivityHelper.builder(mContext).setFragment(GroupDetail.class, mBundle).build());
    }

    private void payDown(GroupBean bean) {
        Analytics.onEvent(mContext.getActivity(), "order_list_group_pay", originalStrPair, new StrPair("user_type", bean.isCaptain() ? "captain" : "member"));
        Bundle bundle = new Bundle();
        // The numeric group id is stored as a string in the bundle, the same key and form payFinal
        // uses.
        bundle.putString("groupId", String.valueOf(bean.getGroupId()));
        bundle.putString("orderId", bean.getOrderId());
        mContext.startActivityForResult(ReusingActivityHelper.builder(mContext).setFragment(GroupOrderPay.class, bundle).build(), 1933);
    }

    //==================全部订单组团 bottom 按钮显示===================e
}
