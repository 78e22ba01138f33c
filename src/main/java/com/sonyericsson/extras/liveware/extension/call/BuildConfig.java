package com.sonyericsson.extras.liveware.extension.call;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
