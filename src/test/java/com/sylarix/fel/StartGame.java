/*
 * Starts the game under Robolectric and prints what it shows and what reached the engine. It first
 * drives the renderer through one 800×480 surface and frame, then lists each layer of the game
 * frame and the arguments of four engine entry points. Finally it runs the expansion download
 * screen against a real instance of the download service and prints how that screen ends.
 */
package com.sylarix.fel;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylarix.downloader.google.Downloader;
import com.sylarix.downloader.google.DownloaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the game as a device would and prints what it shows and what reached the engine.
 * Run by the README's start command; the test suite skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        // Storage is reported as mounted so the start-up check can look for expansion files on
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GameActivity game = Engine.start();

        // The GL host's part: a landscape surface and one frame.
        GameRenderer renderer = new GameRenderer();
        // The GL objects are passed as null, as only the renderer's calls into the engine are
        // exercised here.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        renderer.onDrawFrame(null);
        Engine.idle(game);

        System.out.println("GameActivity started; the screen shows:");
        // The parent of game_view is the frame that holds every screen layer, including the hidden
        // ones.
        ViewGroup frame = (ViewGroup) game.findViewById(R.id.game_view).getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            View view = frame.getChildAt(i);
            // getResourceEntryName throws for a view without a resource id, so every child of the
            // frame must have one.
            System.out.println("  " + game.getResources().getResourceEntryName(view.getId()) + ": "
                    + view.getClass().getSimpleName() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        }
        System.out.println("The engine received:");
        for (String name : new String[] { "nativeSetReceiver", "nativeInit", "nativeResize", "nativeRender" }) {
            System.out.println("  " + name + ": " + Engine.received(name));
        }

        // This is the expansion check's intent, which the game started for a result during
        // start-up.
        Intent download = shadowOf(game).getNextStartedActivityForResult().intent;
        // startCommand runs the service's licence check before any client is bound to it.
        Downloader.Service service = Robolectric.buildService(Downloader.Service.class, download).create().startCommand(0, 1).get();
        // Registering this binder makes DownloaderActivity's bindService connect to the service
        // instance built above, not to a new one.
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(game, Downloader.Service.class), service.onBind(download));
        DownloaderActivity downloader = Robolectric.buildActivity(DownloaderActivity.class, download).setup().get();
        // Idling delivers the service connection and the state messages that answer it.
        shadowOf(Looper.getMainLooper()).idle();
        TextView status = downloader.findViewById(com.sylarix.downloader.R.id.downloader_status_text);
        // A finishing DownloaderActivity means the files were delivered. Otherwise the status text
        // shows the state it stopped in.
        System.out.println("DownloaderActivity " + (downloader.isFinishing() ? "finished: files delivered"
                : "shows: " + status.getText()));
    }
}
