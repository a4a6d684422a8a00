package com.brirara.rest;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
