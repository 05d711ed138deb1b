package appcontext;

import android.content.Context;

import app.context.PfCommon;

/** The app's shared context (see PfCommon). */
public final class ContextHolder {
    private ContextHolder() {
    }

    public static Context getContext() {
        return PfCommon.getContext();
    }
}
