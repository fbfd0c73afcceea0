package com.rendazo.fullmarketing;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
