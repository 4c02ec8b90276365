package com.valrerex.jm2gpsmonitor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
