/*
 * Holds the figures and messages for one payment check: long money amounts, display texts and two
 * int flags, each in a private field behind a plain getter and setter. No method checks, converts
 * or derives any value, so payOrder, thirdPay, the balance fields and the deposit fields agree
 * only if the code that fills the object makes them agree.
 */
package com.ellania.toy.model;

public class PayCheckInfo {

    /**
     * Kept apart from usableBalance; nothing in this class relates the two, so each must be set on
     * its own and both read 0 until set.
     */
    private long balanceCanUse; //可用的余额
    /**
     * Like the other String fields, this reads null until its setter is called.
     */
    private String balanceLockedInOtherMsg;

    private String balanceReuseMsg; //余额是否能抵某种费用的说明
    private String btnOKMsg; //支付按钮文字描述

    /**
     * Separate from usableDeposit, which the class never compares with or subtracts from this
     * amount.
     */
    private long deposit; //应付押金

    /**
     * payBefore, payMoney and payOrder are three independent longs with no formula linking them
     * here.
     */
    private long payBefore;
    private long payMoney;
    private long payOrder; //需要支付的金额


    private String refundMsg;
    private String seqId;
    /**
     * Not computed from payOrder or the balance; the setter stores whatever it is given.
     */
    private long thirdPay; //第三方支付的金额

    private long usableBalance;
    private long usableDeposit;

    /**
     * An int, not a boolean, so the setter accepts any value; an unset object reads 0.
     */
    private int isBalanceCanUse; //是否可以使用余额付款

    /**
     * The setter does not limit the value to 0 or 1, and it is not checked against
     * isBalanceCanUse.
     */
    private int isUseBalance; //是否选择余额，0是不选，1是选

    public String getBalanceLockedInOtherMsg() {
        return balanceLockedInOtherMsg;
    }

    public void setBalanceLockedInOtherMsg(String balanceLockedInOtherMsg) {
        this.balanceLockedInOtherMsg = balanceLockedInOtherMsg;
    }

    public String getRefundMsg() {
        return refundMsg;
    }

    public void setRefundMsg(String refundMsg) {
        this.refundMsg = refundMsg;
    }

    public int getIsBalanceCanUse() {
        return isBalanceCanUse;
    }

    public void setIsBalanceCanUse(int isBalanceCanUse) {
        this.isBalanceCanUse = isBalanceCanUse;
    }

    public int getIsUseBalance() {
        return isUseBalance;
    }

    public void setIsUseBalance(int isUseBalance) {
        this.isUseBalance = isUseBalance;
    }

    public long getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(long payMoney) {
        this.payMoney = payMoney;
    }

    public String getBalanceReuseMsg() {
        return balanceReuseMsg;
    }

    public void setBalanceReuseMsg(String balanceReuseMsg) {
        this.balanceReuseMsg = balanceReuseMsg;
    }

    public long getPayBefore() {
        return payBefore;
    }

    public void setPayBefore(long payBefore) {
        this.payBefore = payBefore;
    }

    public long getUsableDeposit() {
        return usableDeposit;
    }

    public void setUsableDeposit(long usableDeposit) {
        this.usableDeposit = usableDeposit;
    }

    public long getUsableBalance() {
        return usableBalance;
    }

    public void setUsableBalance(long usableBalance) {
        this.usableBalance = usableBalance;
    }

    public long getBalanceCanUse() {
        return balanceCanUse;
    }

    public void setBalanceCanUse(long balanceCanUse) {
        this.balanceCanUse = balanceCanUse;
    }

    public long getDeposit() {
        return deposit;
    }

    public void setDeposit(long deposit) {
        this.deposit = deposit;
    }

    public String getSeqId() {
        return seqId;
    }

    public void setSeqId(String seqId) {
        this.seqId = seqId;
    }

    public long getThirdPay() {
        return thirdPay;
    }

    public void setThirdPay(long thirdPay) {
        this.thirdPay = thirdPay;
    }

    public String getBtnOKMsg() {
        return btnOKMsg;
    }

    public void setBtnOKMsg(String btnOKMsg) {
        this.btnOKMsg = btnOKMsg;
    }

    public long getPayOrder() {
        return payOrder;
    }

    public void setPayOrder(long payOrder) {
        this.payOrder = payOrder;
    }
}
