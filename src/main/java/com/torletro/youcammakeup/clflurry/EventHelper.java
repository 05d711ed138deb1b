/*
 * Keeps the current camera type, look fields and extra info in static fields, one copy shared by
 * every caller, with plain getters and setters; each setter changes what every later getter
 * returns. resetOriginalLook restores the original-look values, and isOriginalLook tests for them.
 */
package com.torletro.youcammakeup.clflurry;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pf.ymk.model.YMKFeatures;

public final class EventHelper {

    /**
     * Before any setter runs, the defaults are the makeup camera, empty look strings, the EDIT
     * source and no extra info, so isOriginalLook starts out true.
     */
    public static CamType camType = CamType.MAKEUP;
    public static String lookName = "";
    public static String pelneVel = "";
    public static String lookTitle = "";
    public static LookSource lookSource = LookSource.EDIT;
    @Nullable
    public static String extraInfo = null;

    public static CamType getCamType() {
        return camType;
    }

    public static String getLookName() {
        return lookName;
    }

    public static String getPelneVel() {
        return pelneVel;
    }

    public static String getLookTitle() {
        return lookTitle;
    }

    public static LookSource getLookSource() {
        return lookSource;
    }

    @Nullable
    public static String getExtraInfo() {
        return extraInfo;
    }

    /**
     * Builds a new event from its arguments alone; it reads none of the static fields.
     */
    public static YMKTryoutEvent createTryoutEvent(YMKFeatures.EventFeature event, YMKTryoutEvent.Page page){
        return new YMKTryoutEvent(event, page);
    }

    /**
     * Trace: setPelneVel turns default_original_looks into original, lookTitle becomes Original,
     * and lookName becomes default_original_looks, so isOriginalLook then returns true.
     */
    public static void resetOriginalLook(boolean isEdit) {
        setPelneVel("default_original_looks");
        setLookTitle("Original");
        setLookSource(isEdit ? EventHelper.LookSource.EDIT : EventHelper.LookSource.MAKEUP_CAM);
        setLookName("default_original_looks");
        setExtraInfo(null);
    }

    public static boolean isOriginalLook() {
        return TextUtils.isEmpty(lookName) || "default_original_looks".equals(lookName);
    }

    public static void setCamType(CamType type) {
        camType = type;
    }

    public static void setLookName(String look) {
        EventHelper.lookName = look;
    }

    public static void setPelneVel(String category) {
        // Null, empty and the original-look key all become original; any other string, such as a
        // category name, is kept unchanged.
        if (TextUtils.isEmpty(category) || "default_original_looks".equals(category)) {
            EventHelper.pelneVel = "original";
        } else {
            EventHelper.pelneVel = category;
        }
    }

    public static void setLookTitle(String title) {
        EventHelper.lookTitle = title;
    }

    public static void setLookSource(LookSource source) {
        lookSource = source;
    }

    /**
     * The chosen template's guid while the subscribe store is open (AiHairStyleActivity): kept as the
     * extra info, the guid the subscribe events send; null clears it.
     */
    public static void setTemplateGuid(@Nullable String guid) {
        setExtraInfo(guid);
    }

    public static void setExtraInfo(@Nullable String extraInfo) {
        EventHelper.extraInfo = extraInfo;
    }

    public enum LookSource {
        MAKEUP_CAM, EDIT,
    }

    public enum CamType {
        MAKEUP("makeup"),
        SKINCARE("skincare"),
        HAIRCAM("haircam"),
        AI_TRANSFER_UPLOAD("ai_transfer_upload"),
        AI_TRANSFER_TAKE_PHOTO("ai_transfer_take_photo"),
        PHOTO_MAKEUP("photo_makeup"),
        SHADE_FINDER_CAM("selratia_cam")
        ;

        private final String name;

        CamType(String name) {
            this.name = name;
        }
    }
}
