package com.ellania.toy.model;

import java.util.ArrayList;

/**
 * CardDataList
 */
public class CardDataList extends ArrayList<CardBean> {
}
