package com.zalvato.shooter;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
