/*
 * Reports whether the device has an H.264 video encoder; the platform codec list is scanned on the
 * first call only, and the answer is cached for all later calls.
 */
package com.torletro.youcammakeup.camera;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

/**
 * Whether the device can record the camera's video: it has an H.264 encoder.
 */
public final class VideoCapability {

    private static Boolean supported;

    private VideoCapability() {
    }

    public static synchronized boolean isSupported() {
        // The method is synchronized, so concurrent first callers scan the codec list once; a null
        // field means no check has run yet.
        if (supported == null) {
            supported = hasEncoder(MediaFormat.MIMETYPE_VIDEO_AVC);
        }
        return supported;
    }

    private static boolean hasEncoder(String mimeType) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            // Decoders are skipped, since recording needs an encoder.
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // A codec counts when any of its listed types matches the MIME type, ignoring
                // case.
                if (type.equalsIgnoreCase(mimeType)) {
                    return true;
                }
            }
        }
        return false;
    }
}
