package com.ellania.toy.eventbus;

/**
 * Description : 刷新订单列表..
 */

public class RefreshOrderListEvent {
}
