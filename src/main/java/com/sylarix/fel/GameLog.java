package com.sylarix.fel;

import android.util.Log;

public class GameLog {

    private static final String TAG = "fel";

    private static int level = Log.DEBUG;

    /**
     * Messages below this android.util.Log level are dropped; GameActivity sets it from the
     * settings.
     */
    public static void setLevel(int level) {
        GameLog.level = level;
    }

    public static void d(String msg) {
        if (level <= Log.DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
