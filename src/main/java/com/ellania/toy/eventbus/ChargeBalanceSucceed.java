package com.ellania.toy.eventbus;

/**
 * Description : 充值余额成功
 */

public class ChargeBalanceSucceed {
}
