/*
 * Pairs a long timestamp with a string form; nothing here keeps the two in step.
 */
package com.ellania.toy.model;

public class TimeInfo {
    public long timestamp ;
    public String string ;
}
