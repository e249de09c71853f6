/*
 * One MrRight entry: a display name and an image link, both strings.
 */
package com.ellania.toy.model;

public class MrRight extends BaseData{
    public String mrName;
    public String mrImage;
}
