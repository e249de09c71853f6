/*
 * Wraps one static Gson shared by all callers; a Gson instance may be used from several threads at
 * once.
 */
package com.ellania.toy.helper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * One shared Gson for reading the server's JSON and writing JSON strings.
 */
public class GsonHelper {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * The Type overloads are for generic targets such as a list, whose element type a Class can't
     * carry; the JsonElement overloads read trees that are already parsed.
     */
    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(JsonElement json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(JsonElement json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }
}
