/*
 * Robolectric tests for the expansion-file downloader. They cover whether DownloaderActivity
 * finishes at once or starts Downloader.Service, depending on what file is on storage. They also
 * cover the unlicensed, progress and completed screens, the order and filtering of
 * getExpansionFiles, ExpansionFile parceling, and the alarm receiver. Before each test, external
 * storage is mounted, the package's obb directory exists, and bindService is wired to a created
 * service.
 */
package com.sylarix.downloader.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    private Application app;
    private String obb;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // Expansion files live under Android/obb/ plus the package name on external storage, and
        // file() creates them here.
        obb = Environment.getExternalStorageDirectory() + "/Android/obb/com.sylarix.fel/";
        new File(obb).mkdirs();
        // Binds the screen to the real service, as Android would.
        Downloader.Service service = Robolectric.buildService(Downloader.Service.class).create().startCommand(0, 1).get();
        // Without a registered binder, the activity's bindService would not reach the service
        // under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, Downloader.Service.class), service.onBind(new Intent()));
    }

    /**
     * Creates a file of exactly the given size, since only its length is checked, and returns its
     * full path.
     */
    private String file(String name, long size) throws Exception {
        RandomAccessFile file = new RandomAccessFile(obb + name, "rw");
        file.setLength(size);
        file.close();
        return obb + name;
    }

    private DownloaderActivity open(Intent intent) {
        return Robolectric.buildActivity(DownloaderActivity.class, intent).setup().get();
    }

    private Intent expecting(long size) {
        return new Intent(app, DownloaderActivity.class)
                .putExtra(DownloaderActivity.EXTRA_MAIN_EXPANSION_FILE, new Downloader.ExpansionFile(1, size));
    }

    private ComponentName nextStartedService() {
        return shadowOf(app).getNextStartedService().getComponent();
    }

    @Test
    public void deliveredFileFinishesAtOnceElseServiceStarts() throws Exception {
        ComponentName service = new ComponentName(app, Downloader.Service.class);
        // With no main file present, the activity stays open and starts the download service.
        assertFalse(open(expecting(100)).isFinishing());
        assertEquals(service, nextStartedService());

        file("main.1.com.sylarix.fel.obb", 100);
        // A 100-byte file checked against an expected 99 bytes starts the service again. So does
        // an intent with no expansion extra.
        assertFalse(open(expecting(99)).isFinishing());
        assertEquals(service, nextStartedService());
        assertFalse(open(new Intent(app, DownloaderActivity.class)).isFinishing());
        assertEquals(service, nextStartedService());

        // Only an exact size match lets the activity finish at once.
        assertTrue(open(expecting(100)).isFinishing());
    }

    @Test
    public void unlicensedServiceShowsResumeAndIsAskedAgain() {
        DownloaderActivity activity = open(expecting(100));
        // Lets the bound service answer. Its unlicensed failure shows as status text, with the
        // button offering Resume.
        shadowOf(Looper.getMainLooper()).idle();
        TextView status = activity.findViewById(com.sylarix.downloader.R.id.downloader_status_text);
        Button button = activity.findViewById(com.sylarix.downloader.R.id.downloader_pause_button);
        String unlicensed = activity.getString(com.sylarix.downloader.R.string.state_failed_unlicensed);
        assertEquals(unlicensed, status.getText().toString());
        assertEquals("Resume", button.getText().toString());

        // Clearing the text first shows that the click asked the service again, because the same
        // status comes back.
        status.setText("");
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(unlicensed, status.getText().toString());
    }

    @Test
    public void progressAndCompletionShowOnScreen() {
        DownloaderActivity activity = open(expecting(100));
        // 250 of 1000 bytes shows on the bar as 25, a percentage.
        activity.onDownloadProgress(new DownloadProgressInfo(1000, 250));
        ProgressBar bar = activity.findViewById(com.sylarix.downloader.R.id.downloader_progress_bar);
        assertEquals(25, bar.getProgress());

        activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        Button button = activity.findViewById(com.sylarix.downloader.R.id.downloader_pause_button);
        assertEquals("Finish", button.getText().toString());
        button.performClick();
        // Finish sets RESULT_OK and closes the screen, which is the result GameActivity receives.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void expansionFilesListMainThenPatchSkippingVersionZeroAndMissing() throws Exception {
        String main = file("main.1.com.sylarix.fel.obb", 1);
        String patch = file("patch.2.com.sylarix.fel.obb", 1);
        // The main file comes before the patch. Version 0 leaves out the main file, and patch
        // version 3 is left out because its file does not exist.
        assertArrayEquals(new String[] { main, patch }, Downloader.getExpansionFiles(app, 1, 2));
        assertArrayEquals(new String[] { patch }, Downloader.getExpansionFiles(app, 0, 2));
        assertArrayEquals(new String[] { main }, Downloader.getExpansionFiles(app, 1, 3));
    }

    @Test
    public void expansionFileSurvivesParcel() {
        Parcel parcel = Parcel.obtain();
        // The size is beyond the int range, which checks that it travels through the parcel as a
        // long.
        new Downloader.ExpansionFile(3, 123456789012L).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Downloader.ExpansionFile read = Downloader.ExpansionFile.CREATOR.createFromParcel(parcel);
        assertEquals(3, read.version);
        assertEquals(123456789012L, read.size);
    }

    @Test
    public void alarmRestartsService() {
        // The receiver needs no extras to start the service again.
        new Downloader.AlarmReciever().onReceive(app, new Intent());
        assertEquals(new ComponentName(app, Downloader.Service.class), nextStartedService());
    }
}
