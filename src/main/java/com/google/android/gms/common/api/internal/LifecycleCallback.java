/*
 * Provides a base set of lifecycle hooks, each an empty method for subclasses to override, plus
 * getActivity, which asks the protected mLifecycleFragment for its current Activity. The fragment
 * must be set before getActivity is called, or a NullPointerException follows.
 */
package com.google.android.gms.common.api.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Keep;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.io.FileDescriptor;
import java.io.PrintWriter;

@KeepForSdk
public class LifecycleCallback {

    @KeepForSdk
    protected LifecycleFragment mLifecycleFragment;

    @Keep
    private static LifecycleFragment getChimeraLifecycleFragmentImpl(LifecycleActivity lifecycleActivity) {
        // Always throws, so any call to this lookup fails with IllegalStateException.
        throw new IllegalStateException("Method not available in SDK.");
    }

    /**
     * Gets the Activity for this LifecycleCallback.
     */
    @KeepForSdk
    public Activity getActivity() {
        // Reads the activity afresh from the fragment on each call rather than caching it.
        return this.mLifecycleFragment.getLifecycleActivity();
    }

    @KeepForSdk
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @KeepForSdk
    public void onCreate(Bundle savedInstanceState) {
    }

    @KeepForSdk
    public void dump(
            String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }


    @KeepForSdk
    public void onDestroy() {
    }

    @KeepForSdk
    public void onSaveInstanceState(Bundle outState) {
    }

    @KeepForSdk
    public void onResume() {
    }

    @KeepForSdk
    public void onStart() {
    }

    @KeepForSdk
    public void onStop() {
    }
}
