/*
 * Wraps a Pair of two strings and turns a primitive second argument into text with String.valueOf.
 * Every constructor sets pair, so getLeft and getRight can read it once construction is done.
 */
package com.ellania.toy.model;

public class StrPair {

    public StrPair(String one, String two) {
        pair = new Pair<>(one, two);
    }

    public StrPair(String one, int two) {
        pair = new Pair<>(one, String.valueOf(two));
    }

    public StrPair(String one, long two) {
        pair = new Pair<>(one, String.valueOf(two));
    }

    /**
     * Example: 1.5 becomes "1.5" and 2.0 becomes "2.0".
     */
    public StrPair(String one, double two) {
        pair = new Pair<>(one, String.valueOf(two));
    }

    public StrPair(String one, char two) {
        pair = new Pair<>(one, String.valueOf(two));
    }

    /**
     * There is no byte or short form of String.valueOf, so these widen to int: (byte) 7 becomes
     * "7".
     */
    public StrPair(String one, byte two) {
        pair = new Pair<>(one, String.valueOf(two));
    }

    public StrPair(String one, float two) {
        pair = new Pair<>(one, String.valueOf(two));
    }

    public StrPair(String one, short two) {
        pair = new Pair<>(one, String.valueOf(two));
    }

    /**
     * Package-private and not final, so code in the same package can replace it after
     * construction.
     */
    Pair<String, String> pair;

    public String getLeft() {
        return pair.getLeft();
    }

    public String getRight() {
        return pair.getRight();
    }

}
