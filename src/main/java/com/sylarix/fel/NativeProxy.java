/*
 * Process-wide bridge between Java and the native game. Most public methods forward their
 * arguments unchanged to a matching static native method. It also stores the activity for purchase
 * UI and three file paths that init passes to native code. GameRenderer drives resize, init,
 * resume, pause and render. NativeReceiver queues the exit and download results. setPaths has to
 * run before init, or native init receives nulls.
 */
package com.sylarix.fel;

public class NativeProxy {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final NativeProxy instance = new NativeProxy();

    private NativeProxy() {

    }

    public static NativeProxy getInstance() {
        return instance;
    }

    /**
     * Read only by onPurchase; it must be set before a purchase callback arrives.
     */
    private GameActivity activity;

    public void setGameActivity(GameActivity activity) {
        this.activity = activity;
    }

    public void onPause() {
        nativeOnPause();
    }

    public void onResume() {
        nativeOnResume();
    }

    public void onTouchBegin(int id, float x, float y) {
        nativeOnTouchBegin(id, x, y);
    }

    public void onTouchEnd(int id, float x, float y) {
        nativeOnTouchEnd(id, x, y);
    }

    /**
     * Parallel arrays: index i of id, x and y describe one pointer.
     */
    public void onTouchMove(int[] id, float[] x, float[] y) {
        nativeOnTouchMove(id, x, y);
    }

    public void onTouchCancel(int[] id, float[] x, float[] y) {
        nativeOnTouchCancel(id, x, y);
    }

    public void onKeyDown(int kc) {
        nativeOnKeyDown(kc);
    }

    public void onInsertText(String text) {
        nativeOnInsertText(text);
    }

    public void onMarketingXMLDownloadComplete(String xmlData) {
        nativeOnMarketingXMLDownloadComplete(xmlData);
    }

    public void onMpgUrlDownloadComplete(String xmlData) {
        nativeOnMpgUrlDownloadComplete(xmlData);
    }

    public void onSuccessfullMpgPageOpened() {
        nativeOnSuccessfullMpgPageOpened();
    }

    /*
     * Обработчики нажатий кнопки
     */

    public void onDoExitConfirm() {
        nativeOnDoExitConfirm();
    }

    public void onDismissExitConfirm() {
        nativeOnDismissExitConfirm();
    }



    /*
     * Всополнительные функции
     */

    String appDocPath, appMainFile, appPatchFile;

    public void setPaths(String MainPath, String PatchPath, String DocPath) {
        appMainFile = MainPath;
        appPatchFile = PatchPath;
        appDocPath = DocPath;
    }

    /**
     * Hands the receiver to native code so it can call back into Java.
     */
    public void setReceiver(NativeReceiver obj) {
        nativeSetReceiver(obj);
    }

    public void render() {
        nativeRender();
    }

    public void init() {
        nativeInit(appMainFile, appPatchFile, appDocPath);
    }

    public void resize(int w, int h) {
        nativeResize(w, h);
    }



    /**
     * Обработчик событий покупки приложения, coming from java side
     */

    public void onPurchase() {
        // runOnUiThread runs the task at once on the UI thread and posts it otherwise, so
        // nativeOnPurchase on the next line may run before the progress indicator is hidden.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.switchAwaitingBuyingProgress(false);
                }
            }
        });
        nativeOnPurchase();
    }


    public void lockBuyButton() {
        nativeLockBuyButton();
    }

    public void unlockAlreadyPaidButton() {
        nativeUnlockAlreadyPaidButton();
    }

    /*
     * Обертки под Native методы.
     */

    private static native void nativeInit(String MainPath, String PatchPath, String DocPath);
    /**
     * All natives are static, so no instance state reaches native code except through arguments.
     */
    private static native void nativeOnPause();
    private static native void nativeOnResume();
    private static native void nativeOnTouchBegin(int id, float x, float y);
    private static native void nativeOnTouchEnd(int id, float x, float y);
    private static native void nativeOnTouchMove(int[] id, float[] x, float[] y);
    private static native void nativeOnTouchCancel(int[] id, float[] x, float[] y);
    private static native void nativeOnKeyDown(int kc);
    private static native void nativeOnInsertText(String text);
    private static native void nativeResize(int w, int h);
    private static native void nativeRender();
    private static native void nativeSetReceiver(NativeReceiver receiver);
    private static native void nativeOnDoExitConfirm();
    private static native void nativeOnDismissExitConfirm();
    private static native void nativeOnMarketingXMLDownloadComplete(String xmlData);
    private static native void nativeOnMpgUrlDownloadComplete(String xmlData);
    private static native void nativeOnPurchase();
    private static native void nativeOnSuccessfullMpgPageOpened();
    private static native void nativeLockBuyButton();
    private static native void nativeUnlockAlreadyPaidButton();
}
