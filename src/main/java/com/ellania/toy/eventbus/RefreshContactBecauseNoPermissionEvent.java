package com.ellania.toy.eventbus;

/**
 * Description : 由于没有 READ_CONTACT权限,而选择了手动录入,刷新contact信息..
 */

public class RefreshContactBecauseNoPermissionEvent {
}
