/*
 * Builds a readable device name from the android.os.Build maker and model, treating missing fields
 * as empty text.
 */
package com.garrolia.helpers;

import android.os.Build;

public class UserAgentHelper {

    /**
     * The device's maker and model, for example "Samsung SM-G900". The maker is not repeated when
     * the model name already starts with it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // The check ignores case. For example, maker "samsung" with model "Samsung SM-G900" gives
        // just "Samsung SM-G900". An empty maker matches every model.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        // trim drops the trailing space that would be left when the model is empty.
        return (capitalize(manufacturer) + " " + model).trim();
    }

    private static String capitalize(String s) {
        if (s.length() == 0) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
