package actionurl;

import android.app.Activity;
import android.content.Intent;

/**
 * Holds the action URL (deep link) that a screen was started with, so the screen can open it
 * instead of its default next screen.
 */
public class ActionUrlHolder {
    private final Activity activity;
    private String actionUrl;

    public ActionUrlHolder(Activity activity) {
        this.activity = activity;
    }

    /** Reads the action URL from the data of the intent that started the activity. */
    public void initialize() {
        Intent intent = activity.getIntent();
        actionUrl = intent != null ? intent.getDataString() : null;
    }

    /** The action URL the activity was started with, or null when it had none. */
    public String getActionUrl() {
        return actionUrl;
    }
}
