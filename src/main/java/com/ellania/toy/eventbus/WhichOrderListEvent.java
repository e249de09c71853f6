/*
 * Carries an int that selects which order list to show, meant to be NORMAL_LIST (1) or GROUP_LIST
 * (2).
 */
package com.ellania.toy.eventbus;

/**
 * Description : 用来控制显示哪个订单列表.
 */

public class WhichOrderListEvent {
    /**
     * 普通订单.
     */
    public static final int NORMAL_LIST = 1;
    /**
     * 拼团订单.
     */
    public static final int GROUP_LIST = 2;
    /**
     * Starts at 0, matching neither constant, until setWhich is called; setWhich stores any int
     * without checking it.
     */
    private int which;

    public int getWhich() {
        return which;
    }

    public WhichOrderListEvent setWhich(int which) {
        this.which = which;
        return this;
    }
}
