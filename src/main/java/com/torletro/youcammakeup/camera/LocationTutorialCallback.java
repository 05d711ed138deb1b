/*
 * Reports each rationale-dialog event from LocationPermissions as a YMKLocationTutorialEvent:
 * SHOW, GO_SETTING and NOT_NOW. Each event is tagged with the live camera preview page and the
 * stored tutorial count.
 */
package com.torletro.youcammakeup.camera;

import com.torletro.youcammakeup.clflurry.YMKLocationTutorialEvent;

import app.preferences.LocationPreferences;

public class LocationTutorialCallback implements LocationPermissions.LocationPermissionCallback {
    @Override
    public void onShown() {
        new YMKLocationTutorialEvent.Builder(YMKLocationTutorialEvent.Operation.SHOW, YMKLocationTutorialEvent.Page.LIVECAM_PREVIEW)
                .setPopupTimes(getTutorialCount())
                .send();
    }

    @Override
    public void onPositive() {
        new YMKLocationTutorialEvent.Builder(YMKLocationTutorialEvent.Operation.GO_SETTING, YMKLocationTutorialEvent.Page.LIVECAM_PREVIEW)
                .setPopupTimes(getTutorialCount())
                .send();
    }

    @Override
    public void onNegative() {
        new YMKLocationTutorialEvent.Builder(YMKLocationTutorialEvent.Operation.NOT_NOW, YMKLocationTutorialEvent.Page.LIVECAM_PREVIEW)
                .setPopupTimes(getTutorialCount())
                .send();
    }

    /**
     * Read fresh from preferences for each event; for SHOW this is after onDialogShow has reset
     * it.
     */
    public final long getTutorialCount() {
        return LocationPreferences.getInstance().getShowLocationTutorialCount();
    }
}
