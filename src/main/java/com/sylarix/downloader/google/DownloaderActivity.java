/*
 * Shows and controls an expansion-file download. onCreate reads the expected main and patch files
 * from the Intent extras. When they are not on storage, it asks the library to start
 * Downloader.Service, then either builds the UI and a client stub if a download is needed or
 * finishes at once. The stub connects in onStart and onResume and disconnects in onStop. Once the
 * service connects, state changes and progress arrive through onDownloadStateChanged and
 * onDownloadProgress, which update the bar, texts and pause button.
 */
package com.sylarix.downloader.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.sylarix.downloader.R;

public class DownloaderActivity extends Activity implements IDownloaderClient
{
    public static final String EXTRA_MAIN_EXPANSION_FILE  = "ExtraMainExpansionFile";
    public static final String EXTRA_PATCH_EXPANSION_FILE = "ExtraPatchExpansionFile";
    
    private static final String tag = DownloaderActivity.class.getSimpleName();
    
    /**
     * Receives the service callbacks; it is null when no download was needed, which is why each
     * lifecycle method checks it.
     */
    private IStub downloaderClientStub;
    /**
     * Stays null until onServiceConnected, so button clicks before then do nothing.
     */
    private IDownloaderService downloaderService;
    
    private TextView   statusText;
    private TextView   progressText;
    private ProgressBar    progressBar;
    private Button         pauseButton;

    /**
     * Mirrors the last state the service reported, not the button press itself; the button label
     * and its request follow this flag.
     */
    private boolean paused = false;
    
    private void initializeUI()
    {
        setContentView(R.layout.downloader_activity);
        progressBar  = findViewById(R.id.downloader_progress_bar);
        // The bar stays indeterminate until the first state change picks a mode.
        progressBar.setIndeterminate(true);
        progressText = findViewById(R.id.downloader_progress_text);
        statusText   = findViewById(R.id.downloader_status_text);
        pauseButton  = findViewById(R.id.downloader_pause_button);
        pauseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(downloaderService != null)
                {
                    // A click only sends a request; paused and the button label change when the
                    // service reports the resulting state.
                    if(paused)
                    {
                        downloaderService.requestContinueDownload();
                    }
                    else
                    {
                        downloaderService.requestPauseDownload();
                    }
                }
            }
        });
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(tag, "onCreate");
        // Sensor landscape is requested only on API levels above FROYO.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        Downloader.ExpansionFile mainFile    = null;
        Downloader.ExpansionFile patchFile   = null;
        final Bundle             data        = getIntent().getExtras();

        if(data != null)
        {
            mainFile  = data.getParcelable(EXTRA_MAIN_EXPANSION_FILE);
            patchFile = data.getParcelable(EXTRA_PATCH_EXPANSION_FILE);
        }
        
        // With no extras the delivery check is skipped and the service is asked directly; with
        // extras but a null main file the check returns false, so the same path is taken.
        if(data == null || !Downloader.expansionFilesDelivered(this, mainFile, patchFile))
        {
            try
            {
                // When the library fires this pending intent, it reopens this activity and clears
                // anything stacked above it in the task.
                Intent fileIntent = new Intent(this, getClass());
                fileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, fileIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                int status = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, Downloader.Service.class);
                // Any other status means a download is needed or running, so the activity stays
                // open; on NO_DOWNLOAD_REQUIRED or a lookup failure, control falls through to
                // finish.
                if (status != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
                {
                    downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, Downloader.Service.class);
                    initializeUI();
                    return;
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }

        Log.d(tag, "delivered");
        finish();
    }
    
    @Override
    protected void onStart()
    {
        Log.d(tag, "onStart");
        if (downloaderClientStub != null)
        {
            downloaderClientStub.connect(this);
        }
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        Log.d(tag, "onResume");
        if (downloaderClientStub != null)
        {
            downloaderClientStub.connect(this);
        }
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        Log.d(tag, "onStop");
        if (downloaderClientStub != null)
        {
            downloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    @Override
    public void onServiceConnected(Messenger m)
    {
        downloaderService = DownloaderServiceMarshaller.CreateProxy(m);
        // The proxy must exist before these calls. This allows downloads over mobile data, then
        // gives the service the stub's messenger so it can send state and progress back here.
        downloaderService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
        downloaderService.onClientUpdated(downloaderClientStub.getMessenger());
    }

    // Bytes to megabytes, rounded to two decimals
    private static double bytesToMegabytes(double i)
    {
        // Dividing by 10485.76 (1048576 / 100) gives hundredths of a megabyte, which are rounded
        // and then divided by 100; 1572864 bytes gives 150, then 1.5.
        return Math.round(i/10485.76)/100.0;
    }

    @Override
    public void onDownloadStateChanged(int newState)
    {
        boolean indeterminate;
        switch(newState)
        {
        case IDownloaderClient.STATE_IDLE:
        case IDownloaderClient.STATE_CONNECTING:
        case IDownloaderClient.STATE_FETCHING_URL:
        		paused        = false;
        		indeterminate = true;
            break;

        case IDownloaderClient.STATE_DOWNLOADING:
        		paused        = false;
        		indeterminate = false;
            break;

        // Completion swaps the pause listener for one that returns RESULT_OK and closes, and it
        // returns early so the status text and bar mode stay as they were.
        case IDownloaderClient.STATE_COMPLETED:
        		paused = false;
        		progressBar.setProgress(100);
        		progressText.setText(R.string.downloader_complete);
        		pauseButton.setText(R.string.downloader_finish);
        		pauseButton.setOnClickListener(new View.OnClickListener()
        		{
        				@Override
        				public void onClick(View view)
        				{
        					setResult(RESULT_OK, new Intent());
        					finish();
        				}
        		});
            return;

        // These states keep the bar determinate, so the progress reached so far stays visible
        // while paused or failed.
        case IDownloaderClient.STATE_PAUSED_ROAMING:
        case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
        case IDownloaderClient.STATE_FAILED:
        case IDownloaderClient.STATE_FAILED_CANCELED:
        case IDownloaderClient.STATE_FAILED_FETCHING_URL:
        case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
        case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
        case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
        case IDownloaderClient.STATE_FAILED_UNLICENSED:
        		paused        = true;
        		indeterminate = false;
        		break;
        
        case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
        case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
        case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
        case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
        case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
        // Any state not listed, like the waiting-for-network states above, shows as paused with an
        // indeterminate bar.
        default:
        		paused        = true;
        		indeterminate = true;
            break;
        }
        
        progressBar.setIndeterminate(indeterminate);
        progressBar.invalidate();
        
        pauseButton.setText(paused ? R.string.downloader_resume : R.string.downloader_pause);
        statusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress)
    {
        // Multiplying by 100L keeps the product in long before the cast; 26214400 bytes done of
        // 104857600 gives 2621440000 / 104857600 = 25.
        progressBar.setProgress((int) (progress.mOverallProgress * 100L / progress.mOverallTotal));
        // Prints the two-decimal megabyte values with one decimal, for example 1.5MB / 100.0MB.
        String txt = String.format("%.1fMB / %.1fMB", bytesToMegabytes(progress.mOverallProgress), bytesToMegabytes(progress.mOverallTotal));
        progressText.setText(txt);
    }
}
