/*
 * A toy type as an id and name pair, both strings, with getters and a toString that prints both
 * values quoted.
 */
package com.ellania.toy.model;

public class ToyType extends BaseData {

    public ToyType(String toyTypeId, String toyTypeName) {
        this.toyTypeId = toyTypeId;
        this.toyTypeName = toyTypeName;
    }

    /**
     * Leaves both fields null until they are assigned.
     */
    public ToyType() {
    }

    /**
     * 玩具type
     */
    public String toyTypeId;

    /**
     * 玩具名称
     */
    public String toyTypeName;

    public String getToyTypeId() {
        return toyTypeId;
    }

    public String getToyTypeName() {
        return toyTypeName;
    }

    @Override
    public String toString() {
        return "ToyType{" +
                "toyTypeId='" + toyTypeId + '\'' +
                ", toyTypeName='" + toyTypeName + '\'' +
                '}';
    }
}
