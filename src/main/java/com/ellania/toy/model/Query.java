/*
 * Builds the filter for a toy search. Most filters are strings of ids joined by semicolons;
 * toySort is one long id and rentType is a bitmask made by OR-ing ids. Single-item setters copy
 * one id and ignore null. List setters join every id; on a null or empty list, setAgeRange and
 * setBrand keep the old value, while setAbility, setToySize and setToyType clear to "", and
 * setRentType goes back to 2.
 */
package com.ellania.toy.model;

import java.util.List;

public class Query extends BaseData {
    public long toySort;
    /**
     * Starts empty, which is also the value the clearing list setters write.
     */
    public String ageRange = "";
    public String brand = "";
    public String ability = "";
    public String toyType = "";
    public String toySize = "";
    /**
     * Starts at 2, the same value setRentType(List) restores for a null or empty list.
     */
    public int rentType = 2; //租期类型，按位组合

    /**
     * A null argument leaves the previous value in place.
     */
    public void setAgeRange(AgeRange ageRange) {
        if (ageRange != null) {
            this.ageRange = ageRange.ageRangeId;
        }
    }

    /**
     * Example: ids "1" and "3" become "1;3;" in the loop, then "1;3" after the trailing separator
     * is dropped. A null or empty list keeps the old value.
     */
    public void setAgeRange(List<AgeRange> l) {
        if (l != null && !l.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (AgeRange ageRange : l) {
                sb.append(ageRange.ageRangeId);
                sb.append(";");
            }
            // The list is non-empty here, so at least one ';' was appended and only the trailing
            // one is removed.
            sb.deleteCharAt(sb.length()-1);
            this.ageRange = sb.toString();
        }
    }

    public void setBrand(Brand brand) {
        if (brand != null) {
            this.brand = brand.brandId;
        }
    }

    /**
     * Same joining as setAgeRange; a null or empty list leaves brand unchanged.
     */
    public void setBrand(List<Brand> l) {
        if (l != null && !l.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Brand brand : l) {
                sb.append(brand.brandId);
                sb.append(";");
            }
            sb.deleteCharAt(sb.length()-1);
            this.brand = sb.toString();
        }
    }

    public void setAbility(Ability ability) {
        if (ability != null) {
            this.ability = ability.abilityId;
        }
    }

    /**
     * Unlike setBrand, a null or empty list clears the filter.
     */
    public void setAbility(List<Ability> l) {
        if (l != null && !l.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Ability ability : l) {
                sb.append(ability.abilityId);
                sb.append(";");
            }
            sb.deleteCharAt(sb.length()-1);
            this.ability = sb.toString();
        } else {
            // The loop variable is out of scope and the parameter is named l, so this assigns the
            // field.
            ability = "";
        }
    }

    public void setToySize(ToySize toySize) {
        if (toySize != null) {
            this.toySize = toySize.toySizeTypeId;
        }
    }

    /**
     * Stores the single id as is, replacing any earlier bits instead of OR-ing into them.
     */
    public void setRentType(RentType rentType) {
        if (rentType != null) {
            this.rentType = rentType.rentTypeId;
        }
    }

    public void setRentType(List<RentType> l) {
        if (l != null && !l.isEmpty()) {
            // Reset to 0 first so bits from an earlier call do not carry over. Example: ids 1 and
            // 4 give 0|1|4 = 5.
            this.rentType = 0;
            for (RentType rentType : l) {
                this.rentType |= rentType.rentTypeId;
            }
        } else {
            this.rentType = 2;
        }
    }

    /**
     * Same joining as setAgeRange, but a null or empty list clears toySize.
     */
    public void setToySize(List<ToySize> l) {
        if (l != null && !l.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (ToySize toySize : l) {
                sb.append(toySize.toySizeTypeId);
                sb.append(";");
            }
            sb.deleteCharAt(sb.length()-1);
            this.toySize = sb.toString();
        } else {
            this.toySize = "";
        }
    }

    /**
     * toySort holds a single id, so there is no list form.
     */
    public void setToySort(ToySort toySort) {
        if (toySort != null) {
            this.toySort = toySort.toySortTypeId;
        }
    }

    public void setToyType(ToyType toyType) {
        if (toyType != null) {
            this.toyType = toyType.toyTypeId;
        }
    }

    /**
     * Same joining as setAgeRange, but a null or empty list clears toyType.
     */
    public void setToyType(List<ToyType> l) {
        if (l != null && !l.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (ToyType toyType : l) {
                sb.append(toyType.toyTypeId);
                sb.append(";");
            }
            sb.deleteCharAt(sb.length()-1);
            this.toyType = sb.toString();
        } else {
            this.toyType = "";
        }
    }
}
