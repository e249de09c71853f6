/*
 * Lists member reservation order states with Chinese labels, indexed by ordinal like OrderStatus
 * but with seven states.
 */
package com.ellania.toy.model;

/**
 * 会员预约订单状态
 */
public enum VipOrderStatus {

    /**
     * Index 1 is waiting for delivery here but cancellation in OrderStatus, so stored values must
     * use this enum's numbering.
     */
    ORDER_CANCELED("订单已取消"), // 0
            WAIT_DELIVERY("等待配送"), // 1
            TOY_ON_ROAD("已出发配送"), // 2
            TOY_RETURNED("玩具已送达"), // 3
            ON_PICK_UP("已出发取货"), // 4 ,
            TOY_RECYCLED("玩具已收回"), // 5
            ORDER_CLOSED("订单完成"), // 6
    ;

    private String status;

    private VipOrderStatus(String status) {
        this.status = status;
    }

    public static VipOrderStatus getOrderStatus(int index) {
        VipOrderStatus orderStatus = null;
        if (index >= 0 && index < values().length) {
            orderStatus = values()[index];
        }
        return orderStatus;
    }

    /**
     * Index 7 or any negative value gives the generic error label instead of null.
     */
    public static String getType(int index) {
        VipOrderStatus orderStatus = getOrderStatus(index);
        return orderStatus == null ? "订单异常" : orderStatus.status;
    }

}
