/*
 * Abstract per-game configuration. Subclasses supply names, recipients, file paths, store intents
 * and URIs. The base class builds mail subjects and bodies from string resources, formatting in
 * the game name, the language code or the store link. Every resource lookup goes through the
 * Context stored at construction.
 */
package com.sylarix.fel;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

public abstract class GameSettings {

    protected Context ctx;

    public GameSettings(Context ctx) {
        this.ctx = ctx;
    }

    public abstract String getGameName();

    public abstract String getMailNewsRecipient();

    public abstract String getMailGMFLRecipient();

    public int getLogLevel() {
        return Log.DEBUG;
    }

    public String getMailNewsSubject() {
        return ctx.getResources().getString(R.string.mail_news_subject);
    }

    public Spanned getMailNewsBody() {
        // The resource needs two placeholders in this order, game name then Helpers.getLangCode();
        // the formatted text is then parsed as HTML into a Spanned.
        return Html.fromHtml(String.format(ctx.getString(R.string.mail_news_body), getGameName(), Helpers.getLangCode()));
    }

    //For Tell-a-Friend feature
    public abstract String getStoreHTTPLink();

    public String getMailTFRecipient() {
        // A null recipient is passed straight to GameMail.setRecipient by
        // NativeReceiver.sendMailFriend.
        return null;
    }

    public String getMailTFSubject() {
        return String.format(ctx.getString(R.string.mail_tf_subject), getGameName());
    }

    public String getMailTFBody() {
        return String.format(ctx.getString(R.string.mail_tf_body), getGameName(), getStoreHTTPLink());
    }

    public String getMailGMFLSubject() {
        // Reuses the news subject resource.
        return ctx.getResources().getString(R.string.mail_news_subject);
    }

    public String getMailGMFLBody() {
        return String.format(ctx.getString(R.string.mail_getmore_body), getGameName(), Helpers.getLangCode());
    }

    public String sequelName() {
        return "";
    }

    public Intent sequelIntent() {
        // NativeReceiver.openSequel does nothing while this returns null.
        return null;
    }

    public String getUriFacebook() {
        return "http://www.facebook.com/SylarixGames";
    }

    public String getUriTwitter() {
        return "http://twitter.com/sylarix";
    }

    public abstract String getWorkingDirectory();

    public abstract String getMainFilePath();

    public abstract String getPatchFilePath();

    /**
     * NativeReceiver.dlMarketingXML skips this download when the value is null.
     */
    public abstract String getUriMarketingXml();

    // если пусто - ничего показывать не нужно
    public abstract String getUriMpgUrlXml();

    public abstract Intent getStoreIntent();

    public Boolean keepScreenOn() {
        return true;
    }

    /**
     * NativeReceiver.isPremiumAppEdition unboxes this into a boolean, so a null here throws
     * NullPointerException.
     */
    public abstract Boolean isPremiumAppEdition();
}
