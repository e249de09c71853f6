/*
 * Holds startup settings: a member flag, hot and recommended search words, an invitation coupon
 * tip and a share image, each behind a plain getter and setter with no checks.
 */
package com.ellania.toy.model;

import java.util.List;

public class StartConfigData {

    private boolean isMember;
    /**
     * The lists are null until set, and the getters return the stored list itself rather than a
     * copy.
     */
    private List<String> hotSearchWords;
    private List<String> recommSearchWords;
    private String invitationCouponTip;
    private String shareImage;

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    /**
     * The getter name repeats "is" around the field name; bean tools derive the property name from
     * isIsMember and setIsMember, not from the field.
     */
    public boolean isIsMember() {
        return isMember;
    }

    public void setIsMember(boolean isMember) {
        this.isMember = isMember;
    }

    public String getInvitationCouponTip() {
        return invitationCouponTip;
    }

    public void setInvitationCouponTip(String invitationCouponTip) {
        this.invitationCouponTip = invitationCouponTip;
    }

    public List<String> getHotSearchWords() {
        return hotSearchWords;
    }

    public void setHotSearchWords(List<String> hotSearchWords) {
        this.hotSearchWords = hotSearchWords;
    }

    public List<String> getRecommSearchWords() {
        return recommSearchWords;
    }

    public void setRecommSearchWords(List<String> recommSearchWords) {
        this.recommSearchWords = recommSearchWords;
    }
}
