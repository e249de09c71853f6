package com.ellania.toy.eventbus;

/**
 * Description : 代发成功后的事件
 */

public class SendSMSSucceedEvent {
}
