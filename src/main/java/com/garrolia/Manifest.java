/*
 * Holds the names of the app's two own permissions as string constants for code to reference.
 */
package com.garrolia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.garrolia.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.garrolia.permission.MAPS_RECEIVE";
    }
}
