/*
 * Holds only an empty public class with no fields or methods.
 */
package com.ellania.toy.utils;

public class LoadingAnimation {
}
