/*
 * Robolectric tests of the game shell. The natives record their calls as GameInfo globals, which
 * Engine.calls and Engine.received read back. The tests cover start-up, renderer drawing and
 * pausing, pause, touch and the back key reaching the engine on the GL thread, GameInfo defaults,
 * and the mail texts from the settings.
 */
package com.sylarix.fel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sylarix.android.engine.GameInfo;
import com.sylarix.downloader.google.Downloader;
import com.sylarix.downloader.google.DownloaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void startRegistersReceiverPassesPathsAndAsksForExpansionFiles() {
        // Counts are compared with their value before the action rather than with zero, so earlier
        // calls in the process do not matter.
        int receivers = Engine.calls("nativeSetReceiver");
        GameActivity activity = Engine.start();
        assertEquals(receivers + 1, Engine.calls("nativeSetReceiver"));

        // Plays the GL host for the first landscape frame, which hands the paths to the engine.
        GameRenderer renderer = new GameRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        renderer.onDrawFrame(null);
        GameSettings settings = activity.getAppSettings();
        assertTrue(settings.getMainFilePath().endsWith("/Android/obb/com.sylarix.fel/main.1.com.sylarix.fel.obb"));
        assertEquals(settings.getMainFilePath() + " " + settings.getPatchFilePath() + " " + settings.getWorkingDirectory(),
                Engine.received("nativeInit"));

        Intent download = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DownloaderActivity.class.getName(), download.getComponent().getClassName());
        Downloader.ExpansionFile main = download.getParcelableExtra(DownloaderActivity.EXTRA_MAIN_EXPANSION_FILE);
        assertEquals(1, main.version);
        // The downloader is asked for main file version 1 at 1048576 bytes.
        assertEquals(1048576, main.size);
    }

    @Test
    public void rendererDrawsOnlyLandscapeAndPausesOnce() {
        GameRenderer renderer = new GameRenderer();
        int renders = Engine.calls("nativeRender");
        // Cleared, so that an earlier resize cannot make the empty check below pass.
        GameInfo.setGlobalString("nativeResize", "");
        renderer.onSurfaceCreated(null, null);
        // A width of 480 below a height of 800 is portrait, so no resize is sent and no frame
        // renders.
        renderer.onSurfaceChanged(null, 480, 800);
        renderer.onDrawFrame(null);
        assertEquals("", Engine.received("nativeResize"));
        assertEquals(renders, Engine.calls("nativeRender"));

        renderer.onSurfaceChanged(null, 800, 480);
        renderer.onDrawFrame(null);
        // The resize arrives as "width height".
        assertEquals("800 480", Engine.received("nativeResize"));
        assertEquals(renders + 1, Engine.calls("nativeRender"));

        int pauses = Engine.calls("nativeOnPause");
        int resumes = Engine.calls("nativeOnResume");
        renderer.onPause();
        // A second onPause with no frame in between adds no nativeOnPause. The next frame resumes
        // once, and later frames do not resume again.
        renderer.onPause();
        assertEquals(pauses + 1, Engine.calls("nativeOnPause"));
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        assertEquals(resumes + 1, Engine.calls("nativeOnResume"));
    }

    @Test
    public void activityPauseReachesEngineOnceOnGlThread() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        int pauses = Engine.calls("nativeOnPause");
        controller.pause();
        // The controller's pause already calls this through GameActivity.onPause. The second call
        // queues another renderer pause, yet the engine pauses only once.
        controller.get().getGLView().onPause();
        // Engine.idle waits until the GL thread has run everything queued before it.
        Engine.idle(controller.get());
        assertEquals(pauses + 1, Engine.calls("nativeOnPause"));
    }

    @Test
    public void touchesAndBackKeyReachEngine() throws Exception {
        GameActivity activity = Engine.start();
        // Each event has a single pointer with id 0, and its native receives "id x y".
        activity.getGLView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        activity.getGLView().dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 30, 40, 0));
        activity.getGLView().dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 50, 60, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Engine.idle(activity);
        assertEquals("0 10 20", Engine.received("nativeOnTouchBegin"));
        assertEquals("0 30 40", Engine.received("nativeOnTouchMove"));
        assertEquals("0 50 60", Engine.received("nativeOnTouchEnd"));
        assertEquals(String.valueOf(KeyEvent.KEYCODE_BACK), Engine.received("nativeOnKeyDown"));
    }

    @Test
    public void globalsReturnWhatWasSetOrTheDefault() {
        GameInfo.setGlobalString("name", "fel");
        GameInfo.setGlobalInt("level", 7);
        GameInfo.setGlobalBool("sound", true);
        assertEquals("fel", GameInfo.getGlobalString("name", "none"));
        assertEquals(7, GameInfo.getGlobalInt("level", 0));
        assertTrue(GameInfo.getGlobalBool("sound", false));
        // Names that were never set return the given default.
        assertEquals("none", GameInfo.getGlobalString("unset", "none"));
        assertEquals(3, GameInfo.getGlobalInt("unset", 3));
        assertTrue(GameInfo.getGlobalBool("unset", true));
    }

    @Test
    public void settingsTextsCarryGameNameAndLanguage() {
        GameSettings settings = Engine.start().getAppSettings();
        // The language code is checked as a fixed value. The news body embeds it after a newline,
        // and the GMFL body after an HTML break.
        assertEquals("25966", Helpers.getLangCode());
        assertEquals("en", NativeReceiver.getLocale());
        assertEquals("Please keep me informed about new games like Fel.\nLanguage: 25966",
                settings.getMailNewsBody().toString());
        assertEquals("I would like more games like Fel.<br>Language: 25966", settings.getMailGMFLBody());
        assertEquals("Try Fel", settings.getMailTFSubject());
    }
}
