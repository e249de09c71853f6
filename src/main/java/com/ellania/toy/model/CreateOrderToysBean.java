/*
 * Groups toys into keepToys and newToys, which start empty and non-null, and an irToys holder that
 * stays null until assigned.
 */
package com.ellania.toy.model;

import java.util.ArrayList;

public class CreateOrderToysBean {

    public ArrayList<Toy> keepToys = new ArrayList<Toy>();
    public ArrayList<Toy> newToys = new ArrayList<Toy>();

    public IrToys irToys;


    public class NewToys {
        public ArrayList<Toy> is = new ArrayList<Toy>();
    }

    public class IrToys {
        public ArrayList<Toy> is = new ArrayList<Toy>();
    }

}
