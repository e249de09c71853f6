/*
 * Status labels for three kinds of rental orders. They are looked up by ordinal position rather
 * than a stored code, so the declaration order of the constants is the numbering and inserting one
 * shifts every later index.
 */
package com.ellania.toy.enumHome;

/**
 * 自由租 杠玩 租玩 三者订单
 */
public enum OrderStatus {
    PAY_WAITING("待付款"),
    ORDER_CANCELED("订单已取消"),
    WAIT_DELIVERY("等待配送"),
    TOY_ON_ROAD("已出发配送"),
    TOY_RETURNED("玩具已送达"),
    APPROACH_DDL("玩具即将到期"),
    ON_PICK_UP("已出发取货"),
    TOY_RECYCLED("玩具已收回"),
    ORDER_RELETING("玩具已续租"),
    RELETING_COME_SOON("续租即将开始"),
    RELETTING("玩具续租中"),
    DEPOSIT_REFUNDING("押金解冻中"),
    DEPOSIT_ALREADY_REFUND("押金已解冻"),
    ORDER_CLOSED("订单完成");


    private String status;

    private OrderStatus(String status) {
        this.status = status;
    }

    /**
     * Returns null for a negative index or for one at or past the 14 constants.
     */
    public static OrderStatus getOrderStatus(int index) {
        return (index < 0 || index >= OrderStatus.values().length) ? null : OrderStatus.values()[index];
    }

    /**
     * Turns a null lookup into the label "订单异常". For example, 2 gives "等待配送" and 14 gives the
     * fallback.
     */
    public static String getType(int index) {
        OrderStatus orderStatus = getOrderStatus(index);

        return orderStatus == null ? "订单异常" : orderStatus.status;
    }

}
