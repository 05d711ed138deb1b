/*
 * Starts the SKU database setup again and returns at once; a success does nothing, and a failure
 * is only logged.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import android.app.Activity;

import com.pf.common.utility.Log;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;

import io.reactivex.internal.functions.Functions;

/** Loads the brand's SKUs again once the consultation's country has changed. */
public final class SkuReloadHelper {
    private SkuReloadHelper() {
    }

    public static void reload(Activity activity) {
        // The subscription is dropped, so callers cannot cancel or await the reload.
        ConsultationModeUnit.initSkuDatabase(activity).subscribe(Functions.EMPTY_ACTION,
                error -> Log.warnWithThrowable("SkuReloadHelper", "reload", error));
    }
}
