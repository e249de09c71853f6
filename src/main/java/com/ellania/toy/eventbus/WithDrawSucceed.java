package com.ellania.toy.eventbus;

/**
 * Description : 提现成功
 */

public class WithDrawSucceed {
}
