/*
 * Summary of a toy set held in three strings; even the toy count is text.
 */
package com.ellania.toy.model;

public class PackAbstract extends BaseData {
    //套装图片
    public String imageUrl;
    //适用年龄
    public String suitAge;
    //套装包含玩具数量
    public String packNum;

}
