/*
 * Filter-option model whose identity is ageRangeId and whose display text is its name.
 */
package com.ellania.toy.model;

/**
 * An age range of the search filter. The no-arg one is the "all ages" entry (empty id). Equal
 * when the ids are equal.
 */
public class AgeRange extends BaseData {
    public String ageRangeId = "";
    public String ageRangeName = "全部年龄";

    public AgeRange() {
    }

    /**
     * Builds a concrete range from server values, replacing both defaults.
     */
    public AgeRange(String ageRangeId, String ageRangeName) {
        this.ageRangeId = ageRangeId;
        this.ageRangeName = ageRangeName;
    }

    @Override
    public boolean equals(Object o) {
        // Two no-arg entries compare equal because both start with the same initial id.
        return o instanceof AgeRange && String.valueOf(ageRangeId).equals(((AgeRange) o).ageRangeId);
    }

    @Override
    public int hashCode() {
        return String.valueOf(ageRangeId).hashCode();
    }

    @Override
    public String toString() {
        // toString returns the name, so an ArrayAdapter or any other caller that relies on
        // toString shows the label directly.
        return ageRangeName;
    }
}
