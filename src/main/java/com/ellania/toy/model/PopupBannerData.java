/*
 * Public fields for one popup advertisement: id, texts and image, share texts and link, a start
 * and end time, and show count and period limits with their units; nothing reads or checks them
 * here.
 */
package com.ellania.toy.model;

public class PopupBannerData {
    public long adId ;
    public String adTitle ;
    public String adContent ;
    public String adImage ;
    public long adType ;
    public String shareTitle ;
    public String shareContent ;
    public String shareImage ;
    public String shareUrl;
    public long startTime ;
    public long endTime ;
    public long showNum ;
    public long unitShowNum ;
    public long showPeriod ;
    public long unitShowPeriod ;
}
