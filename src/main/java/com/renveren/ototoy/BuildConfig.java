package com.renveren.ototoy;

/**
 * Build constants (no build tool generates this class here).
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
}
