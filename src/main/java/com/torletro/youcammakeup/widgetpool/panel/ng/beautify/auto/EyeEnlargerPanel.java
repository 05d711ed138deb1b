package com.torletro.youcammakeup.widgetpool.panel.ng.beautify.auto;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.BeautifierSliderPanel;

/**
 * The eye enlarger panel that the makeup menu opens for BeautyMode.EYE_ENLARGER (MakeupMenuBottomToolbar's panel
 * class): a beautifier slider, as the smile and teeth rooms have, over the state's eye enlarger level.
 */
public class EyeEnlargerPanel extends BeautifierSliderPanel {

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_ENLARGER;
    }

    @Override
    public MakeupState getEditState() {
        MakeupState state = new MakeupState();
        state.setEyeEnlarge(100);
        return state;
    }

    @Override
    public Stylist.StylistFeature getTaskOptions() {
        return new Stylist.Feature(BeautyMode.EYE_ENLARGER, null);
    }

    @Override
    public void applyProgress(MakeupState makeupState, int progress) {
        makeupState.setEyeEnlarge(progress);
    }

    /** An unset level (negative) shows as 0. */
    @Override
    public float getProgressValue(MakeupState makeupState) {
        return Math.max(makeupState.getEyeEnlarger(), 0);
    }

    @Override
    public void onReset() {
        new YMKPageViewFeatureRoomEvent.Builder().feature(YMKFeatures.EventFeature.EyeEnlarger)
                .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify).send();
    }
}
