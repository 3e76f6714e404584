package com.alvefen.Hafez;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
