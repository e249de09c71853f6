/*
 * Notification row in the Sprinkles table notify_table, keyed by creation time, with the user's
 * phone stamped on save.
 */
package com.ellania.toy.model;

import com.ellania.toy.utils.UserUtil;

import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.PrimaryKey;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("notify_table")
public class NotifyInfo extends BaseData {
    /**
     * Two notifications with the same creation time share one key value.
     */
    @PrimaryKey
    @Column("ct")
    public long ct;// 创建时间
    @Column("lpid")
    public String lpId;
    @Column("lptype")
    public int lpType;
    @Column("title")
    public String title;
    @Column("content")
    public String content;
    @Column("isRead")
    public boolean isRead = false;//true 已读,false 未读
    @Column("userPhone")
    public String userPhone;

    @Override
    protected void beforeSave() {
        super.beforeSave();
        // Runs before each save, so any userPhone set beforehand is overwritten with the phone
        // UserUtil returns at that moment.
        userPhone = UserUtil.getUserPhone();
    }
}
