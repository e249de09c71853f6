/*
 * Pairs a rent type id with its name; Query ORs these ids into its rentType bitmask.
 */
package com.ellania.toy.model;

public class RentType {

    public int rentTypeId;
    public String rentTypeName;

    /**
     * Prints both fields, with the name in single quotes.
     */
    @Override
    public String toString() {
        return "RentType{" +
                "rentTypeId=" + rentTypeId +
                ", rentTypeName='" + rentTypeName + '\'' +
                '}';
    }
}
