/*
 * Minimal index-only click callback for lists that pass no item object.
 */
package com.ellania.toy.listener;

/**
 * A tap on an item, by its index.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
