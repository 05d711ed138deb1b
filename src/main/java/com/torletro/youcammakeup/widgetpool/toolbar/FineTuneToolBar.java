package com.torletro.youcammakeup.widgetpool.toolbar;

import android.app.Activity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.colorpicker.EditingSessionPanel;
import finetune.FineTuneObserver;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;
import com.torletro.youcammakeup.kernelctrl.featurepoints.FeaturePointsDef;

/**
 * The toolbar of the face fine-tune mode (moving the detected feature points by hand): it knows
 * which points a feature edits, whether a fine-tune session is open, and closes the mode through
 * the close listener its host gives it.
 */
public class FineTuneToolBar extends Fragment {

    /** The tab of the fine-tune toolbar a saved state belongs to; NONE for states saved outside it. */
    public enum FineTuneTabType {
        NONE
    }

    /** Whether the "drag the points" hint has been shown in this fine-tune session. */
    private static boolean hintShown;

    private EditingSessionPanel.CloseListener closeListener = EditingSessionPanel.CloseListener.NO_OP;
    @Nullable
    private Activity activity;
    private boolean showing;
    private boolean onlyLoadFromPreset;
    private boolean sessionActive;
    private int selectedIndex;
    private int toolbarVisibility = View.INVISIBLE;
    private final List<FineTuneObserver> observers = new ArrayList<>();

    /** Keeps an observer of the fine-tune edit's changes (the removal room registers one). */
    public void addObserver(FineTuneObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(FineTuneObserver observer) {
        observers.remove(observer);
    }

    /** The feature points that fine-tuning a feature of that beauty mode edits. */
    public static FeaturePointsDef.FeatureSets getFeatureSets(BeautyMode beautyMode, MakeupMode makeupMode) {
        if (makeupMode == MakeupMode.LOOKS || beautyMode == BeautyMode.LOOK) {
            return FeaturePointsDef.FeatureSets.LOOK_SET;
        }
        if (makeupMode == MakeupMode.ACCESSORY) {
            return FeaturePointsDef.FeatureSets.ACCESSORY_SET;
        }
        if (makeupMode == MakeupMode.WIG) {
            return FeaturePointsDef.FeatureSets.HAIR_SET;
        }
        switch (beautyMode) {
            case EYE_SHADOW:
            case EYE_LINES:
            case EYE_LASHES:
            case EYE_CONTACT:
            case RED_EYE_REMOVAL:
            case EYE_BAG_REMOVAL:
                return FeaturePointsDef.FeatureSets.EYE_SET;
            case EYE_SIZE:
            case EYE_ENLARGER:
            case DOUBLE_EYELID:
            case EYE_SPARKLE:
                return FeaturePointsDef.FeatureSets.EYE_FEATURE_SET;
            case EYE_BROW:
            case EYE_BROW_SHAPE:
                return FeaturePointsDef.FeatureSets.EYEBROW_SET;
            case LIP_STICK:
            case LIP_ART:
            case TEETH_WHITENER:
            case SMILE:
                return FeaturePointsDef.FeatureSets.MOUTH_SET;
            case FACE_CONTOUR:
            case CONTOUR_NOSE:
                return FeaturePointsDef.FeatureSets.CONTOUR_NOSE_SET;
            case FACE_RESHAPE:
            case FACE_RESHAPE_LEFT:
            case FACE_RESHAPE_RIGHT:
            case FACE_RESHAPER:
                return FeaturePointsDef.FeatureSets.RESHAPE_SET;
            case BLEMISH_REMOVAL:
                return FeaturePointsDef.FeatureSets.PIMPLE_SET;
            case FACE_ART:
            case MUSTACHE:
                return FeaturePointsDef.FeatureSets.FACE_TATTOO_SET;
            case HAIR_DYE:
            case WIG:
                return FeaturePointsDef.FeatureSets.HAIR_SET;
            case EYE_WEAR:
            case HAT:
            case HAIR_BAND:
            case NECKLACE:
            case EARRINGS:
            case ACCESSORY:
                return FeaturePointsDef.FeatureSets.ACCESSORY_SET;
            default:
                return FeaturePointsDef.FeatureSets.SKIN_SET;
        }
    }

    public static FeaturePointsDef.FeatureSets getFeatureSets(MakeupMode makeupMode, BeautyMode beautyMode) {
        return getFeatureSets(beautyMode, makeupMode);
    }

    /** Starts the next fine-tune session from scratch (the hint shows again). */
    public static void resetState() {
        hintShown = false;
    }

    public static void clearHint() {
        hintShown = false;
    }

    public static boolean isHintShown() {
        return hintShown;
    }

    public static void setHintShown() {
        hintShown = true;
    }

    public void setActivity(@Nullable Activity activity) {
        this.activity = activity;
    }

    public void detach(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
        closeListener = EditingSessionPanel.CloseListener.NO_OP;
    }

    public void setCloseListener(@Nullable EditingSessionPanel.CloseListener listener) {
        closeListener = listener == null ? EditingSessionPanel.CloseListener.NO_OP : listener;
    }

    public void setToolbarVisibility(int visibility) {
        toolbarVisibility = visibility;
        final View view = getView();
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public int getToolbarVisibility() {
        return toolbarVisibility;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setOnlyLoadFromPreset(boolean onlyLoadFromPreset) {
        this.onlyLoadFromPreset = onlyLoadFromPreset;
    }

    public boolean isOnlyLoadFromPreset() {
        return onlyLoadFromPreset;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    /** Opens a fine-tune session at the first tab. */
    public void initialize() {
        selectedIndex = 0;
        sessionActive = true;
    }

    /** Opens a fresh fine-tune session, shows the toolbar and tells the listener that it started. */
    public void start(@Nullable com.torletro.youcammakeup.skincare.emulationremoval.EditingSessionPanel.OnFineTuneListener listener) {
        reset();
        initialize();
        show();
        if (listener != null) {
            listener.onFineTuneStarted();
        }
    }

    public void reset() {
        resetPanel();
    }

    /** Leaves the session without keeping the state of its tabs. */
    public void resetPanel() {
        selectedIndex = 0;
        sessionActive = false;
        resetState();
    }

    public void show() {
        showing = true;
        setToolbarVisibility(View.VISIBLE);
    }

    public void refreshLayout() {
        setToolbarVisibility(showing ? View.VISIBLE : toolbarVisibility);
    }

    public void updateButtons() {
        final View view = getView();
        if (view != null) {
            view.setEnabled(sessionActive);
        }
    }

    public void onHidden() {
        showing = false;
        sessionActive = false;
    }

    /** Closes the fine-tune mode through the host's close listener. */
    public void closePanel() {
        onHidden();
        closeListener.close();
    }

    public void close() {
        closePanel();
    }

    /** The back key closes the fine-tune mode. */
    public void handleBack() {
        closePanel();
    }
}
