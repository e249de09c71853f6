/*
 * Carries one ContactInfo as an event payload; the setter returns this, so creating and filling
 * the event fits one expression.
 */
package com.ellania.toy.eventbus;

import com.ellania.toy.model.ContactInfo;

/**
 * Description : 选择联系人之后通知..
 */

public class ChooseContactEvent {
    private ContactInfo contactInfo;

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    public ChooseContactEvent setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
        return this;
    }
}
