// Stand-in for Play Core's SplitCompatApplication: Play Core is not served by Maven Central.
package com.google.android.play.core.splitcompat;

import android.app.Application;
import android.content.Context;

/** An Application; with no split APKs installed there is nothing to add at attach time. */
public class SplitCompatApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
