/*
 * Holds rental limits and deposit plus two nested holders; the nested ToyInfo pairs a toy id with
 * an int count, unlike the package-level ToyInfo, which holds a size string.
 */
package com.ellania.toy.model;

/**
 * 租赁约束限制
 */
public class rentLimit extends BaseData {

    /**
     * 默认期数
     */
    public int defaultRentUnit;
    /**
     * 押金
     */
    public long deposit;

    /**
     * 最小可租赁期数
     */
    public int minRentUnit;

    /**
     * 最大可租赁期数
     */
    public int maxRentUnit;

    /**
     * 租期类型
     */
    public int rentPeriodType;


    public static class VipToyInfo {
        public String toySize;
        public long toyId;

        public VipToyInfo(long toyId, String toySize) {
            this.toyId = toyId;
            this.toySize = toySize;
        }

    }

    /**
     * Inside rentLimit, the simple name ToyInfo refers to this nested type and hides the
     * package-level one.
     */
    public static class ToyInfo {
        public long toyId;
        public int toyNum;

        public ToyInfo(long toyId, int toyNum) {
            this.toyId = toyId;
            this.toyNum = toyNum;
        }


    }

}
