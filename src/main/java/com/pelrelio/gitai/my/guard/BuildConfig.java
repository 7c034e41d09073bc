package com.pelrelio.gitai.my.guard;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
