/*
 * Field-only banner record: image and title to show, plus the texts, image and link used when its
 * landing page is shared.
 */
package com.ellania.toy.model;

/**
 * A home banner; bannerType is a LandPageType code and bannerContent its target (id or URL).
 */
public class BannerData extends BaseData {
    public long bannerId;
    public int bannerType;
    public String bannerImage;
    public String bannerTitle;
    public String bannerContent;
    public String shareTitle;
    public String shareContent;
    public String shareImage;
    public String shareUrl;
}
