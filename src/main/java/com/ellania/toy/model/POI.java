/*
 * Declares no fields or methods, so its instances carry no state.
 */
package com.ellania.toy.model;

public class POI {
}
