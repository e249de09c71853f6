/*
 * Carries one AddressBean as an event payload; setAddrInfo returns this, so it chains after the
 * constructor, and addrInfo stays null until set.
 */
package com.ellania.toy.eventbus;

import com.ellania.toy.model.AddressBean;

/**
 * Description : 地址改变的事件
 */

public class CreateOrderAddressChangeEvent {
    private AddressBean addrInfo;

    public CreateOrderAddressChangeEvent setAddrInfo(AddressBean addr) {
        this.addrInfo = addr;
        return this;
    }

    public AddressBean getAddrInfo() {
        return addrInfo;
    }
}
