/*
 * Sends "YMK_Live_Photo" with the user's action under "operation".
 */
package com.torletro.youcammakeup.clflurry;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * An action in the photo library's live photo view.
 */
public class YMKLivePhotoEvent extends FlurryBaseEvent {

    public enum Operation {
        Show,
        Album,
        Makeup,
        Share
    }

    public YMKLivePhotoEvent(@NonNull Operation operation) {
        super("YMK_Live_Photo");
        Map<String, String> params = new HashMap<>();
        // Locale.US keeps the lower-casing the same on every device locale, so Album always logs
        // "album".
        params.put("operation", operation.name().toLowerCase(java.util.Locale.US));
        finalizeParams(params);
    }
}
