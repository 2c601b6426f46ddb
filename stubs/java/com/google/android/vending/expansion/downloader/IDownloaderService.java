/*
 * Stand-in for the APK expansion downloader library, which no registry serves: only the members
 * that Downloader and DownloaderActivity call. Its service asks a licence server that always
 * refuses, so it downloads nothing.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    /**
     * Registers the client's messenger; the service answers with its current state.
     */
    void onClientUpdated(Messenger clientMessenger);
}
