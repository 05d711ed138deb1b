/*
 * Holds one camera background setting: an id, a theme id, a directory, a version and two sticker
 * lists, with sticker fields read by Gson from snake_case keys. validate rejects a config that has
 * no setting. hasSameSettingAs decides whether two configs count as the same, using only the id
 * and the theme id. BackgroundSettingBuilder wraps a setting into a config.
 */
package com.pf.makeupcam.camera;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;

import java.util.List;

@Gsonlizable
public final class BackgroundConfig implements Validatable {
    /**
     * May be null, which stands for "no background"; validate throws for that case.
     */
    private final BackgroundSetting backgroundSetting;

    public BackgroundConfig(BackgroundSetting backgroundSetting) {
        this.backgroundSetting = backgroundSetting;
    }

    /**
     * Only checks that the setting is present; its id, directory and sticker lists may still be
     * null.
     */
    @Override
    public void validate() {
        if (backgroundSetting == null) {
            throw new NullPointerException("background setting are null");
        }
    }

    public BackgroundSetting getBackgroundSetting() {
        return backgroundSetting;
    }

    /**
     * Compares only id and themeId, so configs that differ in directory, version or stickers count
     * as the same. TextUtils.equals treats two null ids as equal. Both configs must hold a
     * non-null setting, since each backgroundSetting is dereferenced.
     */
    public boolean hasSameSettingAs(BackgroundConfig config) {
        final boolean idEquals = TextUtils.equals(backgroundSetting.id, config.backgroundSetting.id);
        final boolean themeIdEquals = TextUtils.equals(backgroundSetting.themeId, config.backgroundSetting.themeId);

        return idEquals && themeIdEquals;
    }

    /**
     * Sticker file names are resolved against directory. backgroundStickers become background
     * layers and overlayStickers become overlay layers.
     */
    public static class BackgroundSetting {
        public final String id;
        public final String directory;
        public final String themeId;
        public final int version;
        public final List<StickerItem> backgroundStickers;
        public final List<StickerItem> overlayStickers;


        public BackgroundSetting(String id, String directory, String themeId, int version, List<StickerItem> backgroundSticker, List<StickerItem> overStickers) {
            this.id = id;
            this.directory = directory;
            this.themeId = themeId;
            this.version = version;
            this.backgroundStickers = backgroundSticker;
            this.overlayStickers = overStickers;
        }
    }

    /**
     * Mutable one-field builder; build passes whatever setting was set, null if none, into a new
     * config without validating it.
     */
    public static class BackgroundSettingBuilder {
        public BackgroundSetting setting;

        public BackgroundSettingBuilder setSetting(BackgroundSetting setting) {
            this.setting = setting;
            return this;
        }

        public BackgroundConfig build() {
            return new BackgroundConfig(setting);
        }
    }

    @Gsonlizable
    public static final class StickerItem {
        /**
         * Gson maps the snake_case JSON keys onto these final fields.
         */
        @SerializedName("file_name") public final String fileName;
        @SerializedName("align_mode") public final String alignMode;
        @SerializedName("sticker_type") public final String stickerType;
        @SerializedName("background_color") public final String backgroundColor;

        /**
         * No-arg constructor gives Gson an instance whose final fields it then fills by
         * reflection.
         */
        public StickerItem() {
            fileName = null;
            alignMode = null;
            stickerType = null;
            backgroundColor = null;
        }

        public StickerItem(String fileName, String alignMode, String stickerType, String backgroundColor) {
            this.fileName = fileName;
            this.alignMode = alignMode;
            this.stickerType = stickerType;
            this.backgroundColor = backgroundColor;
        }
    }
}
