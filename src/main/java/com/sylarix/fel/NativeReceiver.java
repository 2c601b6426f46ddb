/*
 * Callback object that native code calls into. It answers state queries and starts UI work: mail,
 * dialogs, browser and store intents, keyboard, downloads and purchases. The activity is a static
 * field set by the constructor and shared by all instances and by the static sendMailNewsFromMPG,
 * so no method works before a receiver is built. UI work is posted with runOnUiThread. Results
 * meant for native code, from dialog buttons and downloads, go back through the GL view's
 * queueEvent and then NativeProxy. Boolean queries, finishActivity and renderFrame run directly on
 * the calling thread.
 */
package com.sylarix.fel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

public class NativeReceiver {

    /**
     * Static: each new receiver replaces the activity seen by every instance.
     */
    private static GameActivity activity;

    public NativeReceiver(GameActivity activity) {


        NativeReceiver.activity = activity;
    }

    /**
     * Returns the raw language code such as "en", not the packed number that Helpers.getLangCode
     * produces.
     */
    public static String getLocale() {
        return Locale.getDefault().getLanguage();
    }

    public boolean isPremiumAppEdition() {
        GameLog.d("isPremiumAppEdition");
        return activity.getAppSettings().isPremiumAppEdition();
    }

    public boolean isAppPurchased() {
        GameLog.d("isAppPurchased");
        return activity.isAppPurchased();
    }

