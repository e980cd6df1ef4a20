package com.rennemex;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
