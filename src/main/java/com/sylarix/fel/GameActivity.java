/*
 * Hosts the native engine in a GL view and serves as its Android side. onCreate builds the
 * settings, views and billing, and registers the activity and a NativeReceiver with the
 * NativeProxy singleton. It then passes the main, patch and working paths and, on a fresh start,
 * launches the downloader for the main expansion file. Touches, the back key, purchases and page
 * results reach the engine as Runnables queued on the GL view, so NativeProxy runs them on the GL
 * thread.
 */
package com.sylarix.fel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.vending.billing.InAppBilling;
import com.chartboost.sdk.Chartboost;
import com.sylarix.android.GLSurfaceView;
import com.sylarix.downloader.google.Downloader;
import com.sylarix.downloader.google.DownloaderActivity;

/**
 * The launcher: hosts the engine's GL view and serves NativeReceiver's requests.
 */
public class GameActivity extends Activity {

    static {
        // Runs once, when the class is initialized, which is before any instance can call
        // NativeProxy's natives. A missing library throws UnsatisfiedLinkError here.
        System.loadLibrary("fel");
    }

    private static final int REQUEST_DOWNLOADER = 1;
    /**
     * onActivityResult reacts only to this request code, and only when the result is RESULT_OK.
     */
    static final int REQUEST_MPG = 666;

    private AppSettings settings;
    private GLSurfaceView glView;
    private GameEditText textField;
    private GameRatingTimer timer;
    private View buyingProgress;
    /**
     * volatile, so threads other than the UI thread see the null that showShellView writes.
     */
    private volatile View splash;
    private SharedPreferences prefs;
    private InAppBilling billing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = new AppSettings(this);
        // Set first, so that GameLog calls made during the rest of start-up already use this
        // level.
        GameLog.setLevel(settings.getLogLevel());
        if (settings.keepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setContentView(R.layout.game);
        glView = findViewById(R.id.game_view);
        // This overload also keeps the renderer, so that the view's onPause can queue the
        // renderer's own onPause.
        glView.setRenderer(new GameRenderer());
        glView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                onGameTouch(event);
                return true;
            }
        });
        textField = findViewById(R.id.game_text);
        splash = findViewById(R.id.splash);
        buyingProgress = findViewById(R.id.buying_progress);

        timer = new GameRatingTimer(this);
        prefs = getSharedPreferences("purchase", MODE_PRIVATE);
        // A failed purchase only hides the progress view. A restore unlocks the engine's
        // already-paid button whether or not a purchase was found.
        billing = new InAppBilling(new InAppBilling.Listener() {
            public void onPurchaseResponse(boolean purchased) {
                if (purchased) {
                    onPurchased();
                } else {
                    switchAwaitingBuyingProgress(false);
                }
            }

            public void onRestoreResponse(boolean purchased) {
                if (purchased) {
                    onPurchased();
                }
                glView.queueEvent(new Runnable() {
                    public void run() {
                        NativeProxy.getInstance().unlockAlreadyPaidButton();
                    }
                });
            }
        });

        NativeProxy.getInstance().setGameActivity(this);
        NativeProxy.getInstance().setReceiver(new NativeReceiver(this));
        // The paths are passed before the downloader starts, so the main file may not exist yet.
        // The test sees them reach nativeInit on the first landscape frame.
        NativeProxy.getInstance().setPaths(settings.getMainFilePath(), settings.getPatchFilePath(), settings.getWorkingDirectory());

        // Saved state means the activity was recreated, so the downloader is not launched a second
        // time.
        if (savedInstanceState == null) {
            Intent intent = new Intent(this, DownloaderActivity.class);
            intent.putExtra(DownloaderActivity.EXTRA_MAIN_EXPANSION_FILE,
                    new Downloader.ExpansionFile(settings.getMainFileVersion(), settings.getMainFileSize()));
            startActivityForResult(intent, REQUEST_DOWNLOADER);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GLSurfaceView has to be paused and resumed together with its activity.
        glView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MPG && resultCode == RESULT_OK) {
            glView.queueEvent(new Runnable() {
                public void run() {
                    NativeProxy.getInstance().onSuccessfullMpgPageOpened();
                }
            });
        }
    }

    /**
     * Copies every pointer out of the MotionEvent on the UI thread, then queues a single Runnable
     * on the GL thread. Down and up send only the pointer at the action index, while move and
     * cancel send all pointers. For example, a second finger touching down gives POINTER_DOWN with
     * index 1, which sends ids[1], xs[1] and ys[1]. Other actions send nothing.
     */
    private void onGameTouch(MotionEvent event) {
        final int count = event.getPointerCount();
        final int[] ids = new int[count];
        final float[] xs = new float[count];
        final float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            ids[i] = event.getPointerId(i);
            xs[i] = event.getX(i);
            ys[i] = event.getY(i);
        }
        final int index = event.getActionIndex();
        final int action = event.getActionMasked();

        glView.queueEvent(new Runnable() {
            public void run() {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        NativeProxy.getInstance().onTouchBegin(ids[index], xs[index], ys[index]);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        NativeProxy.getInstance().onTouchEnd(ids[index], xs[index], ys[index]);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        NativeProxy.getInstance().onTouchMove(ids, xs, ys);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        NativeProxy.getInstance().onTouchCancel(ids, xs, ys);
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Only the back key is taken over and consumed. Every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            glView.queueEvent(new Runnable() {
                public void run() {
                    NativeProxy.getInstance().onKeyDown(keyCode);
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public GameSettings getAppSettings() {
        return settings;
    }

    public GLSurfaceView getGLView() {
        return glView;
    }

    public GameRatingTimer getTimer() {
        return timer;
    }

    public GameEditText getTextField() {
        return textField;
    }

    public void Terminate() {
        finish();
    }

    /**
     * Removes the start-up splash, so the game's shell shows.
     */
    public void showShellView() {
        // After the first call splash is null, so later calls do nothing.
        if (splash != null) {
            ((ViewGroup) splash.getParent()).removeView(splash);
            splash = null;
        }
    }

    public boolean shellViewReady() {
        return splash == null;
    }

    public void switchAwaitingBuyingProgress(boolean on) {
        buyingProgress.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    public void showAwaitingBuyingProgress(boolean show) {
        switchAwaitingBuyingProgress(show);
    }

    public void requestPurchase() {
        billing.requestPurchase(getString(R.string.full_version_product));
    }

    public void restoreTransactions() {
        billing.restoreTransactions();
    }

    /**
     * Returns false until onPurchased has stored the flag after a purchase or a restore.
     */
    public boolean isAppPurchased() {
        return prefs.getBoolean("purchased", false);
    }

    private void onPurchased() {
        // commit writes synchronously, so the flag is on disk before the engine is told.
        prefs.edit().putBoolean("purchased", true).commit();
        glView.queueEvent(new Runnable() {
            public void run() {
                NativeProxy.getInstance().onPurchase();
                NativeProxy.getInstance().lockBuyButton();
            }
        });
    }

    public void showChartboost(String id) {
        Chartboost.showInterstitial(id);
    }
}
