/*
 * Filter-option model whose identity is the brandId string alone.
 */
package com.ellania.toy.model;

/**
 * A brand of the search filter. The no-arg one is the "all brands" entry (empty id). Equal when
 * the ids are equal.
 */
public class Brand extends BaseData {
    public String brandId = "";
    public String brandName = "全部品牌";

    public String getBrandId() {
        return brandId;
    }

    @Override
    public boolean equals(Object o) {
        // Default-constructed entries share the same initial id and so compare equal; hashCode
        // uses the same String.valueOf conversion.
        return o instanceof Brand && String.valueOf(brandId).equals(((Brand) o).brandId);
    }

    @Override
    public int hashCode() {
        return String.valueOf(brandId).hashCode();
    }
}
