/*
 * Binds toy display labels to views and prepares toy data for display. The setToyLable overloads
 * pick a size badge (S, M, L, XL) from either a text size or a numeric index, and they hide the
 * badge view for anything else. The widest overload also rebuilds a row of promotion and delivery
 * icons. mergeToyList folds two toy lists into one with summed counts per toy id, and getBabyAge
 * builds an age label with a sex suffix.
 */
package com.ellania.toy.utils;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellania.toy.R;
import com.ellania.toy.enumHome.RentType;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.helper.TimeHelper;
import com.ellania.toy.model.Toy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 数据处理类
 */
public class DataHandleUtil {

    /**
     * 显示填写好的订单信息的尺寸
     *
     * @param toySize
     * @param sizeView
     */
    public static void setToyLable(String toySize, ImageView sizeView) {
        // A null or empty size hides the badge; otherwise the view is shown before the switch and
        // hidden again if the size matches no case.
        if (TextUtils.isEmpty(toySize)) {
            ViewUtil.goneView(sizeView, false);
        } else {
            ViewUtil.showView(sizeView, false);
            // Upper-casing lets lower-case input such as "xl" match the "XL" case.
            switch (toySize.toUpperCase()) {
                case "S":
                    ImageHelper.setImageResource(sizeView, R.mipmap.s);
                    break;
                case "M":
                    ImageHelper.setImageResource(sizeView, R.mipmap.m);
                    break;
                case "L":
                    ImageHelper.setImageResource(sizeView, R.mipmap.l);
                    break;
                case "XL":
                    ImageHelper.setImageResource(sizeView, R.mipmap.xl);
                    break;
                default:
                    ViewUtil.goneView(sizeView, false);
                    break;
            }
        }
    }

    /**
     * 显示填写好的订单信息的尺寸
     *
     * @param toySize
     * @param sizeView
     */
    public static void setToyLable(int toySize, ImageView sizeView) {

        // Index 0 to 3 maps to S, M, L, XL; any other value, such as -1 or 4, first shows the view
        // and then hides it at default.
        ViewUtil.showView(sizeView, false);
        switch (toySize) {
            case 0:
                ImageHelper.setImageResource(sizeView, R.mipmap.s);
                break;
            case 1:
                ImageHelper.setImageResource(sizeView, R.mipmap.m);
                break;
            case 2:
                ImageHelper.setImageResource(sizeView, R.mipmap.l);
                break;
            case 3:
                ImageHelper.setImageResource(sizeView, R.mipmap.xl);
                break;
            default:
                ViewUtil.goneView(sizeView, false);
                break;
        }
    }

    /**
     * 显示首页的 S M XL 标签及 其他应标签
     *
     * @param mContext
     * @param toySize
     * @param sizeView
     * @param otherView
     * @param isSoldOut     显示优惠标签
     * @param isDiscount    显示推荐标签
     * @param isTuijian     显示热门标签
     * @param isRemen       显示新品标签
     * @param isProvideSend 租赁方式，支持快递时显示配送标签
     */
    public static void setToyLable(Context mContext, String toySize, ImageView sizeView, LinearLayout otherView, boolean isSoldOut, boolean isDiscount, boolean isTuijian, boolean isRemen,
                                   int isProvideSend) {
        if (TextUtils.isEmpty(toySize)) {
            ViewUtil.goneView(sizeView, false);
        } else {
            ViewUtil.showView(sizeView, false);
            switch (toySize.toUpperCase()) {
                case "S":
                    ImageHelper.setImageResource(sizeView, R.mipmap.s);
                    break;
                case "M":
                    ImageHelper.setImageResource(sizeView, R.mipmap.m);
                    break;
                case "L":
                    ImageHelper.setImageResource(sizeView, R.mipmap.l);
                    break;
                case "XL":
                    ImageHelper.setImageResource(sizeView, R.mipmap.xl);
                    break;
                default:
                    ViewUtil.goneView(sizeView, false);
                    break;
            }
        }

        // Clearing first means that calling this again on the same layout, for example when a row
        // is rebound, replaces the icons instead of adding to them.
        otherView.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every icon gets the same wrap-content params with a 4 dp left margin, converted to
        // pixels for the device density.
        layoutParams.leftMargin = DisplayUtil.dip2px(mContext, 4);

        // The array order fixes the icon order: isSoldOut adds icon_preferential, isDiscount adds
        // icon_recommend, isTuijian adds icon_hot and isRemen adds icon_new, each only when its
        // flag is true.
        if (isSoldOut || isDiscount || isTuijian || isRemen) {
            /** 优惠 推荐 热门 新品**/
            boolean[] booleans = {isSoldOut, isDiscount, isTuijian, isRemen};
            for (int i = 0; i < booleans.length; i++) {
                if (booleans[i]) {
                    switch (i) {
                        case 0:
                            ImageView imageView = new ImageView(mContext);
                            imageView.setImageResource(R.mipmap.icon_preferential);
                            otherView.addView(imageView, layoutParams);
                            break;
                        case 1:
                            ImageView imageView1 = new ImageView(mContext);
                            imageView1.setImageResource(R.mipmap.icon_recommend);
                            otherView.addView(imageView1, layoutParams);
                            break;
                        case 2:
                            ImageView imageView2 = new ImageView(mContext);
                            imageView2.setImageResource(R.mipmap.icon_hot);
                            otherView.addView(imageView2, layoutParams);
                            break;
                        case 3:

                            ImageView imageView5 = new ImageView(mContext);
                            imageView5.setImageResource(R.mipmap.icon_new);
                            otherView.addView(imageView5, layoutParams);
                            break;
                    }
                }

            }

        }
        /** 快递配送 **/
        if ((isProvideSend & RentType.EXPRESS.getType()) == 4) {
            // Reached only when isProvideSend ANDed with RentType.EXPRESS's type value equals
            // exactly 4. Bit 4 must be shared, and no other bit may overlap. If that value were 4,
            // isProvideSend 6 (binary 110) would pass and 3 (011) would fail. The delivery icon
            // always comes after the flag icons.
            ImageView imageView4 = new ImageView(mContext);
            imageView4.setImageResource(R.mipmap.icon_delivery);
            otherView.addView(imageView4, layoutParams);
        }
    }

