/*
 * Groups suites under one date string with a recommended flag; suites is null until set.
 */
package com.ellania.toy.model;

import java.util.List;

public class SuiteGroup extends BaseData {
    public String date;
    public boolean isRecommend;
    public List<Suite> suites;
}
