// Stand-in for the Beauty Circle host's deep link screen: the BC host is not rebuilt. Started with a
// link, it hands the link on to whatever screen of this app takes it (ACTION_VIEW in this package)
// and closes.
package com.torletro.beautycircle.controller.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

public class DeepLinkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getData() != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, getIntent().getData()).setPackage(getPackageName()));
            } catch (ActivityNotFoundException ignored) {
                // No screen of this app takes the link.
            }
        }
        finish();
    }

    /** A link a web page opened: the BC host that would record it is not rebuilt, so nothing is done. */
    public static void handleDeepLink(String url) {
    }
}
