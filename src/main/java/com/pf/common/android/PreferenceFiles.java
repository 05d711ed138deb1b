package com.pf.common.android;

import androidx.annotation.Nullable;

import java.io.File;

import app.context.PfCommon;

/** The app's shared preferences files. */
public final class PreferenceFiles {
    private PreferenceFiles() {
    }

    /** The files in the app's shared_prefs folder, or null when it can't be listed. */
    @Nullable
    public static File[] getPreferenceFiles() {
        File dataDir = PfCommon.getContext().getApplicationInfo().dataDir == null
                ? null : new File(PfCommon.getContext().getApplicationInfo().dataDir, "shared_prefs");
        return dataDir == null ? null : dataDir.listFiles();
    }
}
