/*
 * Holds the result of an order check as public fields. These cover seqId, the order type, deposit
 * amounts, a reminder flag with its text, an address, rent limits, delivery day and hour options
 * and a toys entry. toString dumps all of them.
 */
package com.ellania.toy.model;

import java.util.List;

public class CreateOrderBuyCheck {

    public String seqId;
    public int orderType;
    public long deposit;
    public long transferDeposit;
    public boolean showRemindParty;
    public String remindPartyText;

    /**
     * Preselected day, kept apart from the deliveryDay option list.
     */
    public TimeInfo defaultDeliveryDay;

    public AddressBean address;

    public List<rentLimit> rentLimit;

    public List<TimeInfo> deliveryDay;

    public List<TimeInfo> deliveryHour;

    public UnderstockBean toys;

    @Override
    public String toString() {
        return "CreateOrderBuyCheck{" +
                "seqId='" + seqId + '\'' +
                ", orderType=" + orderType +
                ", deposit=" + deposit +
                ", transferDeposit=" + transferDeposit +
                ", showRemindParty=" + showRemindParty +
                ", remindPartyText='" + remindPartyText + '\'' +
                ", defaultDeliveryDay=" + defaultDeliveryDay +
                ", address=" + address +
                ", rentLimit=" + rentLimit +
                ", deliveryDay=" + deliveryDay +
                ", deliveryHour=" + deliveryHour +
                ", toys=" + toys +
                '}';
    }
}
