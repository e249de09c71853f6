package com.ellania.toy.model;

/**
 * 落地页配置
 */
public enum LandPageType {

    /**
     * 首页
     */
    HOMEPAGE(0),
    /**
     * 套房详情
     */
    SUITE_DETAIL(1),
    /**
     * 玩具详情
     */
    TOY_DETAIL(2),
    /**
     * 订单列表
     */
    ORDER_LIST(3),
    /**
     * 订单详情
     */
    ORDER_DETAIL(4),
    /**
     * 消息中心
     */
    MESSAGE_CENTER(5),
    /**
     * 网页地址
     */
    WEB_PAGE_URL(6),
    /**
     * 品牌详情
     */
    BRAND_DETAIL(7),
    /**
     * 年龄段
     */
    AGE_RANGE(8),
    /**
     * 畅选商品
     */
    OPTIONAL_TOYS(9),
    /**
     * 会员预约详情
     */
    MEMBER_ORDER_DETAIL(10),
    /**
     * 会员详情
     */
    MEMBER(11),
    /**
     * 热门榜单
     */
    HOT_TOYS(12),
    /**
     * 新品榜单
     */
    NEW_TOYS(13),
    /**
     * 特惠榜单
     */
    SPECIAL_TOYS(14),
    /**
     * 套组
     */
    SUITES(15),
    /**
     * 购物车
     */
    CART(16),
    /**
     * 兑换码
     */
    COUPON_CODE(17),
    /**
     * 优惠券
     */
    COUPON_LIST(18),
    /**
     * 分享
     */
    SHARE(19),
    /**
     * 想要列表
     */
    WANT_LIST(20),
    /**
     * 客服
     */
    CUSTOMER_SERVICE(21);

    /**
     * This is the code saved in config. getLandPageType only works while it equals the constant's
     * ordinal.
     */
    private int landPageType;

    private LandPageType(int landPageType) {
        this.landPageType = landPageType;
    }

    /**
     * Looks up by ordinal, not by the stored value, so constants must stay in declaration order
     * numbered 0, 1, 2… with no gaps. Any out-of-range code returns null.
     */
    public static LandPageType getLandPageType(int type) {
        if (type >= 0 && type < values().length) {
            return values()[type];
        }
        return null;
    }

    /**
     * The value that is saved in the config.
     */
    public int getValue() {
        return landPageType;
    }

}
