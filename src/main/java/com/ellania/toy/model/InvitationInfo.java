/*
 * Invitation payload: a code, a share title, several share text variants, a share image and link,
 * and a coupon amount.
 */
package com.ellania.toy.model;

public class InvitationInfo extends BaseData {
    public String invitationCode;
    public String shareTitle;
    public String shareContent;
    public String wbshareContent;
    public String fmshareContent;
    public String smsshareContent;
    public String shareImage;
    public String shareUrl;
    public long couponMoney;
}
