/*
 * Logs to Android's log under a tag fixed at creation. A string is used as given, a class or
 * object gives its simple class name, and null gives "Toy". L is a shared instance that uses the
 * default tag.
 */
package com.ellania.toy.utils;

import android.util.Log;

/**
 * Logs under the tag of the object or name that created it.
 */
public class LogCat {

    public static LogCat L = new LogCat("Toy");

    private final String tag;

    private LogCat(String tag) {
        this.tag = tag;
    }

    public static LogCat createInstance(Object owner) {
        if (owner instanceof String) {
            return new LogCat((String) owner);
        }
        if (owner instanceof Class) {
            return new LogCat(((Class<?>) owner).getSimpleName());
        }
        // Anonymous classes have an empty simple name, which gives an empty tag.
        return new LogCat(owner == null ? "Toy" : owner.getClass().getSimpleName());
    }

    public void e(Object... msgs) {
        Log.e(tag, join(msgs));
    }

    public void i(Object... msgs) {
        Log.i(tag, join(msgs));
    }

    /**
     * Joins the parts with no separator: i("n=", 3) logs "n=3". A throwable adds its full stack
     * trace, and null adds "null".
     */
    private static String join(Object... msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            if (msg instanceof Throwable) {
                sb.append(Log.getStackTraceString((Throwable) msg));
            } else {
                sb.append(msg);
            }
        }
        return sb.toString();
    }
}
