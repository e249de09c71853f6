package com.ellania.toy.eventbus;

/**
 * Description : 充值保证金成功
 */

public class ChargeDepositSucceed {
}
