/*
 * Callback through which an address list reports row taps to its screen.
 */
package com.ellania.toy.listener;

/**
 * A tap on an address row: its position, and 1 to choose the address or 0 to edit it.
 */
public interface OnAddressItemClickListener {
    void onItemClick(int position, int shouldFinish);
}
