package app.ads;

import a7.c_2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.pf.common.utility.Log;

import app.context.PfCommon;
import q7.g_2;

public class AdUtils {
    public static boolean isExpired(long loadTime) {
        // Zero means no load time was set, which is treated as fresh.
        if (loadTime == 0) {
            return false;
        }
        // Whole seconds since loadTime, compared with the current expiry, 3600 by default.
        int diff = (int) (System.currentTimeMillis() - loadTime) / 1000;
        return diff >= CacheDurations.currentExpirySeconds;
    }

    public static void preloadIcon(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        g_2 options = new g_2()
                .i(c_2.c)
                .s0(true);
        // Uses the shared application context, so the preload does not depend on any screen.
        Glide.with(PfCommon.getContext())
                .load(url)
                .a(options)
                .preload();
    }

    public static void logInfo(@NonNull String message) {
        Log.debug("PFAdWrapper", message);
    }
}
