package com.ellania.toy.model;

import java.util.List;

/**
 * Only its nested type is named (HorizontalRobCouponAdapter.setFeed, which shows its coupons).
 */
public class ToyMainBean extends BaseData {

    public static class DataBean extends BaseData {
        public List<RobCouponBean> robCouponList;
    }
}
