/*
 * A sort option whose identity is toySortTypeId alone; equals and hashCode ignore the name, so two
 * sorts with the same id but different names match in sets and maps.
 */
package com.ellania.toy.model;

public class ToySort extends BaseData{
    public long toySortTypeId;
    public String toySortTypeName;

    public ToySort(long toySortTypeId, String toySortTypeName) {
        this.toySortTypeId = toySortTypeId;
        this.toySortTypeName = toySortTypeName;
    }

    @Override
    public int hashCode() {
        // Id 3 hashes to 10; ids outside int range are narrowed by the cast, which can make
        // different ids share a hash without affecting equals.
        return (int)(7 + this.toySortTypeId);
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (null != o) {
            if (o == this) {
                equal = true;
            } else if (this.getClass() == o.getClass()) {
                ToySort anotherObj = (ToySort) o;
                equal = this.toySortTypeId == anotherObj.toySortTypeId;
            }
        }
        return equal;
    }

    @Override
    public String toString() {
        return "ToySort{" +
                "toySortTypeId=" + toySortTypeId +
                ", toySortTypeName='" + toySortTypeName + '\'' +
                '}';
    }
}
