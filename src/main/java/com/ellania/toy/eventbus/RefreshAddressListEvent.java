package com.ellania.toy.eventbus;

/**
 * Description : 刷新地址列表..
 */

public class RefreshAddressListEvent {
}
