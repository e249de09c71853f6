/*
 * Holds a user's profile: account and display names, uid, babies, and several money buckets, each
 * split into a total, a locked and a usable amount.
 */
package com.ellania.toy.model;

import java.util.ArrayList;
import java.util.List;

public class ProfileInfo extends BaseData {

    public String aliAccount;

    public String nickname;
    public String avatar;
    public long uid;

    /**
     * Starts as an empty list rather than null.
     */
    public List<Baby> babys = new ArrayList<>();

    public String depositWithdrawDescription;
    /**
     * Boxed Boolean, so it can be null and unboxing it then throws.
     */
    public Boolean balanceUsed;
    public long allDepositBalance; //应退押金金额

    /**
     * Stored on its own; nothing here sums the bucket amounts into it.
     */
    public long   userBalance = 0L;
    public long   couponNum;

    //充值金额
    public long   chargeBalance = 0;
    public long   chargeLocked = 0;
    public long   chargeUsable = 0;

    //赠送金额
    public long   presentBalance = 0;
    public long   presentLocked = 0;
    public long   presentUsable = 0;

    //兑换金额
    public long    redeemBalance = 0;
    public long    redeemLocked = 0;
    public long    redeemUsable = 0;

    //退款金额
    public long    returnBalance = 0;
    public long    returnLocked = 0;
    public long    returnUsable = 0;

    //押金余额
    public long     depositBalance = 0;
    public long     depositLocked = 0;
    public long     depositUsable = 0;

    public String   chargeDescription;
    public String   redeemDescription;

    //提现金额
    public long     depositWithdraw;

    //信用额度
    public long     creditLimit;
    public long     creditLocked;
    public long     creditUsable;

}
