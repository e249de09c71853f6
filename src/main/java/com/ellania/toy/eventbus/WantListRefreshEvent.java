package com.ellania.toy.eventbus;

/**
 * Description : 想要列表需要刷新..
 */

public class WantListRefreshEvent {
}
