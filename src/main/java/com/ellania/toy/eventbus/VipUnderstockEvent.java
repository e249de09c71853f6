/*
 * Holds the same four Toy lists as UnderstockEvent, an ir pair and a new pair, each split into is
 * and oos lists, but as a distinct class, so the two can be told apart by type. Setters return
 * this for chaining and store the caller's list reference, not a copy; unset lists stay null and
 * must be checked before use.
 */
package com.ellania.toy.eventbus;

import com.ellania.toy.model.Toy;

import java.util.ArrayList;

/**
 * Description : Vip租赁..库存不足的事件..
 */

public class VipUnderstockEvent {
    private ArrayList<Toy> irToysis;
    private ArrayList<Toy> irToysoos;
    private ArrayList<Toy> newToysis;
    private ArrayList<Toy> newToysoos;

    public ArrayList<Toy> getIrToysis() {
        return irToysis;
    }

    public VipUnderstockEvent setIrToysis(ArrayList<Toy> irToysis) {
        this.irToysis = irToysis;
        return this;
    }

    public ArrayList<Toy> getIrToysoos() {
        return irToysoos;
    }

    public VipUnderstockEvent setIrToysoos(ArrayList<Toy> irToysoos) {
        this.irToysoos = irToysoos;
        return this;
    }

    public ArrayList<Toy> getNewToysis() {
        return newToysis;
    }

    public VipUnderstockEvent setNewToysis(ArrayList<Toy> newToysis) {
        this.newToysis = newToysis;
        return this;
    }

    public ArrayList<Toy> getNewToysoos() {
        return newToysoos;
    }

    public VipUnderstockEvent setNewToysoos(ArrayList<Toy> newToysoos) {
        this.newToysoos = newToysoos;
        return this;
    }
}
