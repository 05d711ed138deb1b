/*
 * Decides whether an incoming Intent carries enough to act on: either a download category extra,
 * or data whose URI text passes ActionUrlHelper's scheme check. isValidIntent runs its checks in
 * order and logs the first failure under the caller's tag, and isActionUrlIntent is the scheme
 * test it falls back on.
 */
package com.torletro.youcammakeup.unit;

import android.content.Intent;
import android.net.Uri;

import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.pf.common.utility.Log;

public class IntentValidator {
    public static boolean isActionUrlIntent(Intent addCamIntent) {
        Uri intentUri = addCamIntent.getData();
        return null != intentUri &&
                ActionUrlHelper.isYmkScheme(intentUri.toString());
    }
    public static boolean isValidIntent(Intent intent, String sourceClassName) {
        if (intent == null) {
            Log.debug(sourceClassName, "[onNewIntent] intent is null or intent extras is null, not valid");
            return false;
        }
        // An intent that has only extras or only data passes this check; it fails only when both
        // are missing.
        if (intent.getExtras() == null && intent.getData() == null) {
            Log.debug(sourceClassName, "[onNewIntent] intent is null or intent extras is null, not valid");
            return false;
        }
        if (!intent.hasExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID") && !isActionUrlIntent(intent)) {
            Log.debug(sourceClassName, "[onNewIntent] intent didn't contain CategoryID");
            return false;
        }
        return true;
    }
}
