/*
 * Tests NativeReceiver by calling its methods on a GameActivity from Engine.start(), the way the
 * engine would. Each test then checks the Android side through Robolectric shadows (started
 * intents, dialogs, views, the "rating" preferences) and checks what reached the engine through
 * Engine.calls and Engine.received. Most engine checks read a count first and expect it to rise by
 * one after Engine.idle. Some state outlives a single call and must be reset by the test that sets
 * it: the static purchase flag in InAppBilling, the rating preferences and the recorded engine
 * strings.
 */
package com.sylarix.fel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.vending.billing.InAppBilling;
import com.sylarix.android.engine.GameInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Drives NativeReceiver as the engine does, on a started GameActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeReceiverTest {

    private GameActivity activity;
    private NativeReceiver receiver;

    @Before
    public void start() {
        activity = Engine.start();
        // Taking this intent off the queue here means each test's later getNextStartedActivity
        // sees only what the receiver itself started.
        shadowOf(activity).getNextStartedActivity(); // the expansion file check
        receiver = new NativeReceiver(activity);
    }

    /** The mail inside the next chooser that the game started. */
    private Intent nextMail() {
        // The mail is wrapped in a chooser and carried as its EXTRA_INTENT. Checking the action
        // first makes any other kind of intent fail here, instead of failing later on a null
        // extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void mailsCarryRecipientSubjectAndBody() {
        receiver.sendMailNews();
        Intent news = nextMail();
        assertArrayEquals(new String[] { "news@sylarix.com" }, news.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Sylarix news", news.getStringExtra(Intent.EXTRA_SUBJECT));
        // Reading the body with getCharSequenceExtra lets the check pass whether the receiver
        // stores a String or some other CharSequence.
        assertTrue(news.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("games like Fel"));

        receiver.sendMailFriend();
        Intent friend = nextMail();
        // The friend mail names no recipient, so the user picks one in the mail app.
        assertNull(friend.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Try Fel", friend.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(friend.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.sylarix.fel"));

        receiver.sendMailGMFL();
        assertArrayEquals(new String[] { "games@sylarix.com" }, nextMail().getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void exitDialogAnswersReachEngineAndFinishEnds() throws Exception {
        // The counts are read before acting, so the checks below compare against whatever earlier
        // tests already recorded.
        int yes = Engine.calls("nativeOnDoExitConfirm");
        int no = Engine.calls("nativeOnDismissExitConfirm");
        receiver.showExitConfirmDialog();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second dialog becomes the latest one, so the negative click lands on it and not on
        // the first dialog.
        receiver.showExitConfirmDialog();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling before counting lets any engine calls queued by the two clicks run first.
        Engine.idle(activity);
        assertEquals(yes + 1, Engine.calls("nativeOnDoExitConfirm"));
        assertEquals(no + 1, Engine.calls("nativeOnDismissExitConfirm"));

        receiver.finishActivity();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreGamesPageReportsLoadAndSendsMailLinks() throws Exception {
        receiver.showMPG("http://localhost/mpg.html");
        // The page is started for a result with request code 666. The result delivered further
        // down comes back to the game under that code.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(666, started.requestCode);
        Intent page = started.intent;
        assertEquals(ActivityMoreSylarixGames.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost/mpg.html", page.getStringExtra("EXTRA_URL"));

        Activity failed = Robolectric.buildActivity(ActivityMoreSylarixGames.class, page).setup().get();
        // The page's WebView is the first child of the content view. Its client is taken from the
        // shadow so that load events can be fired by hand.
        WebView web = (WebView) ((ViewGroup) failed.findViewById(android.R.id.content)).getChildAt(0);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // onPageFinished still arrives after an error, so the page must remember the error.
        // Otherwise it would report RESULT_OK, as the clean load below does.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "down", "http://localhost/mpg.html");
        client.onPageFinished(web, "http://localhost/mpg.html");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());

        Activity loaded = Robolectric.buildActivity(ActivityMoreSylarixGames.class, page).setup().get();
        web = (WebView) ((ViewGroup) loaded.findViewById(android.R.id.content)).getChildAt(0);
        client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, "http://localhost/mpg.html");
        assertEquals(Activity.RESULT_OK, shadowOf(loaded).getResultCode());

        int opened = Engine.calls("nativeOnSuccessfullMpgPageOpened");
        // receiveResult pairs this intent with the earlier startActivityForResult and delivers
        // RESULT_OK to the game activity.
        shadowOf(activity).receiveResult(page, Activity.RESULT_OK, null);
        Engine.idle(activity);
        assertEquals(opened + 1, Engine.calls("nativeOnSuccessfullMpgPageOpened"));

        // A true return means the WebView does not load the link itself. The app handles it
        // instead: a mailto opens a mail chooser and a market link starts a view intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:news@sylarix.com"));
        assertArrayEquals(new String[] { "news@sylarix.com" }, nextMail().getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.sylarix.other"));
        assertEquals("market://details?id=com.sylarix.other", shadowOf(loaded).getNextStartedActivity().getDataString());
    }

    @Test
    public void linksOpenTheirUrisAndButtonsFollowSettings() {
        receiver.showFacebook();
        assertEquals("http://www.facebook.com/SylarixGames", shadowOf(activity).getNextStartedActivity().getDataString());
        receiver.showTwitter();
        assertEquals("http://twitter.com/sylarix", shadowOf(activity).getNextStartedActivity().getDataString());
        receiver.showExtrasRate();
        assertEquals("market://details?id=com.sylarix.fel", shadowOf(activity).getNextStartedActivity().getDataString());

        // In this build openSequel starts nothing and sequelName is empty.
        receiver.openSequel();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", receiver.sequelName());
        assertTrue(receiver.mailNewsButtonVisible());
        assertTrue(receiver.mpgButtonVisible());
        assertTrue(receiver.extrasButtonVisible());
    }

    @Test
    public void ratingTimerWaitsItsDelayAndEndsOnRateOrNever() {
        GameRatingTimer timer = activity.getTimer();
        // Right after start the delay has not passed yet. passDelay makes it pass without waiting.
        assertFalse(receiver.ratingTimerReady());
        passDelay();
        assertTrue(receiver.ratingTimerReady());

        receiver.showRatingNotification();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling the main looper runs the work that the click posted before readiness is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(timer.ready());
        passDelay();
        assertTrue(timer.ready());

        timer.handle(GameRatingTimer.RATEEVENT.RATE);
        // A fresh timer built from the same preferences also reports done, which shows that RATE
        // is stored in preferences and not only held in memory.
        assertTrue(new GameRatingTimer(activity).done());
        assertFalse(timer.ready());
        Object shown = ShadowAlertDialog.getLatestDialog();
        receiver.showRatingNotification();
        // Once the timer is done, showRatingNotification opens no new dialog, so the latest dialog
        // is still the one shown before.
        assertSame(shown, ShadowAlertDialog.getLatestDialog());

        // Clearing the preferences starts NEVER from a fresh timer, so it is tested apart from
        // RATE.
        activity.getSharedPreferences("rating", 0).edit().clear().commit();
        timer = new GameRatingTimer(activity);
        timer.handle(GameRatingTimer.RATEEVENT.NEVER);
        assertTrue(timer.done());
    }

    /** Moves the timer's start back by its delay, as if the game had been away that long. */
    private void passDelay() {
        SharedPreferences prefs = activity.getSharedPreferences("rating", 0);
        // The stored start is shifted back by DELAY. For example, a start of t becomes t − DELAY,
        // so now − start is at least DELAY. With no stored start the value becomes −DELAY.
        prefs.edit().putLong("start", prefs.getLong("start", 0) - GameRatingTimer.DELAY).commit();
    }

    @Test
    public void marketingDownloadsReachEngineAndFailuresHandNothing() throws Exception {
        // The test relies on the receiver's download URLs pointing at localhost:18765. A backlog
        // of 0 leaves the queue length to the system.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 18765), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The reply echoes the requested path, so each engine callback shows which file it
                // came from: /marketing.xml and /mpg_url.xml.
                byte[] body = ("<xml>" + exchange.getRequestURI().getPath() + "</xml>").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            receiver.dlMarketingXML();
            waitForDownloads();
        } finally {
            server.stop(0);
        }
        assertEquals("<xml>/marketing.xml</xml>", Engine.received("nativeOnMarketingXMLDownloadComplete"));
        assertEquals("<xml>/mpg_url.xml</xml>", Engine.received("nativeOnMpgUrlDownloadComplete"));

        // The server is down now, so this download fails. The recorded value is cleared first, so
        // a stale value from the first run cannot pass the empty check.
        GameInfo.setGlobalString("nativeOnMarketingXMLDownloadComplete", "");
        receiver.dlMarketingXML();
        waitForDownloads();
        assertEquals("", Engine.received("nativeOnMarketingXMLDownloadComplete"));
    }

    private void waitForDownloads() throws Exception {
        // The wait is 40 steps of 50 ms, about 2 seconds in all. Idling at each step lets
        // callbacks posted to the main thread run while the download threads work.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            Engine.idle(activity);
        }
    }

    @Test
    public void keyboardOpensClearedSendsTypingAndCloses() throws Exception {
        GameEditText field = activity.getTextField();
        field.setText("old");
        // openKeyboard(true) focuses the field and clears its old text. The recorded insert is
        // then reset, so only the typing below is checked.
        receiver.openKeyboard(true);
        assertTrue(field.hasFocus());
        assertEquals("", field.getText().toString());
        GameInfo.setGlobalString("nativeOnInsertText", "");

        field.append("hi");
        Engine.idle(activity);
        assertEquals("hi", Engine.received("nativeOnInsertText"));
        // Deleting the second character of "hi" reaches the engine as a KEYCODE_DEL key press, not
        // as text.
        field.getText().delete(1, 2);
        Engine.idle(activity);
        assertEquals(String.valueOf(KeyEvent.KEYCODE_DEL), Engine.received("nativeOnKeyDown"));
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Engine.idle(activity);
        assertEquals(String.valueOf(KeyEvent.KEYCODE_ENTER), Engine.received("nativeOnKeyDown"));

        receiver.closeKeyboard();
        assertFalse(field.hasFocus());
        // After closeKeyboard, typing is no longer forwarded, so the last insert stays "hi".
        field.append("x");
        Engine.idle(activity);
        assertEquals("hi", Engine.received("nativeOnInsertText"));
    }

    @Test
    public void shellViewReplacesSplash() {
        assertFalse(receiver.shellViewReady());
        receiver.showShellView();
        assertTrue(receiver.shellViewReady());
        // The splash view is removed from the hierarchy, not just hidden.
        assertNull(activity.findViewById(R.id.splash));
    }

    @Test
    public void refusedPurchaseHidesProgressAndStaysUnpaid() {
        receiver.requestPurchase();
        View progress = activity.findViewById(R.id.buying_progress);
        // The progress shows at once because the billing stub answers only later, on the main
        // looper. Idling delivers the refusal, which hides the progress again.
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, progress.getVisibility());
        assertFalse(receiver.isAppPurchased());
        assertFalse(receiver.isPremiumAppEdition());

        receiver.showAwaitingBuyingProgress(true);
        assertEquals(View.VISIBLE, progress.getVisibility());
    }

    @Test
    public void paidPurchaseReachesEngineAndIsRemembered() throws Exception {
        int purchases = Engine.calls("nativeOnPurchase");
        int locks = Engine.calls("nativeLockBuyButton");
        // The paid flag in the billing stub is static. Resetting it in finally keeps later tests
        // getting refusals, even if this test fails.
        InAppBilling.setPurchasedForTest(true);
        try {
            receiver.requestPurchase();
            Engine.idle(activity);
        } finally {
            InAppBilling.setPurchasedForTest(false);
        }
        assertEquals(purchases + 1, Engine.calls("nativeOnPurchase"));
        assertEquals(locks + 1, Engine.calls("nativeLockBuyButton"));
        // A new activity from Engine.start() also reports the purchase, so it is remembered beyond
        // the activity that made it.
        assertTrue(Engine.start().isAppPurchased());
    }

    @Test
    public void restoreWithNothingBoughtUnlocksAlreadyPaidButton() throws Exception {
        int unlocks = Engine.calls("nativeUnlockAlreadyPaidButton");
        int purchases = Engine.calls("nativeOnPurchase");
        receiver.alreadyPaid();
        Engine.idle(activity);
        assertEquals(unlocks + 1, Engine.calls("nativeUnlockAlreadyPaidButton"));
        // The purchase count must stay unchanged: a restore that finds nothing only unlocks the
        // button.
        assertEquals(purchases, Engine.calls("nativeOnPurchase"));
        assertFalse(receiver.isAppPurchased());
    }

    @Test
    public void chartboostShowsAtTheLocation() {
        receiver.showChartboost("menu");
        // The Chartboost stub only logs its calls, so the log is the only trace of which location
        // was shown.
        assertEquals("showInterstitial menu", ShadowLog.getLogsForTag("Chartboost").get(0).msg);
    }
}
