/*
 * Lists rent order states in a fixed order, each with a Chinese display label; stored integers map
 * to a state or label through ordinal-based lookups.
 */
package com.ellania.toy.model;

/**
 * Define the status of rent order.
 */
public enum OrderStatus {

    PAY_WAITING("待付款"), // 0
    ORDER_CANCELED("订单已取消"), // 1
    WAIT_DELIVERY("等待配送"), // 2
    TOY_ON_ROAD("已出发配送"), // 3
    TOY_RETURNED("玩具已送达"), // 4
    APPROACH_DDL("玩具即将到期"), // 5
    ON_PICK_UP("已出发取货"), // 6 ,
    TOY_RECYCLED("玩具已收回"), // 7
    ORDER_RELETING("玩具已续租"), // 8
    RELETING_COME_SOON("续租即将开始"), // 9
    RELETTING("玩具续租中"), // 10
    DEPOSIT_REFUNDING("押金退还中"), // 11
    DEPOSIT_ALREADY_REFUND("押金已退还"), // 12
    ORDER_CLOSED("订单完成"), // 13
    ;

    private String status;

    private OrderStatus(String status) {
        this.status = status;
    }

    /**
     * The index is the ordinal, so reordering constants changes what stored values mean; 14 or -1
     * return null.
     */
    public static OrderStatus getOrderStatus(int index) {
        OrderStatus orderStatus = null;
        if (index >= 0 && index < values().length) {
            orderStatus = values()[index];
        }
        return orderStatus;
    }

    /**
     * Falls back to the generic error label for an unknown index, so it never returns null.
     */
    public static String getType(int index) {
        OrderStatus orderStatus = getOrderStatus(index);
        return orderStatus == null ? "订单异常" : orderStatus.status;
    }

}
