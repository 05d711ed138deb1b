/*
 * Turns a stored background record into a ready-to-use model. BackgroundInfoBuilder carries the
 * raw fields, and the constructor parses the UI data, either from its JSON or, when there is none,
 * from the image files in rootFolder. It then derives the effective version, builds one frame
 * provider per sticker and sets two flags by scanning the stickers. These steps depend on each
 * other in order: parseData must exist before the version is chosen, and before the providers and
 * flags are derived from its sticker lists. Parsing never throws; a failure falls back to an empty
 * BackgroundUiData with version 0.
 */
package com.torletro.youcammakeup.database.ymk.background;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.io.IO;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.BackgroundConfig;
import color.ColorUtils;
import com.torletro.youcammakeup.utility.networkcache.JsonConverter;
import validation.Preconditions2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Gsonlizable
public final class BackgroundInfo {
    public final String data;
    public final String expiredDate;
    public final String guid;

    /**
     * Never null: both parse paths return an empty BackgroundUiData instead of failing.
     */
    private final BackgroundUiData parseData;
    private final boolean isFromLiveToEdit;
    public final boolean isDeleted;
    public final BackgroundUsageType usageType;

    public final String rootFolder;

    public final int version;

    private final List<BackgroundItem2> foregroundFrameProviders = new ArrayList<>();
    private final List<BackgroundItem2> backgroundFrameProviders = new ArrayList<>();
    private boolean hasTransparentColor;
    private boolean isStickerTypeSingleColor;

    public BackgroundInfo(BackgroundInfoBuilder builder) {
        this.guid = BackgroundInfoBuilder.getGuid(builder);
        this.usageType = BackgroundInfoBuilder.getUsageType(builder);
        this.expiredDate = BackgroundInfoBuilder.getExpiredDate(builder);
        this.rootFolder = BackgroundInfoBuilder.getRootFolder(builder);
        this.data = BackgroundInfoBuilder.getData(builder);
        this.isDeleted = BackgroundInfoBuilder.isDeleted(builder);
        this.parseData = TextUtils.isEmpty(BackgroundInfoBuilder.getData(builder)) ?
                parseUiDataFromFolder(this.guid, this.rootFolder) :
                parseUiData(BackgroundInfoBuilder.getData(builder));
        // The parsed version wins when it is positive. For example, JSON with version 3 gives 3,
        // while a failed parse (version 0) with a builder version of 2 gives 2. The folder path
        // always reports 1.
        this.version = this.parseData.version > 0 ? this.parseData.version : BackgroundInfoBuilder.getVersion(builder);
        this.isFromLiveToEdit = BackgroundInfoBuilder.isFromLiveToEdit(builder);
        this.initFrameProviders();
        this.detectTransparentColor();
        this.detectSingleColorSticker();
    }

    public static BackgroundInfoBuilder builder() {
        return new BackgroundInfoBuilder();
    }

    /**
     * Builds version-1 UI data from fixed file names. foreground.jpg and background.jpg each
     * become one centered static sticker when they exist, so the result has zero or one sticker on
     * each side. Both missing is only logged, not rejected.
     */
    public static BackgroundUiData parseUiDataFromFolder(String guid, String rootFolder) {
        try {
            final String foregroundImage = "foreground.jpg";
            final String backgroundImage = "background.jpg";
            List<BackgroundConfig.StickerItem> foregroundStickers = new ArrayList<>();
            File foregroundImageFile = new File(rootFolder, foregroundImage);
            if (foregroundImageFile.exists()) {
                foregroundStickers.add(new BackgroundConfig.StickerItem(foregroundImage, "align_center", "static", null));
            }

            List<BackgroundConfig.StickerItem> backgroundStickers = new ArrayList<>();
            File backgroundImageFile = new File(rootFolder, backgroundImage);
            if (backgroundImageFile.exists()) {
                backgroundStickers.add(new BackgroundConfig.StickerItem(backgroundImage, "align_center", "static", null));
            }
            if (CollectionUtils.isCollectionEmpty(backgroundStickers) && CollectionUtils.isCollectionEmpty(foregroundStickers)) {
                Log.error("BackgroundInfo", "Background " + guid + " has empty foreground and background, please check path: " + rootFolder);;
            }
            return  new BackgroundUiData(1, guid, "thumbnail.jpg", foregroundStickers, backgroundStickers);
        } catch (Throwable tr) {
            Log.errorWithThrowable("BackgroundInfo", "[parseUiData] failed", tr);
            return new BackgroundUiData();
        }
    }

