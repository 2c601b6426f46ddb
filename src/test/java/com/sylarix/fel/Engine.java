package com.sylarix.fel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sylarix.android.engine.GameInfo;

import org.robolectric.Robolectric;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helpers: what reached the engine stand-in, and waiting for the UI and GL threads.
 */
class Engine {

    static GameActivity start() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** What the named native last received, or "" when it has not run. */
    static String received(String name) {
        return GameInfo.getGlobalString(name, "");
    }

    /** How often the named native without arguments has run. */
    static int calls(String name) {
        return GameInfo.getGlobalInt(name, 0);
    }

    /** Runs what is posted to the UI thread, then what is queued on the GL thread. */
    static void idle(GameActivity activity) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        final CountDownLatch done = new CountDownLatch(1);
        activity.getGLView().queueEvent(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
