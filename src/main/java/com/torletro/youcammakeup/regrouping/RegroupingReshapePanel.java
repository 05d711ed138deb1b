package com.torletro.youcammakeup.regrouping;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.torletro.youcammakeup.activity.EditViewActivity;

import torvinor.EyeEditCallback;

/**
 * The reshape panel that the editor opens over its animation room (EditViewActivity.showRegroupingPanel, tag
 * "RegroupingReshapePanel") for one beauty mode and sub type. It keeps the mode it shows, the tutorial callback, whether
 * the first-run guide lets the user touch it, and the offsets the editor gives it above the subscription reminder.
 * It builds no views of its own, so it has no guide views to point at.
 */
public class RegroupingReshapePanel extends Fragment {

    private BeautyMode beautyMode;
    private ItemSubType itemSubType;
    @Nullable
    private EyeEditCallback config;
    private boolean interactionEnabled = true;
    private int panelOffset;
    private int toastOffset;

    /**
     * Whether the regrouped menu opens the mode in this panel rather than in the mode's own room: the panel builds no
     * view, so no mode; each opens its own room.
     */
    public static boolean isSupportedMode(@Nullable BeautyMode beautyMode) {
        return false;
    }

    /** Needed by the fragment manager to restore the panel. */
    public RegroupingReshapePanel() {
    }

    public RegroupingReshapePanel(BeautyMode beautyMode, ItemSubType itemSubType) {
        this.beautyMode = beautyMode;
        this.itemSubType = itemSubType;
    }

    /** The tutorial callback, or null when the regrouped editor is off. */
    public void setConfig(@Nullable EyeEditCallback config) {
        this.config = config;
    }

    /** The guide's reshape step lets the user touch the panel again. */
    public void enableInteraction() {
        interactionEnabled = true;
        updateInteraction();
    }

    /** The guide leaves its reshape step: the panel takes no touches until enabled again. */
    public void disableInteraction() {
        interactionEnabled = false;
        updateInteraction();
    }

    private void updateInteraction() {
        View view = getView();
        if (view != null) {
            view.setEnabled(interactionEnabled);
        }
    }

    /** The view the guide's reshape step points at first; null, as the panel builds none. */
    @Nullable
    public View getFirstGuideView() {
        return null;
    }

    /** The guide's fallback view for the reshape step; null, as the panel builds none. */
    @Nullable
    public View getSecondGuideView() {
        return null;
    }

    /** Moves the panel up by offset (the reminder's height) while enabled, back to its place when not. */
    public void setPanelOffset(boolean enabled, int offset) {
        panelOffset = enabled ? offset : 0;
        View view = getView();
        if (view != null) {
            view.setTranslationY(-panelOffset);
        }
    }

    /** The offset of the panel's toasts above the reminder; zero when disabled. */
    public void updateToastOffset(boolean enabled, int offset) {
        toastOffset = enabled ? offset : 0;
    }

    /** Shows or hides the panel's view (the editor hides it when it closes a feature panel); no animation is built. */
    public void updateVisibility(boolean visible, boolean animate) {
        View view = getView();
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The panel shows no undo/redo state of its own: nothing to refresh. */
    public void onUndoRedoStateChanged() {
    }

    /** The look detail picked a mode: the panel switches to it and the editor applies it. */
    public void selectBeautyMode(BeautyMode beautyMode, ItemSubType itemSubType) {
        this.beautyMode = beautyMode;
        this.itemSubType = itemSubType;
        if (getActivity() instanceof EditViewActivity) {
            ((EditViewActivity) getActivity()).applyMakeupModeWhenReady(beautyMode.getMakeupMode(), beautyMode, itemSubType);
        }
    }
}