    public static BackgroundUiData parseUiData(String text) {
        try {
            // A null result from the converter fails checkNotNull, so it falls back to the empty
            // default like any parse error.
            return Preconditions2.checkNotNull(JsonConverter.DEFAULT.fromJson(text, BackgroundUiData.class));
        } catch (Throwable tr) {
            Log.errorWithThrowable("BackgroundInfo", "[parseUiData] failed", tr);
            return new BackgroundUiData();
        }
    }

    @NonNull
    public String getBackgroundColor() {
        // Only version 3 and above reads a color, and then only from the first background sticker;
        // an older version, an empty list or an empty color all give "".
        if (this.version >= 3) {
            List<BackgroundConfig.StickerItem> backgroundStickers = this.getBackgroundStickers();
            if (!CollectionUtils.isCollectionEmpty(backgroundStickers)) {
                String color = backgroundStickers.get(0).backgroundColor;
                return TextUtils.isEmpty(color) ? "" : color;
            }
        }
        return "";
    }

    public List<BackgroundItem2> getBackgroundFrameProviders() {
        return this.backgroundFrameProviders;
    }

    public List<BackgroundConfig.StickerItem> getBackgroundStickers() {
        return parseData.backgroundStickers;
    }

    /** The background's items: its background stickers (what callers read the file name of). */
    public List<BackgroundConfig.StickerItem> getItems() {
        return getBackgroundStickers();
    }

    public String getId() {
        return guid;
    }

    /** The image that shows the background: its thumbnail. */
    @NonNull
    public String getImagePath() {
        return getThumbnailPath();
    }

    public List<BackgroundItem2> getForegroundFrameProviders() {
        return foregroundFrameProviders;
    }

    public List<BackgroundConfig.StickerItem> getForegroundStickers() {
        return parseData.foregroundStickers;
    }

    @Nullable
    public String getGuidIfNotSingleColor() {
        // Null when any sticker is of type "color", as detectSingleColorSticker decides.
        return isStickerTypeSingleColor ? null : guid;
    }

    @NonNull
    public String getThumbnailPath() {
        // Version 2 takes the thumbnail file name from the parsed data, while versions 1 and 3 use
        // the fixed name thumbnail.jpg. Any other version, or an empty rootFolder, gives "".
        if (!TextUtils.isEmpty(this.rootFolder)) {
            if (this.version == 2) {
                return IO.ensureTrailingSeparator(this.rootFolder) + this.parseData.thumbnail;
            } else if (this.version == 1 || this.version == 3) {
                return IO.ensureTrailingSeparator(this.rootFolder) + "thumbnail.jpg";
            }
        }
        return "";
    }

    public boolean hasTransparentColor() {
        return hasTransparentColor;
    }

    public boolean isStickerTypeSingleColor() {
        return this.isStickerTypeSingleColor;
    }

    /**
     * Providers are appended to lists that are never cleared; the constructor calls this once. The
     * live-to-edit path passes each sticker's position and whether it is a foreground sticker,
     * while the other path passes the shared bestFrameIndex instead.
     */
    public final void initFrameProviders() {
        if (isFromLiveToEdit) {
            for (int i = 0; i < parseData.foregroundStickers.size(); i++) {
                foregroundFrameProviders.add(new LiveFrameBackground(parseData.foregroundStickers.get(i), rootFolder, true, i));
            }
            for (int i = 0; i < parseData.backgroundStickers.size(); i++) {
                backgroundFrameProviders.add(new LiveFrameBackground(parseData.backgroundStickers.get(i), rootFolder, false, i));
            }
        } else {
            for (BackgroundConfig.StickerItem foregroundSticker : parseData.foregroundStickers) {
                foregroundFrameProviders.add(new ImageBackground(foregroundSticker, rootFolder, parseData.bestFrameIndex));
            }
            for (BackgroundConfig.StickerItem backgroundSticker : parseData.backgroundStickers) {
                backgroundFrameProviders.add(new ImageBackground(backgroundSticker, rootFolder, parseData.bestFrameIndex));
            }
        }
    }

    public final void detectTransparentColor() {
        // Background stickers are checked before foreground ones, and the first "color" sticker
        // (matched ignoring case) whose color ColorUtils.isTransparentColor accepts sets the flag.
        for (BackgroundConfig.StickerItem backgroundSticker : parseData.backgroundStickers) {
            if ("color".equalsIgnoreCase(backgroundSticker.stickerType) && ColorUtils.isTransparentColor(backgroundSticker.backgroundColor)) {
                hasTransparentColor = true;
                return;
            }
        }
        for (BackgroundConfig.StickerItem foregroundSticker : parseData.foregroundStickers) {
            if ("color".equalsIgnoreCase(foregroundSticker.stickerType) && ColorUtils.isTransparentColor(foregroundSticker.backgroundColor)) {
                hasTransparentColor = true;
                return;
            }
        }
    }

