package com.ellania.toy.eventbus;

/**
 * Description : 拼团订单状态需要刷新..
 */

public class GroupOrderRefreshEvent {
}
