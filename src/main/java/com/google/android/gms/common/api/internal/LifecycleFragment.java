package com.google.android.gms.common.api.internal;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * An interface for classes that handle activity lifecycles.
 *
 */
@KeepForSdk
public interface LifecycleFragment {
    /**
     * Return the Activity the LifecycleFragment is currently associated with.
     */
    @KeepForSdk
    Activity getLifecycleActivity();

    /**
     * Launches an activity for a result; requestCode tells that result apart from others.
     */
    @KeepForSdk
    void startActivityForResult(Intent intent, int requestCode);
}
