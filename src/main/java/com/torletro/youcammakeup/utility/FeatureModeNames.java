/*
 * Gives each makeup feature mode a localized name for the screen reader, and moves accessibility
 * focus to views. getDisplayName looks up a string resource id through nameResId and reads it from
 * the app context that PfCommon holds. The focus helpers call down one chain: focusViewById finds
 * the view in the activity, focusView asks for ACTION_ACCESSIBILITY_FOCUS, and performAction drops
 * null views.
 */
package com.torletro.youcammakeup.utility;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.context.PfCommon;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.SkuBeautyMode;

/**
 * Accessibility helpers of the SKU panels: the spoken name of a makeup feature, and moving the
 * accessibility focus to a view.
 */
public final class FeatureModeNames {

    /**
     * The private constructor leaves only the static helpers to be used.
     */
    private FeatureModeNames() {
    }

    /** The feature's name as the screen reader says it; empty for UNDEFINED. */
    @NonNull
    public static String getDisplayName(@NonNull SkuBeautyMode.FeatureMode featureMode) {
        // A resource id of 0 is never valid, so it marks a mode with no name; passing it to
        // getString would throw Resources.NotFoundException.
        int resId = nameResId(featureMode);
        return resId == 0 ? "" : PfCommon.getContext().getString(resId);
    }

    @StringRes
    private static int nameResId(SkuBeautyMode.FeatureMode featureMode) {
        // Switching on a null enum throws NullPointerException, so featureMode must be set.
        switch (featureMode) {
            case BLUSH:
                return R.string.bc_looks_makeup_blush;
            case SKIN_TONE:
                return R.string.bc_looks_makeup_skin_toner;
            case EYE_SHADOW:
                return R.string.beautifier_eye_shadow;
            case EYE_CONTACT:
                return R.string.beautifier_eye_contact;
            case EYE_BROW:
                return R.string.beautifier_eye_brow;
            case EYE_LINE:
                return R.string.beautifier_eye_lines;
            // EYE_LASHES and EYE_LASHES_MASCARA_MIX share one name, while MASCARA alone gets its
            // own.
            case EYE_LASHES:
            case EYE_LASHES_MASCARA_MIX:
                return R.string.beautifier_eye_lashes;
            case MASCARA:
                return R.string.eyelashes_category_mascara;
            case LIPSTICK:
                return R.string.beautifier_lip_stick;
            case WIG:
                return R.string.beautifier_hair_style;
            case HAIR_DYE:
                return R.string.beautifier_hair_color;
            case EYE_WEAR:
                return R.string.accessories_eyewear;
            case HAIR_BAND:
                return R.string.accessories_hair_band;
            case NECKLACE:
                return R.string.accessories_necklace;
            case EARRINGS:
                return R.string.accessories_earrings;
            case HAT:
                return R.string.accessories_hat;
            case FACE_CONTOUR_PATTERN:
                return R.string.beautifier_face_contour;
            case FACE_HIGHLIGHT:
                return R.string.beautifier_face_highlight;
            // Any mode not listed above takes this branch and ends as an empty display name.
            default:
                return 0;
        }
    }

    /** Moves the accessibility focus to the view; a null view is skipped. */
    public static void focusView(@Nullable View view) {
        performAction(view, AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
    }

    public static void focusViewById(@Nullable Activity activity, @IdRes int viewId) {
        if (activity != null) {
            // findViewById returns null when the id is not in the current layout, and focusView
            // then does nothing.
            focusView(activity.findViewById(viewId));
        }
    }

    /** Performs the accessibility action on the view; false when there is no view or it refused. */
    public static boolean performAction(@Nullable View view, int action, @Nullable Bundle arguments) {
        // The short-circuit keeps performAccessibilityAction from being called on null, and the
        // result is the view's own answer about whether it took the action.
        return view != null && view.performAccessibilityAction(action, arguments);
    }
}
