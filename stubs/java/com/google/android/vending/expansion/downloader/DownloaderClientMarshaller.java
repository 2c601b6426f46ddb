/*
 * Stand-in for the APK expansion downloader library, which no registry serves: only the members
 * that Downloader and DownloaderActivity call. Its service asks a licence server that always
 * refuses, so it downloads nothing.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    /**
     * Without a licence the files to download are unknown, so the service is always started to
     * ask for one.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        context.startService(new Intent(context, serviceClass));
        return LVL_CHECK_REQUIRED;
    }

    /**
     * The form an alarm receiver calls with the alarm's intent.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
            throws NameNotFoundException {
        return startDownloadServiceIfRequired(context, (PendingIntent) null, serviceClass);
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        return new IStub() {
            private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                        client.onDownloadStateChanged(msg.arg1);
                    }
                }
            });

            private final ServiceConnection connection = new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                public void onServiceDisconnected(ComponentName name) {
                }
            };

            private boolean bound;

            public Messenger getMessenger() {
                return messenger;
            }

            public void connect(Context c) {
                if (!bound) {
                    bound = c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
                }
            }

            public void disconnect(Context c) {
                if (bound) {
                    c.unbindService(connection);
                    bound = false;
                }
            }
        };
    }
}
