/*
 * Detail record for one toy set: ids, titles, prices, counts, stock, images and its toys, with no
 * logic of its own.
 */
package com.ellania.toy.model;

import java.util.List;

public class PackDetailGroup extends BaseData {
    //套装id
    public long suiteId;
    //套装标题
    public String title;
    public String name;
    public long disPrice;
    public String content;
    public String tag;
    public long unitRent;
    //玩具数
    public int toyCount;
    //套装年龄
    public String ageRange;
    //库存
    public int stockNum;
    public String url;
    public String depotName;
    public int sw;
    /**
     * Stored as an int rather than a boolean, so checks compare numbers.
     */
    public int isReserved;//是否可以预定
    public List<String> images;
    public List<Toy> toys;
    public long suiteDeposit;
    public int rentPeriodType;
}
