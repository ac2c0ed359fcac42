package com.dalvolor.utils;

/**
 * android.util.Log behind one switch: nothing is written while isDebug is false.
 */
public class Log {

    public static boolean isDebug = true;

    private static final String TAG = "dalvolor";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }
}
