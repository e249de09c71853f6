package com.ellania.toy.eventbus;

/**
 * Description : 关闭拼团订单详情界面
 */

public class GroupBuyCloseGroupOrderDetail {
}