    public void sendMailNews() {
        GameLog.d("sendMailNews");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Settings are read when the task runs, not when the native call arrives.
                GameSettings settings = activity.getAppSettings();
                GameMail mailsender = new GameMail();
                mailsender.setBody(settings.getMailNewsBody());
                mailsender.setRecipient(settings.getMailNewsRecipient());
                mailsender.setSubject(settings.getMailNewsSubject());
                mailsender.send(activity);
            }
        });
    }

    /**
     * Static and unlogged, but builds the same mail as sendMailNews.
     */
    public static void sendMailNewsFromMPG() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameSettings settings = activity.getAppSettings();
                GameMail mailsender = new GameMail();
                mailsender.setBody(settings.getMailNewsBody());
                mailsender.setRecipient(settings.getMailNewsRecipient());
                mailsender.setSubject(settings.getMailNewsSubject());
                mailsender.send(activity);
            }
        });
    }

    public void sendMailFriend() {
        GameLog.d("sendMailFriend");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameSettings settings = activity.getAppSettings();
                GameMail mailsender = new GameMail();
                mailsender.setBody(settings.getMailTFBody());
                // By default GameSettings returns null here.
                mailsender.setRecipient(settings.getMailTFRecipient());
                mailsender.setSubject(settings.getMailTFSubject());
                mailsender.send(activity);
            }
        });
    }

    public void sendMailGMFL() {
        GameLog.d("sendMailGMFL");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameSettings settings = activity.getAppSettings();
                GameMail mailsender = new GameMail();
                mailsender.setBody(settings.getMailGMFLBody());
                mailsender.setRecipient(settings.getMailGMFLRecipient());
                mailsender.setSubject(settings.getMailGMFLSubject());
                mailsender.send(activity);
            }
        });
    }

    public void showExitConfirmDialog() {
        GameLog.d("showExitConfirmDialog");

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Not cancelable, so the back key and outside touches don't close it; it closes
                // only through one of the two buttons.
                builder.setMessage(activity.getString(R.string.dlg_exitconfirm))
                        .setCancelable(false)

                        .setPositiveButton(activity.getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The click handler runs on the UI thread; the native call
                                        // is queued on the GL view instead of being made here.
                                        activity.getGLView().queueEvent(new Runnable() {
                                            public void run() {
                                                NativeProxy.getInstance().onDoExitConfirm();
                                            }
                                        });
                                    }
                                })

                        .setNegativeButton(activity.getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        activity.getGLView().queueEvent(new Runnable() {
                                            public void run() {
                                                NativeProxy.getInstance().onDismissExitConfirm();
                                            }
                                        });
                                    }
                                });
                builder.create().show();
            }
        });
    }

    public void finishActivity() {
        GameLog.d("finishActivity");
        // Runs on the calling thread, not posted to the UI thread.
        activity.Terminate();
    }

    public void showMPG(final String url)
    {
        GameLog.d(String.format("showMPG: %s", url));

        activity.runOnUiThread(new Runnable() {
            public void run() {
                Intent i = new Intent(activity, ActivityMoreSylarixGames.class);
                // The activity started here reads the URL back from the EXTRA_URL extra.
                i.putExtra("EXTRA_URL", url);
                // The result returns to the activity's result handling under this request code.
                activity.startActivityForResult(i, GameActivity.REQUEST_MPG);
            }

        });
    }

    public void showFacebook() {
        GameLog.d("showFacebook");

        activity.runOnUiThread(new Runnable() {
            public void run() {
                GameSettings settings = activity.getAppSettings();
                // ACTION_VIEW with the settings URI lets the system pick a handler for the link.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getUriFacebook())));
            }
        });
    }

    public void showTwitter() {
        GameLog.d("showTwitter");

        activity.runOnUiThread(new Runnable() {
            public void run() {
                GameSettings settings = activity.getAppSettings();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getUriTwitter())));
            }
        });
    }

    public void showExtrasRate() {
        GameLog.d("showExtrasRate");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                GameSettings settings = activity.getAppSettings();
                // Any exception from starting the store intent, such as no matching activity, is
                // dropped, so the request just has no effect.
                try {
                    activity.startActivity(settings.getStoreIntent());
                } catch (Exception e) {

                }
            }
        });
    }

    public boolean ratingTimerReady() {
        return activity.getTimer().ready();
    }

    public void showRatingNotification() {
        GameLog.d("showRatingNotification");

        activity.runOnUiThread(new Runnable() {
            public void run() {
                final GameRatingTimer timer = activity.getTimer();
                // done() is checked when the task runs; once it is true, no dialog appears.
                if (!timer.done()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getString(R.string.dlg_rate_message));
                    builder.setCancelable(false);

                    builder.setPositiveButton(activity.getString(R.string.dlg_rate_rate),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The timer records RATE before the store launch, so it counts
                                    // even if the launch fails.
                                    timer.handle(GameRatingTimer.RATEEVENT.RATE);
                                    GameSettings settings = activity.getAppSettings();
                                    try {
                                        activity.startActivity(settings.getStoreIntent());
                                    } catch (Exception e) {

                                    }
                                }
                            });

                    // The three buttons map to RATE, LATER and NEVER, each reported to the same
                    // timer.
                    builder.setNeutralButton(activity.getString(R.string.dlg_rate_later),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    timer.handle(GameRatingTimer.RATEEVENT.LATER);
                                }
                            });
                    builder.setNegativeButton(activity.getString(R.string.dlg_rate_never),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    timer.handle(GameRatingTimer.RATEEVENT.NEVER);
                                }
                            });
                    builder.create().show();
                }
            }
        });
    }

    /**
     * Inner classes that hand the downloaded text to native code through the GL view's queue; the
     * MPG listener below does the same for the MPG URL data.
     */
    class MarketingXmlDownloadListener implements DownloadTextFileTask.DownloadProgressListener {
        public void onDownloadComplete(final String xmlData)
        {
            activity.getGLView().queueEvent(new Runnable() {
                public void run() {
                    NativeProxy.getInstance().onMarketingXMLDownloadComplete(xmlData);
                }
            });
        }
    }
    class MpgUrlDownloadListener implements DownloadTextFileTask.DownloadProgressListener {
        public void onDownloadComplete(final String xmlData)
        {
            activity.getGLView().queueEvent(new Runnable() {
                public void run() {
                    NativeProxy.getInstance().onMpgUrlDownloadComplete(xmlData);
                }
            });
        }
    }

    public void dlMarketingXML() {
        GameLog.d("dlMarketingXML");

        activity.runOnUiThread(new Runnable() {
            public void run() {
                GameSettings settings = activity.getAppSettings();
                // Only null skips a download; an empty string still starts one. Each URI is read
                // again when the task starts.
                if (settings.getUriMpgUrlXml() != null) {
                    new DownloadTextFileTask(new MpgUrlDownloadListener()).execute(activity.getAppSettings().getUriMpgUrlXml());
                }
                if (settings.getUriMarketingXml() != null) {
                    new DownloadTextFileTask(new MarketingXmlDownloadListener()).execute(activity.getAppSettings().getUriMarketingXml());
                }
            }
        });
    }

    public void openKeyboard(final boolean clearContent) {
        GameLog.d("openKeyboard");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                GameEditText mytext = activity.getTextField();
                // The keyboard shows only if the field exists and accepts focus; otherwise nothing
                // happens.
                if (mytext != null && mytext.requestFocus()) {
                    if (clearContent) {
                        // The listener is off during the clear, so the listener doesn't see the
                        // reset text.
                        mytext.disableListener();
                        mytext.setText("");
                        mytext.enableListener();
                    }
                    InputMethodManager mgr = (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(mytext, 0);
                }
            }
        });
    }

    public void closeKeyboard() {
        GameLog.d("closeKeyboard");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                GameEditText mytext = activity.getTextField();
                if (mytext != null) {
                    // The listener is left off; openKeyboard turns it on again only when
                    // clearContent is true.
                    mytext.disableListener();
                    mytext.resetMyFocus();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mytext.getWindowToken(), 0);
                }
            }
        });
    }

    public void renderFrame() {
        // Called directly, not posted to the UI thread.
        activity.getGLView().renderFrame();
    }

    public void showShellView() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.showShellView();
            }
        });
    }

    public boolean shellViewReady() {
        return activity.shellViewReady();
    }

    public void showChartboost(final String id) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.showChartboost(id);
            }
        });
    }

    public boolean mailNewsButtonVisible() {
        // Each visibility query is true exactly when its setting is non-null; for example, a null
        // store link hides the extras button.
        return activity.getAppSettings().getMailNewsRecipient() != null;
    }

    public boolean mpgButtonVisible() {
        return activity.getAppSettings().getUriMpgUrlXml() != null;
    }

    public boolean extrasButtonVisible() {
        return activity.getAppSettings().getStoreHTTPLink() != null;
    }

    public String sequelName() {
        return activity.getAppSettings().sequelName();
    }

    public void openSequel() {
        GameLog.d("openSequel");
        // sequelIntent is called twice: once here to check it, and again on the UI thread to start
        // it.
        if (activity.getAppSettings().sequelIntent() != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(activity.getAppSettings().sequelIntent());
                }
            });
        }
    }

    public void showAwaitingBuyingProgress(final boolean show) {
        // The case-insensitive package check skips the progress indicator for one package, as
        // requestPurchase does too.
        if (!activity.getPackageName().equalsIgnoreCase("com.sylarix.felnook")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showAwaitingBuyingProgress(show);
                }
            });
        }
    }


    public void requestPurchase() {
        GameLog.d("requestPurchase");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.getPackageName().equalsIgnoreCase("com.sylarix.felnook")) {
                    // The progress indicator turns on before the purchase request;
                    // NativeProxy.onPurchase turns it off.
                    activity.switchAwaitingBuyingProgress(true);
                }
                activity.requestPurchase();
            }
        });
    }

    public void alreadyPaid() {
        GameLog.d("alreadyPaid");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted like requestPurchase, but shows no progress indicator.
                activity.restoreTransactions();
            }
        });
    }
}
