/*
 * Empty outer model whose only member is the empty nested DataBean.
 */
package com.ellania.toy.model;

/**
 * Only its nested type is named (HorizontalRobCouponAdapter.setFeed); nothing reads its fields.
 */
public class ToyMainBean extends BaseData {

    public static class DataBean extends BaseData {
    }
}
