package com.torletro.youcammakeup.unit.event;

import android.app.Activity;
import android.content.Intent;

import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.brandcampaign.ShareUtils;

/**
 * Opens an event's entry page: the look-sharing page that posts the saved image to a contest. It
 * takes the extras the caller put on its activity's intent ("ImageURI", "ContestTitle" ...) and
 * the look type, which that page reads as "LOOK_TYPE".
 */
public final class EventNavigator {

    // Named by class name: the page depends on the edit screens that open this one.
    private static final String LOOK_SHARING_PAGE = "com.torletro.youcammakeup.activity.LookSharingActivity";

    private EventNavigator() {
    }

    /** The page picks its own share targets; target is the one the image state holds (not read there). */
    public static void open(Activity activity, ShareUtils.Target target, PanelDataCenter.LookType lookType) {
        activity.startActivity(new Intent().setClassName(activity, LOOK_SHARING_PAGE)
                .putExtras(activity.getIntent())
                .putExtra("LOOK_TYPE", lookType.name()));
    }
}
