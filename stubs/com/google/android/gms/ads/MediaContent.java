// Stand-in for Google Mobile Ads' MediaContent: not served by a registry. A native ad's main image or video.
package com.google.android.gms.ads;

public interface MediaContent {
    boolean hasVideoContent();
}
