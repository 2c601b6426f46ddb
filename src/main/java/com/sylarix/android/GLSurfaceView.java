package com.sylarix.android;

import android.content.Context;
import android.opengl.EGL14;
import android.util.AttributeSet;

/**
 * The game's GL view: its renderer also hears, on the GL thread, when the view pauses.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

    public interface Renderer extends android.opengl.GLSurfaceView.Renderer {
        void onPause();
    }

    private Renderer renderer;

    public GLSurfaceView(Context context) {
        super(context);
    }

    public GLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
        super.setRenderer(renderer);
    }

    @Override
    public void onPause() {
        // Queued before the GL thread pauses, so it runs ahead of the pause.
        queueEvent(new Runnable() {
            public void run() {
                renderer.onPause();
            }
        });
        super.onPause();
    }

    /**
     * Presents what the engine has drawn so far; called on the GL thread while a frame is drawn.
     */
    public void renderFrame() {
        EGL14.eglSwapBuffers(EGL14.eglGetCurrentDisplay(), EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW));
    }
}
