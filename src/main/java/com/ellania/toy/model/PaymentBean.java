/*
 * Describes one payment option for a list: its display name, image resource id, channel number and
 * whether it is checked.
 */
package com.ellania.toy.model;

public class PaymentBean {

    public String payName;
    public int payChannel;
    public boolean isChecked;
    public int imageRes;

    /**
     * Argument order is name, image, channel, checked; since imageRes and payChannel are both int,
     * swapping them compiles without error.
     */
    public PaymentBean(String payName, int imageRes, int payChannel, boolean isChecked) {
        this.payName = payName;
        this.payChannel = payChannel;
        this.isChecked = isChecked;
        this.imageRes = imageRes;
    }
}
