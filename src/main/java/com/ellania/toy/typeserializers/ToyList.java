package com.ellania.toy.typeserializers;

import com.ellania.toy.model.Toy;

import java.util.ArrayList;

/**
 * ToyList
 */
public class ToyList extends ArrayList<Toy> {
}
