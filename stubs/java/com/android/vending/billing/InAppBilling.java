/*
 * Stand-in for the app store's in-app billing. A purchase answers "not purchased" and a restore
 * "nothing purchased"; only a test's own call to setPurchasedForTest makes it answer paid.
 * Answers come on the main thread, after the request, as the store's would.
 */
package com.android.vending.billing;

import android.os.Handler;
import android.os.Looper;

public class InAppBilling {

    public interface Listener {
        void onPurchaseResponse(boolean purchased);

        void onRestoreResponse(boolean purchased);
    }

    private static boolean purchased;

    public static void setPurchasedForTest(boolean paid) {
        purchased = paid;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;

    public InAppBilling(Listener listener) {
        this.listener = listener;
    }

    public void requestPurchase(String productId) {
        final boolean answer = purchased;
        handler.post(new Runnable() {
            public void run() {
                listener.onPurchaseResponse(answer);
            }
        });
    }

    public void restoreTransactions() {
        final boolean answer = purchased;
        handler.post(new Runnable() {
            public void run() {
                listener.onRestoreResponse(answer);
            }
        });
    }
}
