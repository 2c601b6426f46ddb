/*
 * Loads the page named by the EXTRA_URL extra into a WebView and tells the caller whether it
 * loaded. A load error sets a flag, and a finished page sets RESULT_OK only when no error was
 * seen. A tapped mailto link goes to the native mail request, and any other link is opened by the
 * system.
 */
package com.sylarix.fel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The "more games" page: RESULT_OK once the page has loaded, cancelled when it failed.
 */
public class ActivityMoreSylarixGames extends Activity {

    /**
     * Once set, this flag is never cleared. Without setResult, the caller gets the Activity
     * default, RESULT_CANCELED.
     */
    private boolean failed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView web = new WebView(this);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                failed = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!failed) {
                    setResult(RESULT_OK);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mailto:")) {
                    NativeReceiver.sendMailNewsFromMPG();
                } else {
                    // Store pages and other apps open through the system.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        GameLog.d("no app for " + url);
                    }
                }
                // Returning true keeps the WebView from loading the tapped URL, since the URL was
                // handed off above.
                return true;
            }
        });
        setContentView(web);
        web.loadUrl(getIntent().getStringExtra("EXTRA_URL"));
    }
}
