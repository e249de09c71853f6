/*
 * Groups seven lists of filter choices, one per category, with no logic beyond a readable
 * toString.
 */
package com.ellania.toy.model;

import java.util.List;

public class Filtrate extends BaseData {

    public List<Ability> ability;
    public List<AgeRange> ageRange;
    public List<Brand> brand;
    public List<ToySize> toySize;
    public List<ToySort> toySort;
    public List<ToyType> toyType;
    public List<RentType> rentType;

    /**
     * Prints every list in declaration order; a list that was never set prints as null rather than
     * [].
     */
    @Override
    public String toString() {
        return "Filtrate{" +
                "ability=" + ability +
                ", ageRange=" + ageRange +
                ", brand=" + brand +
                ", toySize=" + toySize +
                ", toySort=" + toySort +
                ", toyType=" + toyType +
                ", rentType=" + rentType +
                '}';
    }
}
