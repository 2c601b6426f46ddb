package com.sylarix.fel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Decides when to ask for a rating; its state lives in SharedPreferences, so a restart keeps it.
 */
public class GameRatingTimer {

    public enum RATEEVENT { RATE, LATER, NEVER }

    /** Three days from the first start or from the last "later". */
    public static final long DELAY = 3L * 24 * 60 * 60 * 1000;

    private static final String START = "start";
    private static final String DONE = "done";

    private final SharedPreferences prefs;

    public GameRatingTimer(Context context) {
        prefs = context.getSharedPreferences("rating", Context.MODE_PRIVATE);
        if (!prefs.contains(START)) {
            prefs.edit().putLong(START, System.currentTimeMillis()).commit();
        }
    }

    public boolean done() {
        return prefs.getBoolean(DONE, false);
    }

    public boolean ready() {
        return !done() && System.currentTimeMillis() - prefs.getLong(START, 0) >= DELAY;
    }

    public void handle(RATEEVENT event) {
        GameLog.d("rating: " + event);
        if (event == RATEEVENT.LATER) {
            prefs.edit().putLong(START, System.currentTimeMillis()).commit();
        } else {
            prefs.edit().putBoolean(DONE, true).commit();
        }
    }
}
