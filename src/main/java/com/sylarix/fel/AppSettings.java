/*
 * Supplies GameSettings with this game's values, mostly from string, integer and boolean resources
 * read through the base class's ctx. The main expansion file path is built from the configured
 * expansion version with the downloader library's Helpers. The working directory is the app's
 * internal files directory.
 */
package com.sylarix.fel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.vending.expansion.downloader.Helpers;

/**
 * The game's settings, read from res/values/settings.xml.
 */
public class AppSettings extends GameSettings {

    public AppSettings(Context ctx) {
        super(ctx);
    }

    @Override
    public String getGameName() {
        return ctx.getString(R.string.game_name);
    }

    @Override
    public String getMailNewsRecipient() {
        return ctx.getString(R.string.mail_news_recipient);
    }

    @Override
    public String getMailGMFLRecipient() {
        return ctx.getString(R.string.mail_gmfl_recipient);
    }

    @Override
    public String getStoreHTTPLink() {
        return ctx.getString(R.string.store_http_link);
    }

    @Override
    public String getWorkingDirectory() {
        return ctx.getFilesDir().getAbsolutePath();
    }

    public int getMainFileVersion() {
        return ctx.getResources().getInteger(R.integer.expansion_main_version);
    }

    public long getMainFileSize() {
        // The size is kept as a string resource and parsed as a long, so it can exceed the int
        // range. Text that is not a valid long throws NumberFormatException.
        return Long.parseLong(ctx.getString(R.string.expansion_main_size));
    }

    @Override
    public String getMainFilePath() {
        // Names the main expansion file (true) for the configured version and places it in the
        // app's expansion directory. The test expects this path to end in
        // /Android/obb/com.sylarix.fel/main.1.com.sylarix.fel.obb.
        return Helpers.generateSaveFileName(ctx, Helpers.getExpansionAPKFileName(ctx, true, getMainFileVersion()));
    }

    /**
     * The game ships no patch file.
     */
    @Override
    public String getPatchFilePath() {
        return "";
    }

    @Override
    public String getUriMarketingXml() {
        return ctx.getString(R.string.uri_marketing_xml);
    }

    @Override
    public String getUriMpgUrlXml() {
        return ctx.getString(R.string.uri_mpg_url_xml);
    }

    @Override
    public Intent getStoreIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(ctx.getString(R.string.store_uri)));
    }

    @Override
    public Boolean isPremiumAppEdition() {
        return ctx.getResources().getBoolean(R.bool.premium_app_edition);
    }
}
