/*
 * Pairs a toy id with its size string, both set by the constructor.
 */
package com.ellania.toy.model;

public class ToyInfo extends BaseData {
    public long toyId;
    public String toySize;

    public ToyInfo(long toyId, String toySize) {
        this.toyId = toyId;
        this.toySize = toySize;
    }
}
