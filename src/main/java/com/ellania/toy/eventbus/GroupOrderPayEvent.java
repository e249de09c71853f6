/*
 * Carries two order identifiers as one event payload. They can be filled through the two-argument
 * constructor or through the setters, which return this so they chain after the no-argument
 * constructor; any field left unset stays null.
 */
package com.ellania.toy.eventbus;

/**
 * Description : 拼团订单支付事件
 */

public class GroupOrderPayEvent {
    /**
     * 组团ID.
     */
    private String orderId;
    /**
     * 拼团订单的mbOrderId
     */
    private String mbOrderId;

    public GroupOrderPayEvent() {
    }

    /**
     * Arguments go orderId first, then mbOrderId; both are Strings, so a swapped call still
     * compiles.
     */
    public GroupOrderPayEvent(String orderId, String mbOrderId) {
        this.orderId = orderId;
        this.mbOrderId = mbOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public GroupOrderPayEvent setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public String getMbOrderId() {
        return mbOrderId;
    }

    public GroupOrderPayEvent setMbOrderId(String mbOrderId) {
        this.mbOrderId = mbOrderId;
        return this;
    }
}
