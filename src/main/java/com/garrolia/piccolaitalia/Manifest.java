/*
 * Holds the package's custom permission names as string constants, one for C2D push messages and
 * one for receiving maps.
 */
package com.garrolia.piccolaitalia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.garrolia.piccolaitalia.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.garrolia.piccolaitalia.permission.MAPS_RECEIVE";
    }
}