    /**
     * 合并玩具列表,相同的ID, 需要将其数量合计
     *
     * @param reletToyList
     * @param newToyList
     * @return
     */
    public static ArrayList<Toy> mergeToyList(
            ArrayList<Toy> reletToyList,
            ArrayList<Toy> newToyList) {
        // Maps each toyId to its running total, and a toyNum of 0 counts as 1. For example, toy 7
        // with toyNum 2 in newToyList plus toy 7 with toyNum 0 in reletToyList gives a total of 3.
        LongSparseArray<Integer> chooseSparseArray = new LongSparseArray<Integer>();
        ArrayList<Toy> displayToyList = new ArrayList<>();
        for (Toy newToy : newToyList) {
            if (chooseSparseArray.get(newToy.toyId) == null) {
                chooseSparseArray.put(newToy.toyId, newToy.toyNum == 0 ? 1 : newToy.toyNum);
            } else {
                chooseSparseArray.put(newToy.toyId, chooseSparseArray.get(newToy.toyId) + (newToy.toyNum == 0 ? 1 : newToy.toyNum));
            }
            // The clones are collected instead of the inputs, so the counts written below go to
            // the objects that clone() returns.
            displayToyList.add((Toy) newToy.clone());
        }
        for (Toy reletToy : reletToyList) {
            if (chooseSparseArray.get(reletToy.toyId) == null) {
                chooseSparseArray.put(reletToy.toyId, reletToy.toyNum == 0 ? 1 : reletToy.toyNum);
            } else {
                chooseSparseArray.put(reletToy.toyId, chooseSparseArray.get(reletToy.toyId) + (reletToy.toyNum == 0 ? 1 : reletToy.toyNum));
            }
            displayToyList.add((Toy) reletToy.clone());
        }
        // The HashSet drops entries that Toy's equals and hashCode treat as the same, and its
        // iteration order, not the input order, sets the order of the returned list.
        Set<Toy> toyset = new HashSet<Toy>(displayToyList);

        for (Toy toy : toyset) {
            // Each toy left in the set gets its id's total; the lookup is never null because both
            // loops put every toyId.
            toy.toyNum = chooseSparseArray.get(toy.toyId);
        }

        return new ArrayList<Toy>(toyset);
    }

    /**
     * 根据生日时间和宝宝性别来获取年龄信息
     *
     * @param birthDateLong
     * @param babySex
     * @return
     */
    public static String getBabyAge(long birthDateLong, int babySex) {

        // A babySex of 1 appends the boy label; any other value, including 0, appends the girl
        // label.
        return TimeHelper.getBabyTime(birthDateLong) + (babySex == 1 ? " 男宝宝" : " 女宝宝");
    }

}
