/*
 * Recording progress pie that tints its image solid red through a colour filter on the inherited
 * paint.
 */
package com.torletro.youcammakeup.video;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

public final class MagicLiveRecordingProgressView extends LiveRecordingProgressView {
    public MagicLiveRecordingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // SRC_IN keeps the image's alpha and replaces its colour, so every visible pixel becomes
        // opaque red.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);
    }
}
