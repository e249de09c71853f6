package com.ellania.toy.utils;

public class OnStartHandler {
}
