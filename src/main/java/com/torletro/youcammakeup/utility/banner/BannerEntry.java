/*
 * Holds one banner's display data (image path, action link, folder id, timing and local-copy
 * flags) and draws it into an ImageView through BannerPrototype.showBanner, falling back to a
 * shared default drawable.
 */
package com.torletro.youcammakeup.utility.banner;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public class BannerEntry {
    /**
     * Static and non-final, so one assignment changes the fallback drawable for every entry at
     * once.
     */
    @DrawableRes
    public static int defaultBannerRes = R.drawable.top_default_banner_16to9;
    public boolean useDefault;
    public String imagePath;
    public Uri imageUri;
    public String folderId;
    public long timestamp;
    public long expireTime;
    public boolean hasValidId;
    public boolean hasLocalCopy;
    public String localPath;

    public BannerEntry(
            boolean useDefault,
            String imagePath,
            Uri imageUri,
            String folderId,
            long timestamp,
            long expireTime,
            boolean hasValidId,
            boolean hasLocalCopy,
            String localPath) {
        this.useDefault = useDefault;
        this.imagePath = imagePath;
        this.imageUri = imageUri;
        this.folderId = folderId;
        this.timestamp = timestamp;
        this.expireTime = expireTime;
        this.hasValidId = hasValidId;
        this.hasLocalCopy = hasLocalCopy;
        this.localPath = localPath;
    }

    /**
     * With useDefault set, a null path is passed, and buildRequest treats a null or empty path as
     * missing and loads defaultBannerRes instead. The tag keys the shared image cache, so
     * loadCached can redraw the same image later.
     */
    public void loadInto(@NonNull Context context, @NonNull ImageView into, boolean preload, @NonNull String tag) {
        BannerPrototype.showBanner(context, into, useDefault ? null : imagePath, preload, defaultBannerRes, tag);
    }
}
