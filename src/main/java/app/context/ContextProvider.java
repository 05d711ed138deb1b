package app.context;

import android.content.Context;

/** The app's shared context (see PfCommon). */
public final class ContextProvider {
    private ContextProvider() {
    }

    public static Context getContext() {
        return PfCommon.getContext();
    }
}
