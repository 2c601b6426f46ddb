/*
 * Stand-in for the APK expansion downloader library, which no registry serves: only the members
 * that Downloader and DownloaderActivity call. Its service asks a licence server that always
 * refuses, so it downloads nothing.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;

    public DownloadProgressInfo(long overallTotal, long overallProgress) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
    }
}
