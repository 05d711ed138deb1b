/*
 * Supplies background presets: a palette of "#aarrggbb" color strings, a GUID-to-color map, and
 * catalogs of built-in and featured BackgroundInfo entries whose data field holds a small sticker
 * JSON. findBuiltInBackground searches the built-in catalog first and the featured one second.
 * Color backgrounds are not stored; createColorBackground builds one on demand from a color key,
 * which serves as both the GUID and the sticker color. Other helpers convert between "#aarrggbb"
 * strings and bare lowercase keys, detect transparent colors, and read a purchase's expiry from
 * the metadata table.
 */
package com.torletro.youcammakeup.utility;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.database.ymk.background.BackgroundInfo;
import com.torletro.youcammakeup.database.ymk.background.BackgroundMetadata;
import com.torletro.youcammakeup.database.ymk.background.BackgroundUsageType;
import com.torletro.youcammakeup.database.ymk.background.EffectPackMetadataDao;
import com.google.common.collect.ImmutableList;
import com.pf.common.android.PackageUtils;

import app.multilayer.DatabaseHelper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class BackgroundColors {
    /**
     * Every entry is "#" plus eight hex digits with alpha first, so toKey turns it into an
     * eight-digit key that isTransparentColor can read.
     */
    public static final String[] PRESET_COLORS = {"#ffffffff", "#ff000000", "#fff8caca", "#ffcda4ce", "#ffe7c3c5", "#fff0ba72",
            "#ffef807f", "#ffbb8f8e", "#ffc0c0c0", "#ff677a80", "#ffafb2db", "#ff8f9498", "#ff95ae8e", "#ffe4e4e4",
            "#ffded9f4", "#ffd6c8d8", "#ffab6fc0", "#ff6868ab", "#fffef5cc", "#ffe8fee2", "#ff35568b", "#ff87ceea",
            "#ffc7e0e1", "#ffaecbcb", "#ffd5f6fe", "#ffc2daf2", "#ff93aec9", "#ff8096ad", "#ff868d9c", "#fffce1fa",
            "#ffff8fc9", "#ffff7c7c", "#fffed2d2", "#fff4d7c6", "#ffebcda7", "#ffe9b9a1", "#ffe3b4b6", "#ffd4c9cd",
            "#ffba9fb2", "#ffab7984", "#ff975257", "#ffe1edc2", "#ffb6c5b2", "#ff97a58c", "#ff5f6e65", "#ff7aa473",
            "#ffb8b07a", "#ffbdaa9c", "#ffbd9157", "#ffac8367", "#ff704e20", "#ffd24778", "#ffbb2649", "#ffff3a70",
            "#ffaa0001", "#fffe0000", "#fffe4c02", "#fffd7400", "#ffffba00", "#fffcdc17", "#ffffff00", "#ffa4db27",
            "#ff75e68c", "#ff59d638", "#ff3c7e34", "#ff008100", "#ff1b4a29", "#ff17bbc5", "#ff0395dd", "#ff0078fe",
            "#ff4547ad", "#ff6545ad", "#ff8d00ff", "#ffa306ba"};

    /**
     * Mapping from built-in background sticker GUID to color.
     */
    public static final Map<String, String> BACKGROUND_COLORS_BY_GUID = Stream.of(new String[][]{
            {"BackGround_20210218_010", "#ffffffff"},
            {"BackGround_20210218_011", "#ff000000"},
            {"BackGround_20210218_002", "#fff8caca"},
            {"BackGround_20210218_009", "#ffcda4ce"},
            {"BackGround_20210218_012", "#ffe7c3c5"},
            {"BackGround_20210218_003", "#fff0ba72"},
            {"BackGround_20210218_005", "#ffef807f"},
            {"BackGround_20210218_006", "#ffbb8f8e"},
            {"BackGround_20210218_008", "#ffc0c0c0"},
            {"BackGround_20210218_013", "#ff677a80"},
            {"BackGround_20210218_015", "#ffafb2db"},
            {"BackGround_20210309_003", "#ff8f9498"},
            {"BackGround_20210218_016", "#ff95ae8e"},
            {"BackGround_20210218_014", "#ff35568b"},
            {"BackGround_20210218_004", "#ff87ceea"},
            {"BackGround_20210218_007", "#ffd24778"},
            {"BackGround_20210309_008", "#ffff0000"},
            {"BackGround_20210309_007", "#ffff4c02"},
            {"BackGround_20210309_006", "#fffd7400"},
            {"BackGround_20210309_002", "#fffcdc17"},
            {"BackGround_20210309_004", "#ffffff00"},
            {"BackGround_20210309_001", "#ff75e68c"},
            {"BackGround_20210309_005", "#ff008100"},
            {"BackGround_20210309_009", "#ff8d00ff"}
    }).collect(Collectors.collectingAndThen(Collectors.toMap(BackgroundColors::getGuid, BackgroundColors::getColor),
            Collections::unmodifiableMap));

    public static final class BackgroundCatalog {
        public static final List<String> LEGACY_GUIDS = ImmutableList.of(
                "BackGround_transparent",
                "BackGround_20200804_004",
                "BackGround_20200804_005");

        public static final List<String> DEFAULT_GUIDS = ImmutableList.of("BackGround_20210218_010");

        /**
         * Built once, when this nested class is first initialized; a later change in what
         * PackageUtils.isNotGooglePlay reports is not reflected here.
         */
        public static final List<BackgroundInfo> BUILT_IN_BACKGROUNDS = createBuiltInBackgrounds();

        /**
         * This GUID is not in BUILT_IN_BACKGROUNDS, so findBuiltInBackground returns this entry
         * for it.
         */
        public static final List<BackgroundInfo> FEATURED_BACKGROUNDS = ImmutableList.of(
                BackgroundInfo.builder()
                        .setGuid("BackGround_20210218_010")
                        .setRootFolder("assets://background/BackGround_20210218_010")
                        .setVersion(1)
                        .setData("{\"version\":1,\"guid\":\"BackGround_20210218_010\",\"background_sticker\":[{\"file_name\":\"background.jpg\",\"align_mode\":\"align_center\",\"sticker_type\":\"static\"}]}")
                        .build());

        /**
         * Two entries point to background.jpg under their asset folders. The transparent color
         * entry, with PURCHASE usage and version 3, is included only when
         * PackageUtils.isNotGooglePlay() is false, so those builds get three entries and the
         * others get two.
         */
        public static List<BackgroundInfo> createBuiltInBackgrounds() {
            BackgroundInfo transparent = BackgroundInfo.builder()
                    .setGuid("BackGround_transparent")
                    .setRootFolder("assets://background/BackGround_transparent")
                    .setUsageType(BackgroundUsageType.PURCHASE)
                    .setVersion(3)
                    .setData("{\"version\":3,\"guid\":BackGround_transparent,\"background_sticker\":[{\"background_color\":\"00000000\",\"sticker_type\":color}]}")
                    .build();

            BackgroundInfo _20200804_004 = BackgroundInfo.builder()
                    .setGuid("BackGround_20200804_004")
                    .setRootFolder("assets://background/BackGround_20200804_004")
                    .setVersion(1)
                    .setData("{\"version\":1,\"guid\":\"BackGround_20200804_004\",\"background_sticker\":[{\"file_name\":\"background.jpg\",\"align_mode\":\"align_center\",\"sticker_type\":\"static\"}]}")
                    .build();
            BackgroundInfo _20200804_005 = BackgroundInfo.builder()
                    .setGuid("BackGround_20200804_005")
                    .setRootFolder("assets://background/BackGround_20200804_005")
                    .setData("{\"version\":1,\"guid\":\"BackGround_20200804_005\",\"background_sticker\":[{\"file_name\":\"background.jpg\",\"align_mode\":\"align_center\",\"sticker_type\":\"static\"}]}")
                    .setVersion(1)
                    .build();
            if (PackageUtils.isNotGooglePlay()) {
                return ImmutableList.of(_20200804_004, _20200804_005);
            } else {
                return ImmutableList.of(transparent, _20200804_004, _20200804_005);
            }
        }
    }

    /**
     * No root folder is set. The guid is expected to be a color key such as toKey yields, because
     * buildColorStickerJson also writes it as background_color. Version 3 matches the version
     * written inside the JSON.
     */
    public static BackgroundInfo createColorBackground(String guid) {
        return new BackgroundInfo.BackgroundInfoBuilder()
                .setGuid(guid)
                .setUsageType(BackgroundUsageType.PURCHASE)
                .setData(buildColorStickerJson(guid))
                .setVersion(3)
                .build();
    }

    /**
     * The guid is concatenated as is into both fields; for example, "ff000000" appears as the guid
     * and as the background_color.
     */
    public static String buildColorStickerJson(String guid) {
        return "{\"version\":3,\"guid\":\"" + guid + "\",\"background_sticker\":" +
                "[{\"background_color\":\"" + guid + "\",\"sticker_type\":color}]}";
    }

    /**
     * Finds a built-in or featured background by GUID.
     */
    @Nullable
    public static BackgroundInfo findBuiltInBackground(String guid) {
        // A GUID present in both lists resolves to the built-in entry. TextUtils.equals treats two
        // nulls as equal, so a null guid matches only an entry whose guid is null.
        for (BackgroundInfo backgroundInfo : BackgroundColors.BackgroundCatalog.BUILT_IN_BACKGROUNDS) {
            if (TextUtils.equals(guid, backgroundInfo.guid)) {
                return backgroundInfo;
            }
        }

        for (BackgroundInfo backgroundInfo : BackgroundCatalog.FEATURED_BACKGROUNDS) {
            if (TextUtils.equals(guid, backgroundInfo.guid)) {
                return backgroundInfo;
            }
        }
        // Reached for any GUID in neither list, including color backgrounds made by
        // createColorBackground.
        return null;
    }

    /**
     * Drops the first character whatever it is, and lowercases with Locale.US so the result does
     * not vary with the device locale: "#FFAABBCC" becomes "ffaabbcc". An empty string throws
     * StringIndexOutOfBoundsException.
     */
    public static String toKey(String color) {
        return color.substring(1).toLowerCase(Locale.US);
    }

    /**
     * Inverse of toKey: "FFAABBCC" becomes "#ffaabbcc".
     */
    public static String toHexColor(String color) {
        return '#' + color.toLowerCase(Locale.US);
    }

    /**
     * getGuid and getColor are the key and value extractors for BACKGROUND_COLORS_BY_GUID;
     * Collectors.toMap throws IllegalStateException on a repeated GUID while the class
     * initializes.
     */
    public static String getGuid(String[] pair) {
        return pair[0];
    }

    public static String getColor(String[] pair) {
        return pair[1];
    }

    /**
     * Accepts the transparent GUID or an eight-digit key; a "#"-prefixed string has length 9 and
     * so returns false.
     */
    public static boolean isTransparentColor(String color) {
        if (color == null) {
            return false;
        }
        if (TextUtils.equals(color, "BackGround_transparent")) {
            return true;
        }
        // Alpha is taken from the first two digits: "80ffffff" gives 128, below 255, so true;
        // "ffffffff" gives 255, so false. A non-hex prefix throws, is caught, and falls through to
        // false.
        if (color.length() == 8) {
            String alpha = color.substring(0, 2);
            try {
                if (Integer.parseInt(alpha, 16) < 255) {
                    return true;
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /**
     * A purchased background is expired when its stored expiry date (BackgroundMetadata.expiredDate, "yyyy/MM/dd"
     * as the server template's expireddate) has passed; no record or no readable date: expired (the locked side).
     */
    public static boolean isExpired(String guid) {
        // Only the first matching row is used. The query runs on the calling thread.
        final List<BackgroundMetadata> rows = EffectPackMetadataDao.INSTANCE.getByTextColumn(
                DatabaseHelper.getReadableDatabase(), "guid", guid);
        if (rows.isEmpty() || TextUtils.isEmpty(rows.get(0).expiredDate)) {
            return true;
        }
        try {
            // The parsed Date is midnight at the start of the stored day in the default time zone,
            // so the result turns true once that midnight has passed.
            final java.util.Date end = new java.text.SimpleDateFormat("yyyy/MM/dd", Locale.US).parse(rows.get(0).expiredDate);
            return end == null || System.currentTimeMillis() > end.getTime();
        } catch (java.text.ParseException e) {
            return true;
        }
    }
}
