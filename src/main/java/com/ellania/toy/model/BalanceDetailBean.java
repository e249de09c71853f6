/*
 * Field-only record deserialized from the balance history response.
 */
package com.ellania.toy.model;

/**
 * One line of the balance history.
 */
public class BalanceDetailBean extends BaseData {
    public int detailType;
    public String detailTypeName;
    public long recordTime;
    public long userBalance;
    public long userSave;
    public long userDraw;
}
