/*
 * Reuses WebViewerExActivity unchanged, except that it reports the single-top web viewer activity
 * type and its own activity name.
 */
package com.torletro.youcammakeup.activity;

import com.torletro.youcammakeup.Globals;

public class SingleTopWebViewerExActivity extends WebViewerExActivity {

    @Override
    public Globals.ActivityType getActivityType(){
        return Globals.ActivityType.SINGLE_TOP_WEB_VIEWER;
    }

    @Override
    public String getActivityName() {
        return "singleTopWebViewerActivity";
    }
}
