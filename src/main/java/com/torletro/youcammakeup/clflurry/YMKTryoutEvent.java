/*
 * Builds the YMK_Tryout event sent when a makeup feature is applied. It combines the page in use,
 * the lobby A/B group, the user-selection flag, any exclusive-mode barcode and, for eyebrows, the
 * pending adjustment action and pattern. Static fields carry that context from UI code to the next
 * event: setUserSelection, setAction and setEyebrowsPattern2 store it, and the constructors read
 * it. The eyebrow action is used by one eyebrow event and then cleared, while the pattern and the
 * selection flag stay until set again. applyEvent attaches a feature to an existing event only
 * while YMKApplyBaseEvent.logSingleFeature runs.
 */
package com.torletro.youcammakeup.clflurry;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegroupingViewModel;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.utility.AbTestManager;
import com.pf.ymk.model.YMKFeatures.EventFeature;

import java.util.Locale;
import java.util.Map;

public class YMKTryoutEvent extends YMKApplyBaseEvent {
    public static boolean userSelected = false;
    public static boolean barcodeFlag = false;
    public static Action currentAction;
    public static String eyebrowsPattern;

    public static void setAction(Action currentAction) {
        YMKTryoutEvent.currentAction = currentAction;
    }

    public static void setEyebrowsPattern2(EyeBrowPattern eyebrowsPattern) {
        // Stored as the lower-cased constant name, for example BROW_RESHAPE becomes
        // "brow_reshape"; null clears it.
        YMKTryoutEvent.eyebrowsPattern = eyebrowsPattern == null ? null : eyebrowsPattern.name().toLowerCase();
    }

    public static void setUserSelection(boolean userSelected, boolean isBarcode) {
        YMKTryoutEvent.userSelected = userSelected;
        YMKTryoutEvent.barcodeFlag = isBarcode;
    }

    /**
     * The feature is set before logging and reset to null afterwards, so the same event object can
     * be reused for another feature.
     */
    public static void applyEvent(EventFeature mFeature, AbstractMakeupState.MakeupLayer layer, YMKTryoutEvent mEvent) {
        mEvent.setFeature(mFeature);
        YMKApplyBaseEvent.logSingleFeature(mFeature, layer, mEvent);
        mEvent.setFeature(null);
    }

    public static Action getAction() {
        return currentAction;
    }

    public static String getUserSelectedYesNo() {
        return yesNo(userSelected);
    }

    public YMKTryoutEvent(EventFeature mFeature, @NonNull Page mPage) {
        super("YMK_Tryout", mFeature);
        // ensureParams runs before any put so that params exists even if it was left null.
        ensureParams();
        mPage.addPageParam(params);
        params.put("group_type", AbTestManager.getLobbyGroupKey());
        params.put("is_user_selected", getUserSelectedYesNo());
        if (!TextUtils.isEmpty(ExclusiveModeUnit.getBarcode())) {
            params.put("barcode_id", ExclusiveModeUnit.getBarcode());
        }
        if(mFeature == EventFeature.Eyebrows) {
            if(currentAction != null) {
                params.put("action", currentAction.name().toLowerCase(Locale.US));
                // Clearing the action here means it is reported by one eyebrow event and not
                // repeated on later ones.
                setAction(null);
            }

            if(!TextUtils.isEmpty(eyebrowsPattern)) {
                params.put("eyebrows_pattern", eyebrowsPattern);
            }
        }
    }

    /**
     * Same as the two-argument constructor, plus "lobby_tab" set to the lower-cased item type name
     * when the user is in A/B group B and an item type is given.
     */
    public YMKTryoutEvent(EventFeature mFeature, @NonNull Page mPage, MakeupMenuBottomToolbarRegroupingViewModel.ItemType itemType) {
        super("YMK_Tryout", mFeature);
        ensureParams();
        mPage.addPageParam(params);
        params.put("group_type", AbTestManager.getLobbyGroupKey());
        params.put("is_user_selected", getUserSelectedYesNo());
        if (!TextUtils.isEmpty(ExclusiveModeUnit.getBarcode())) {
            params.put("barcode_id", ExclusiveModeUnit.getBarcode());
        }
        if(mFeature == EventFeature.Eyebrows) {
            if(currentAction != null) {
                params.put("action", currentAction.name().toLowerCase(Locale.US));
                setAction(null);
            }

            if(!TextUtils.isEmpty(eyebrowsPattern)) {
                params.put("eyebrows_pattern", eyebrowsPattern);
            }
        }
        if (AbTestManager.isGroupB() && itemType != null) {
            params.put("lobby_tab", itemType.name().toLowerCase());
        }
    }


    /**
     * The key is derived from the feature name, for example "blush" gives "blush_intensity".
     */
    public void putIntensity(String intensity, String featureName) {
        ensureParams();
        params.put(featureName + "_intensity", intensity);
    }

    @Override
    public void putVersion() {
        ensureParams();
        // Puts "87" into params directly, regardless of the version field.
        params.put("ver", "87");
    }

    public void putParam2(String key, String value) {
        ensureParams();
        params.put(key, value);
    }

    /**
     * Each page writes its "page" value. LIVE_CAM adds the source only for AI_TRANSFER or
     * SHADE_FINDER_CAM, FEATURE_ROOM adds it for any source but BARCODE_SCAN, and NONE writes
     * nothing, not even the page.
     */
    public enum Page {
        LIVE_CAM("livecam") {
            @Override
            public void addPageParam(Map<String, String> params) {
                super.addPageParam(params);
                if(source == Source.AI_TRANSFER||
                        source == Source.SHADE_FINDER_CAM){
                    source.putSource(params);
                }
            }
        },
        FEATURE_ROOM("featureroom"){
            @Override
            public void addPageParam(Map<String, String> params) {
                super.addPageParam(params);
                if(source != Source.BARCODE_SCAN) {
                    source.putSource(params);
                }
            }
        },
        HAIR_CAM("haircam"),
        NONE("") {
            @Override
            public void addPageParam(Map<String, String> params) {
                // do nothing
            }
        };

        private final String name;

        Page(String name) {
            this.name = name;
        }

        /**
         * Returns a new array in declaration order on each call.
         */
        public static Page[] all() {
            return new Page[] {LIVE_CAM,FEATURE_ROOM,HAIR_CAM,NONE};
        }

        public void addPageParam(Map<String, String> params) {
            params.put("page", name);
        }
    }

    public enum Action {
        ARCH,THICKNESS,SHAPE_INTENSITY,COLOR_INTENSITY,HEIGHT,DISTANCE;

        public static Action[] all() {
            return new Action[]{ARCH,THICKNESS,SHAPE_INTENSITY,COLOR_INTENSITY,HEIGHT,DISTANCE};
        }

        /**
         * Matching ignores case, and an unknown name or null falls back to COLOR_INTENSITY: "arch"
         * gives ARCH, "foo" gives COLOR_INTENSITY.
         */
        public static Action fromName(String name) {
            for (Action action:values() ) {
                if(action.name().equalsIgnoreCase(name)) {
                    return action;
                }
            }
            return COLOR_INTENSITY;
        }
    }

    public enum EyeBrowPattern {
        EYEBROWS, BROW_RESHAPE;

        public static EyeBrowPattern[] all() {
            return new EyeBrowPattern[]{EYEBROWS,BROW_RESHAPE};
        }
    }
}
