/*
 * Groups two toy categories, each split into lists named is and oos that start empty; the inner
 * classes are non-static, so creating one needs an UnderstockBean.
 */
package com.ellania.toy.model;

import java.util.ArrayList;

public class UnderstockBean {
    public IrToys irToys;
    public NewToys newToys;

    public class IrToys {
        public ArrayList<Toy> is = new ArrayList<Toy>();
        public ArrayList<Toy> oos = new ArrayList<Toy>();
    }

    public class NewToys {
        public ArrayList<Toy> is = new ArrayList<Toy>();
        public ArrayList<Toy> oos = new ArrayList<Toy>();
    }

}