    /**
     * Any sticker of type "color", matched ignoring case on either side, sets the flag; the flag
     * is never reset to false once set.
     */
    public final void detectSingleColorSticker() {
        for (BackgroundConfig.StickerItem backgroundSticker : parseData.backgroundStickers) {
            if ("color".equalsIgnoreCase(backgroundSticker.stickerType)) {
                this.isStickerTypeSingleColor = true;
                return;
            }
        }
        for (BackgroundConfig.StickerItem foregroundSticker : parseData.foregroundStickers) {
            if ("color".equalsIgnoreCase(foregroundSticker.stickerType)) {
                this.isStickerTypeSingleColor = true;
                return;
            }
        }
    }

    public static final class BackgroundInfoBuilder {
        public String data;
        public String expiredDate;
        public String guid;
        public String rootFolder;
        public BackgroundUsageType usageType;
        public boolean isDeleted;
        public boolean isFromLiveToEdit;
        public int version;

        public BackgroundInfoBuilder() {
        }

        /**
         * Static accessors that the BackgroundInfo constructor uses to read the builder's fields.
         */
        public static String getGuid(BackgroundInfoBuilder builder) {
            return builder.guid;
        }

        public static BackgroundUsageType getUsageType(BackgroundInfoBuilder builder) {
            return builder.usageType;
        }

        public static String getExpiredDate(BackgroundInfoBuilder builder) {
            return builder.expiredDate;
        }

        public static String getRootFolder(BackgroundInfoBuilder builder) {
            return builder.rootFolder;
        }

        public static String getData(BackgroundInfoBuilder builder) {
            return builder.data;
        }

        public static boolean isDeleted(BackgroundInfoBuilder builder) {
            return builder.isDeleted;
        }

        public static int getVersion(BackgroundInfoBuilder builder) {
            return builder.version;
        }

        public static boolean isFromLiveToEdit(BackgroundInfoBuilder builder) {
            return builder.isFromLiveToEdit;
        }

        public BackgroundInfo build() {
            return new BackgroundInfo(this);
        }

        public BackgroundInfoBuilder setData(String data) {
            this.data = data;
            return this;
        }

        public BackgroundInfoBuilder setExpiredDate(String expiredDate) {
            this.expiredDate = expiredDate;
            return this;
        }

        public BackgroundInfoBuilder setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public BackgroundInfoBuilder setDeleted(boolean deleted) {
            this.isDeleted = deleted;
            return this;
        }

        /**
         * Takes no argument and can only turn the flag on; a builder that never calls it builds
         * with the non-live image providers.
         */
        public BackgroundInfoBuilder setFromLiveToEdit() {
            this.isFromLiveToEdit = true;
            return this;
        }

        public BackgroundInfoBuilder setRootFolder(String rootFolder) {
            this.rootFolder = rootFolder;
            return this;
        }

        public BackgroundInfoBuilder setUsageType(BackgroundUsageType usageType) {
            this.usageType = usageType;
            return this;
        }

        public BackgroundInfoBuilder setVersion(int version) {
            this.version = version;
            return this;
        }
    }

    /**
     * Gson maps the JSON keys foreground_sticker, background_sticker and best_frame_index onto
     * these fields.
     */
    @Gsonlizable
    public static final class BackgroundUiData {

        public final int version;

        public final String guid;

        public final String thumbnail;

        @SerializedName("foreground_sticker")
        public final List<BackgroundConfig.StickerItem> foregroundStickers;

        @SerializedName("background_sticker")
        public final List<BackgroundConfig.StickerItem> backgroundStickers;

        @SerializedName("best_frame_index")
        public final int bestFrameIndex;

        /**
         * The fallback used on a parse failure: version 0, empty strings and empty immutable
         * lists. Gson also uses this constructor when one is available, so fields missing from the
         * JSON keep these defaults.
         */
        public BackgroundUiData() {
            this.version = 0;
            this.guid = "";
            this.thumbnail = "";
            this.foregroundStickers = Collections.emptyList();
            this.backgroundStickers = Collections.emptyList();
            this.bestFrameIndex = 0;
        }

        public BackgroundUiData(int version, String guid, String thumbnail, List<BackgroundConfig.StickerItem> foregroundStickers, List<BackgroundConfig.StickerItem> backgroundStickers) {
            this.version = version;
            this.guid = guid;
            this.thumbnail = thumbnail;
            this.foregroundStickers = foregroundStickers;
            this.backgroundStickers = backgroundStickers;
            // bestFrameIndex is always 0 on this path, which serves the folder-based data.
            this.bestFrameIndex = 0;
        }
    }
}
