package com.ellania.toy.typeserializers;

import com.ellania.toy.model.NotifyInfo;

import java.util.ArrayList;

/**
 * 通知消息列表
 */
public class NotifyInfoList extends ArrayList<NotifyInfo> {
}
