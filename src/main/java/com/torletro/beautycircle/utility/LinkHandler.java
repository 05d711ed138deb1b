package com.torletro.beautycircle.utility;

import android.app.Activity;

import com.torletro.beautycircle.Intents;

/** Opens the links of a live or post page (such as a checkout page) in the in-app web viewer. */
public class LinkHandler {
    private final Activity activity;

    public LinkHandler(Activity activity) {
        this.activity = activity;
    }

    /** A null or empty link opens nothing. */
    public void openUrl(String url) {
        if (url != null && !url.isEmpty()) {
            Intents.openUrl(activity, url, "");
        }
    }
}
