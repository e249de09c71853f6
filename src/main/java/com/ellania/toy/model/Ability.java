/*
 * Filter-option model whose identity is the abilityId string alone.
 */
package com.ellania.toy.model;

/**
 * An ability (what a toy trains) of the search filter. Equal when the ids are equal.
 */
public class Ability extends BaseData {
    public String abilityId;
    public String abilityName;

    public String getAbilityId() {
        return abilityId;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf keeps a null id of this object from throwing, and hashCode converts the
        // same way so that equal ids hash alike.
        return o instanceof Ability && String.valueOf(abilityId).equals(((Ability) o).abilityId);
    }

    @Override
    public int hashCode() {
        return String.valueOf(abilityId).hashCode();
    }
}
