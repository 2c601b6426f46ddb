/*
 * doInBackground fetches the first URL given to execute on a worker thread and returns the body
 * decoded as UTF-8. It returns null for any status other than 200 and for any exception.
 * onPostExecute calls the listener only for a non-null result, so the listener never hears about a
 * failure.
 */
package com.sylarix.fel;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the text at a URL and hands it to the listener on the UI thread; a failed download
 * hands nothing.
 */
public class DownloadTextFileTask extends AsyncTask<String, Void, String> {

    public interface DownloadProgressListener {
        void onDownloadComplete(String text);
    }

    private final DownloadProgressListener listener;

    public DownloadTextFileTask(DownloadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // Only urls[0] is fetched.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    GameLog.d("download failed: " + connection.getResponseCode() + " " + urls[0]);
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies the stream in 4096-byte chunks until read returns -1. Decoding happens
                // once at the end, so a multibyte character split across two chunks stays whole.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    text.write(buffer, 0, n);
                }
                return text.toString("UTF-8");
            } finally {
                // Runs on every path, including the early return for a status other than 200.
                connection.disconnect();
            }
        } catch (Exception e) {
            GameLog.d("download failed: " + e + " " + urls[0]);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String text) {
        if (text != null) {
            listener.onDownloadComplete(text);
        }
    }
}
