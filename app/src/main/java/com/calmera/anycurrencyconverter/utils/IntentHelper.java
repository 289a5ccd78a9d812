/*
 * Builds ready-to-start Intents for feedback email, website, more apps and sharing, reading every
 * address and text from string resources through App.getContext().
 */
package com.calmera.anycurrencyconverter.utils;

import android.content.Intent;
import android.net.Uri;

import com.calmera.anycurrencyconverter.App;
import com.calmera.anycurrencyconverter.R;

public class IntentHelper {
    public static Intent OpenEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // Needed when the intent is started from a non-Activity context, because such a start
        // requires a new task.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setType("vnd.android.cursor.item/email");
        // EXTRA_EMAIL expects an array of recipients, so the single feedback address is wrapped in
        // one.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{App.getContext().getResources().getString(R.string.feedback_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, App.getContext().getResources().getString(R.string.email_title));
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        return emailIntent;
    }

    public static Intent OpenWebsite(){
        // The URL string resource is parsed into a Uri, and ACTION_VIEW lets the system choose an
        // app to open it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(App.getContext().getResources().getString(R.string.website_url)));
        return browserIntent;
    }

    public static Intent OpenMoreApps(){
        Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(App.getContext().getResources().getString(R.string.more_apps_url)));
        return storeIntent;
    }

    public static Intent OpenShareFriends() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, App.getContext().getResources().getString(R.string.share_url));
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, App.getContext().getResources().getString(R.string.share_text));
        return sharingIntent;
    }
}
