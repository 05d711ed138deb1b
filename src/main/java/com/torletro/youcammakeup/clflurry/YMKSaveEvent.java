/*
 * Builds the YMK_Save analytics event when a look is saved, combining per-save arguments with
 * static state (changed, saveButton, body tuner values, effectName) set elsewhere before the event
 * is created. The constructor writes change, look, creation and A/B keys, then lets the chosen
 * Page add its own keys; LIVE_CAM_PREVIEW reads back the saveButton the constructor stored first,
 * and SAVING_PAGE adds source and change. Static helpers add skin concern, animation and body
 * tuner details to an event, setting a feature on it only around their own log calls.
 */
package com.torletro.youcammakeup.clflurry;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.utility.AbTestManager;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.pf.ymk.model.YMKFeatures;

import java.util.Map;
import java.util.Set;

public class YMKSaveEvent extends YMKApplyBaseEvent {
    /**
     * putSkinConcern intersects by exact string equality, so allLookNames must hold these same
     * prefix strings, or the full name in the case of AllWrinkle.
     */
    public static final Set<String> skinConcernFeatures = ImmutableSet.of(
            YMKFeatures.EventFeature.BlemishRemoval.getPrefixName(),
            YMKFeatures.EventFeature.DarkCircle.getPrefixName(),
            YMKFeatures.EventFeature.EyeBagRemoval.getPrefixName(),
            YMKFeatures.EventFeature.PoreRemoval.getPrefixName(),
            YMKFeatures.EventFeature.RednessRemoval.getPrefixName(),
            YMKFeatures.EventFeature.ShineRemoval.getPrefixName(),
            YMKFeatures.EventFeature.UnevenSkintone.getPrefixName(),
            YMKFeatures.EventFeature.AllWrinkle.getName()
    );

    public enum SaveButton {
        SHARE("share"),
        SAVE("save"),
        /**
         * ELSE writes an empty save_btn value rather than leaving the key out.
         */
        ELSE("");

        private final String name;

        SaveButton(String name) {
            this.name = name;
        }

        public static SaveButton[] all() {
            return SaveButton.values();
        }

        public void putSaveButton(Map<String, String> params) {
            params.put("save_btn", name);
        }
    }

    public enum Page {
        LIVECAM_AUTO("livecam_auto"),
        LIVE_CAM_PREVIEW("livecam_preview") {
            @Override
            public void putPage(Map<String, String> params) {
                super.putPage(params);
                // Relies on the static saveButton the constructor set just before putPage; a null
                // button would fail here.
                getSaveButton().putSaveButton(params);
            }
        },
        SAVING_PAGE("savingpage") {
            @Override
            public void putPage(Map<String, String> params) {
                super.putPage(params);
                // source here is the static source inherited from YMKApplyBaseEvent, the same one
                // the constructor writes from.
                source.putSource(params);
                putChangeParams(params);
            }
        };

        private final String name;

        Page(String name) {
            this.name = name;
        }

        public static Page[] all() {
            return Page.values();
        }

        public void putPage(Map<String, String> params) {
            params.put("page", name);
        }
    }

    public static boolean changed;
    /**
     * Boxed so null can mean no value, in which case applyBodyTuner skips logBodyTuner.
     */
    public static Boolean bodyTunerFlag;
    public static int bodyTunerLevel;
    public static String effectName = "";
    public Page page;
    /**
     * Shared by all instances and overwritten by each constructor, so it holds the button of the
     * most recent save event.
     */
    public static SaveButton saveButton = null;

    public YMKSaveEvent(@NonNull Page page, SaveButton button, boolean isCreative) {
        super("YMK_Save", null);
        // Stored before page.putPage runs, since LIVE_CAM_PREVIEW reads it back through
        // getSaveButton.
        saveButton = button;
        this.page = page;
        putChange(params);
        // effect_guid is left out when the original look is applied.
        if (!EventHelper.isOriginalLook()) {
            params.put("effect_guid", EventHelper.getLookName());
        }
        params.put("user_create", yesNo(isCreative));
        params.put("group_type", AbTestManager.getLobbyGroupKey());
        YMKApplyBaseEvent.source.putEventParams(params);
        page.putPage(params);
        putFavoriteUse();
    }

    public static void putSkinConcern(YMKSaveEvent event, Set<String> allLookNames) {
        // The view follows the iteration order of allLookNames, so two matching names join as
        // first^second in that order; with no match the joined string is empty and skin_concern
        // stays unset.
        Sets.SetView<String> skinConcernEffects = Sets.intersection(allLookNames, skinConcernFeatures);
        String eventParam = Joiner.on('^').join(skinConcernEffects);
        if (!TextUtils.isEmpty(eventParam)) {
            event.params.put("skin_concern", eventParam);
        }
    }

    public static void putChange(Map<String, String> params) {
        params.put("change", yesNo(changed));
    }

    public static void setChanged(boolean changed) {
        YMKSaveEvent.changed = changed;
    }

    /** Whether the save button was clicked in this edit (EditViewActivity clears it on entering the result page). */
    public static boolean saveClicked;

    public static void setSaveClicked(boolean clicked) {
        saveClicked = clicked;
    }

    @Override
    public YMKApplyBaseEvent build() {
        // Intensity entries are dropped before the base build runs.
        removeIntensityEntries();
        return super.build();
    }

    /**
     * Uses the version registered for YMK_Save; ensureParams comes first so params exists before
     * the put.
     */
    @Override
    public void putVersion() {
        ensureParams();
        params.put("ver", FlurryBaseEvent.getVersionForEvent("YMK_Save"));
    }

    public static void putChangeParams(Map params) {
        putChange(params);
    }

    public static SaveButton getSaveButton() {
        return saveButton;
    }

    public static void applyAnimationEvent(String effectGuid, String stickerGuid, YMKSaveEvent event) {
        // Animation is set only around the two log calls and cleared to null after them.
        event.setFeature(YMKFeatures.EventFeature.Animation);
        logEffectGuid(effectGuid, event);
        logStickerGuid(stickerGuid, event);
        event.setFeature(null);
    }

    public static void applyBodyTuner(YMKApplyBaseEvent event) {
        event.setFeature(YMKFeatures.EventFeature.BodyTuner);
        // effectName is logged with an empty second argument.
        logProtectUse(effectName, "", event);
        if (bodyTunerFlag != null) {
            logBodyTuner(bodyTunerFlag, event);
        }
        // The level is logged on every call, as 0 if it was never set.
        logBodyCount(bodyTunerLevel, event);
        event.setFeature(null);
    }
}
