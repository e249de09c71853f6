/*
 * Carries four Toy lists as one event payload, in an ir pair and a new pair, each with an is list
 * and an oos list. Every setter returns this, so all four can be set in one chain; any list never
 * set stays null, so readers must check before iterating. The setters store the caller's list
 * reference itself, so later changes to that list show through the event.
 */
package com.ellania.toy.eventbus;

import com.ellania.toy.model.Toy;

import java.util.ArrayList;

/**
 * Description : 库存不足
 */

public class UnderstockEvent {
    private ArrayList<Toy> irToysis;
    private ArrayList<Toy> irToysoos;
    private ArrayList<Toy> newToysis;
    private ArrayList<Toy> newToysoos;

    public ArrayList<Toy> getIrToysis() {
        return irToysis;
    }

    public UnderstockEvent setIrToysis(ArrayList<Toy> irToysis) {
        this.irToysis = irToysis;
        return this;
    }

    public ArrayList<Toy> getIrToysoos() {
        return irToysoos;
    }

    public UnderstockEvent setIrToysoos(ArrayList<Toy> irToysoos) {
        this.irToysoos = irToysoos;
        return this;
    }

    public ArrayList<Toy> getNewToysis() {
        return newToysis;
    }

    public UnderstockEvent setNewToysis(ArrayList<Toy> newToysis) {
        this.newToysis = newToysis;
        return this;
    }

    public ArrayList<Toy> getNewToysoos() {
        return newToysoos;
    }

    public UnderstockEvent setNewToysoos(ArrayList<Toy> newToysoos) {
        this.newToysoos = newToysoos;
        return this;
    }
}
