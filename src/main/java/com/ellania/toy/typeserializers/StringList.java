package com.ellania.toy.typeserializers;

import java.util.ArrayList;

/**
 * 字符串列表
 */
public class StringList extends ArrayList<String> {

}
