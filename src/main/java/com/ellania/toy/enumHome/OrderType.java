/*
 * Numbers the order kinds with codes 0 to 6, plus UNKNOWN at 99.
 */
package com.ellania.toy.enumHome;

public enum OrderType {

    SUITE_ORDER(0),
    TOYS_ORDER(1),
    HYBRID_ORDER(2),
    TIMES_CARD_ORDER(3),     //次卡
    TIMES_CARD_TOY_ORDER(4),          //次卡跟玩具
    GROUP_TIMES_CARD_ORDER(5),     //团购次卡
    GROUP_CHARGE_ORDER(6),      //团购充值
    UNKNOWN(99);

    private final int status;

    private OrderType(int status) {
        this.status = status;
    }


    /**
     * Declared as an instance method, so it needs some constant to call it on, but the receiver
     * plays no part in the result. Any code not in the list returns UNKNOWN.
     */
    public OrderType getOrderType(int status) {
        for (final OrderType orderType : OrderType.values()) {
            if (status == orderType.status) {
                return orderType;
            }
        }
        return UNKNOWN;
    }
}
