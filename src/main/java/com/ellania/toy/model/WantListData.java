/*
 * Holds two ToyAndSuite lists named is and oos, both starting empty.
 */
package com.ellania.toy.model;

import java.util.ArrayList;
import java.util.List;

public class WantListData extends BaseData {
    public List<ToyAndSuite> is = new ArrayList<>();
    public List<ToyAndSuite> oos = new ArrayList<>();
}
