package com.prinovia.mapsdata;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
