/*
 * Read-only model of a group buy as the server sends it: every field is private and has only a
 * getter, so values arrive only through Gson's reflection. It describes the group itself (name,
 * prices, member counts, images), the user's role and order status, the share texts, and a list of
 * buttons for an order row. The nested ButtonBean follows the same getter-only pattern.
 */
package com.ellania.toy.model;

import java.util.List;

/**
 * A group buy, or the user's order in one (mbOrderId, orderId, outputStatus, button).
 */
public class GroupBean extends BaseData {
    private String groupId;
    private String name;
    private String info;
    private String desc;
    private String btnText;
    /**
     * memberBase is a String while memberNow is an int, so comparing the two needs a parse by the
     * caller.
     */
    private String memberBase;
    private int memberNow;
    private long moneyMin;
    private long moneyNormal;
    private long moneyNow;
    private long captainDiscount;
    private long saveMoney;
    /**
     * A single String despite the plural name; any splitting into separate images happens outside
     * this class.
     */
    private String imageList;
    private String mbOrderId;
    private String orderId;
    private String statusName;
    private boolean captain;
    private int outputStatus;
    private int groupStatus;
    private int mbStatus;
    private String shareUrl;
    private String shareImage;
    private String shareContent;
    private String shareName;
    /**
     * Gson leaves this null when the JSON has no button array, so callers should check before
     * iterating.
     */
    private List<ButtonBean> button;

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getDesc() {
        return desc;
    }

    public String getBtnText() {
        return btnText;
    }

    public String getMemberBase() {
        return memberBase;
    }

    public int getMemberNow() {
        return memberNow;
    }

    public long getMoneyMin() {
        return moneyMin;
    }

    public long getMoneyNormal() {
        return moneyNormal;
    }

    public long getMoneyNow() {
        return moneyNow;
    }

    public long getCaptainDiscount() {
        return captainDiscount;
    }

    public long getSaveMoney() {
        return saveMoney;
    }

    public String getImageList() {
        return imageList;
    }

    public String getMbOrderId() {
        return mbOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getStatusName() {
        return statusName;
    }

    public boolean isCaptain() {
        return captain;
    }

    public int getOutputStatus() {
        return outputStatus;
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public int getMbStatus() {
        return mbStatus;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareImage() {
        return shareImage;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareName() {
        return shareName;
    }

    public List<ButtonBean> getButton() {
        return button;
    }

    /**
     * A button of a group order row; the default one is the right-hand button.
     */
    public static class ButtonBean extends BaseData {
        private String btnDesc;
        private int btnType;
        /**
         * default is a Java keyword and cannot name a field; this annotation binds that JSON key
         * to isDefault, which Gson would otherwise expect under the key isDefault.
         */
        @com.google.gson.annotations.SerializedName("default")
        private boolean isDefault;

        public String getBtnDesc() {
            return btnDesc;
        }

        public int getBtnType() {
            return btnType;
        }

        public boolean isDefault() {
            return isDefault;
        }
    }
}
