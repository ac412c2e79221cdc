package com.fenlalix;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
