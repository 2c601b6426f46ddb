/*
 * Stand-in for the Chartboost ads SDK: showing an interstitial logs its location and shows
 * nothing.
 */
package com.chartboost.sdk;

import android.util.Log;

public class Chartboost {

    public static void showInterstitial(String location) {
        Log.i("Chartboost", "showInterstitial " + location);
    }
}
