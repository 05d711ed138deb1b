/*
 * Receives progress fractions; DownloadTask sends values up to 1.0.
 */
package com.pf.common.network;

import androidx.annotation.FloatRange;

public interface ProgressListener {
    void onProgress(@FloatRange double progress);
}
