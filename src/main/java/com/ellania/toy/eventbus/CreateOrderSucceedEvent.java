package com.ellania.toy.eventbus;

/**
 * Description : 订单创建成功
 */

public class CreateOrderSucceedEvent {
}
