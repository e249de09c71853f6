/*
 * Holds the server address shared across the app and the newline text.
 */
package com.ellania.toy.consts;

public class Consts {

    /**
     * The server's address; set at start from ServerUtil.getServerAddress() and by the server switch.
     */
    public static String host;

    public interface Text {
        String newline = "\n";
    }
}
