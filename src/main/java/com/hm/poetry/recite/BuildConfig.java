package com.hm.poetry.recite;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
