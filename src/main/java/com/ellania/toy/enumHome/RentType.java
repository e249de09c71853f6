/*
 * Rental order types with codes 1, 2 and 4, read back through getType. No lookup from a code is
 * provided.
 */
package com.ellania.toy.enumHome;

/**
 * 租赁订单类型
 */
public enum RentType {

    BUSINESS(1),
    FAMILY(2),
    EXPRESS(4),  ;

    private int type;

    private RentType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }


}
