/*
 * Debug logging entry point that takes a tag and a message; calls produce no output.
 */
package com.garrolia.helpers;

public class Logger {

    public static void debug(String tag, String message) {
    }

}
