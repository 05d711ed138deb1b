/*
 * Reports whether at least one activity can handle an intent, returning false for a null intent or
 * context.
 */
package app.platform2;

import android.content.Context;
import android.content.Intent;

public class IntentResolver {
    public static boolean canResolve(Intent intent, Context context) {
        return intent != null
                && context != null
                && context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }
}
