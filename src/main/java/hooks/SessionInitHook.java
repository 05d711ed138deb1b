package hooks;

/**
 * The hook EditViewActivity tells once its session is set up (doAfterSessionInited, whether or not
 * loading ran). Nothing registers work on it, so telling it does nothing more.
 */
public final class SessionInitHook {
    public static final SessionInitHook INSTANCE = new SessionInitHook();

    private SessionInitHook() {
    }

    public void onSessionInitialized() {
    }
}
