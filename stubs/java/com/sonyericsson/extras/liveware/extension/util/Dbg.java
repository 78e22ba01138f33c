/*
 * Replacement for the maker's extension utility library (not available): debug logging under a
 * settable tag, with the members this project calls.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.util.Log;

public final class Dbg {

    private static String sLogTag = "ExtensionUtils";

    private Dbg() {
    }

    public static void setLogTag(String tag) {
        sLogTag = tag;
    }

    public static void d(String s) {
        Log.d(sLogTag, s);
    }

    public static void v(String s) {
        Log.v(sLogTag, s);
    }

    public static void w(String s) {
        Log.w(sLogTag, s);
    }

    public static void w(String s, Throwable t) {
        Log.w(sLogTag, s, t);
    }

    public static void e(String s) {
        Log.e(sLogTag, s);
    }

    public static void e(String s, Throwable t) {
        Log.e(sLogTag, s, t);
    }
}
