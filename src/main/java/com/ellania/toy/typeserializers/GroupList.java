package com.ellania.toy.typeserializers;

import com.ellania.toy.model.GroupBean;

import java.util.ArrayList;

/**
 * GroupList
 */
public class GroupList extends ArrayList<GroupBean> {
}
