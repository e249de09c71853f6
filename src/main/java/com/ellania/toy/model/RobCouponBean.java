/*
 * Shared record for several home rows and the flash coupons; Gson fills whichever fields a
 * response contains and leaves the rest at null, 0 or false, so a reader must only use the fields
 * its row type sends.
 */
package com.ellania.toy.model;

import java.util.List;

/**
 * One entry of the home feed's coupon and tile rows and of the flash coupon list; each row reads
 * its own subset of these fields.
 */
public class RobCouponBean extends BaseData {
    // home tiles
    public String id;
    public String title;
    public String subtitle;
    public String img;
    public String q;
    public String qTitle;
    public String h5Url;
    public String image;
    public String brandImg;
    public String toyName;
    public long toyId;
    public int type;
    public int status;
    public String desc;
    // flash coupons
    public int couponType;
    public String couponTitle;
    public long couponDiscount;
    public String couponNeed;
    public List<String> couponDetail;
    public boolean underway;
    public int flashStatus;
    public int buttonStatus;
}
