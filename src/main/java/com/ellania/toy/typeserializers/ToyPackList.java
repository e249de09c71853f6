package com.ellania.toy.typeserializers;

import com.ellania.toy.model.ToyPack;

import java.util.ArrayList;

/**
 * 玩具包列表
 */
public class ToyPackList extends ArrayList<ToyPack> {
}
