/*
 * Describes one toy pack with price, rent and display fields; two packs are equal when both id and
 * ct match, and hashing uses ct alone.
 */
package com.ellania.toy.model;

public class ToyPack extends BaseData {
    public String ageRange;
    public String category;
    public String date;
    public long ct;
    public long disPrice;
    public long id;
    public String image;
    public String name;
    public int rentPeriodType;
    public long suiteId;
    public String tag;
    public long unitRent;

    @Override
    public int hashCode() {
        // Equal packs share ct, so they always share a hash; ct 5 hashes to 12, and the int cast
        // keeps only the low 32 bits.
        return (int) (7 + ct);
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (null != o) {
            if (o == this) {
                equal = true;
            } else if (o.getClass() == this.getClass()) {
                ToyPack anotherObj = (ToyPack) o;
                equal = anotherObj.id == this.id && anotherObj.ct == this.ct;
            }
        }
        return equal;
    }
}
