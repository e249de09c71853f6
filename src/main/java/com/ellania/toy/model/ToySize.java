/*
 * Holds a size type id and name, both strings; toString prints both quoted for logging.
 */
package com.ellania.toy.model;

public class ToySize extends BaseData {
    public String toySizeTypeId;
    public String toySizeTypeName;

    @Override
    public String toString() {
        return "ToySize{" +
                "toySizeTypeId='" + toySizeTypeId + '\'' +
                ", toySizeTypeName='" + toySizeTypeName + '\'' +
                '}';
    }
}
