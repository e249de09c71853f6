package com.ellania.toy.eventbus;

/**
 * Description : 因为没有权限而选择了手动录入..
 */

public class RefreshContactBecaseNoPermissionEvent {
}
