/*
 * Drives the native game's life cycle from surface callbacks. The callbacks only record flags and
 * the size, and onDrawFrame applies them in a fixed order: resize, then init, then resume, then
 * render. Frames are skipped until a nonzero size is known and whenever width is less than height.
 */
package com.sylarix.fel;

import com.sylarix.android.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {

    /**
     * Set on each surface creation and cleared by the first drawn frame, which calls native init.
     */
    private boolean mInitGame;
    private boolean mResizeGame;
    /**
     * Set by onPause and cleared by the next drawn frame, which sends native resume; the guard in
     * onPause stops a repeated pause.
     */
    private boolean mPaused;

    private int screenWidth;
    private int screenHeight;

    public GameRenderer() {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GameLog.d("onSurfaceCreated");
        this.mInitGame = true;

        // Zero size makes onDrawFrame return early until onSurfaceChanged reports real dimensions.
        this.screenWidth = 0;
        this.screenHeight = 0;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        GameLog.d("onSurfaceChanged");

        this.mResizeGame = true;

        this.screenWidth = w;
        this.screenHeight = h;
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        if (this.screenWidth == 0 || this.screenHeight == 0)
            return;

        // For example, 800x480 renders, while 480x800 returns; pending flags stay set until a
        // landscape or square size arrives.
        if ( this.screenWidth >= this.screenHeight ) {
            if (this.mResizeGame) {
                this.mResizeGame = false;
                NativeProxy.getInstance().resize(this.screenWidth, this.screenHeight);
            }

            if (this.mInitGame) {
                this.mInitGame = false;
                NativeProxy.getInstance().init();
            }

            if (this.mPaused) {
                this.mPaused = false;
                NativeProxy.getInstance().onResume();
            }

            NativeProxy.getInstance().render();
        }
    }

    @Override
    public void onPause() {
        if (!mPaused) {
            mPaused = true;
            NativeProxy.getInstance().onPause();
        }
    }
}
