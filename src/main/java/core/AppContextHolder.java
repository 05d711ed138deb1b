package core;

import android.content.Context;

import app.context.PfCommon;

/** The app's shared context (see PfCommon). */
public final class AppContextHolder {
    private AppContextHolder() {
    }

    public static Context getContext() {
        return PfCommon.getContext();
    }
}
