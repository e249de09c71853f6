package com.ellania.toy.eventbus;

/**
 * Description : 重新弹出支付方式选择的界面
 */

public class RePayCheckEvent {
}
