/*
 * Status labels of times-card orders, looked up by ordinal index rather than a stored code, so
 * reordering the constants renumbers them. This list has 7 entries and starts at ORDER_CANCELED.
 */
package com.ellania.toy.enumHome;

/**
 * 次卡订单状态
 */
public enum VipOrderStatus {

    ORDER_CANCELED("订单已取消"),
    WAIT_DELIVERY("等待配送"),
    TOY_ON_ROAD("已出发配送"),
    TOY_RETURNED("玩具已送达"),
    ON_PICK_UP("已出发取货"),
    TOY_RECYCLED("玩具已收回"),
    ORDER_CLOSED("订单完成");


    private String status;

    private VipOrderStatus(String status) {
        this.status = status;
    }

    public static VipOrderStatus getOrderStatus(int index) {
        return (index < 0 || index >= VipOrderStatus.values().length) ? null : VipOrderStatus.values()[index];
    }

    /**
     * A negative index, or one of 7 or more, gives null from getOrderStatus, shown as "订单异常". For
     * example, 0 gives "订单已取消".
     */
    public static String getType(int index) {
        VipOrderStatus orderStatus = getOrderStatus(index);

        return orderStatus == null ? "订单异常" : orderStatus.status;
    }
}
