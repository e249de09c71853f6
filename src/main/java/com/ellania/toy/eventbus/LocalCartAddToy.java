/*
 * Wraps one Toy, given at construction, in a public field as an event payload.
 */
package com.ellania.toy.eventbus;

import com.ellania.toy.model.Toy;

/**
 * Description : 本地购物车添加玩具
 */

public class LocalCartAddToy {
    public Toy toy;

    public LocalCartAddToy(Toy toy) {
        this.toy = toy;
    }

}
