package com.torletro.youcammakeup.widgetpool.panel.ng.beautify.auto;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.BeautifierSliderPanel;

/**
 * The face reshaper panel that the makeup menu opens for BeautyMode.FACE_RESHAPER (MakeupMenuBottomToolbar's panel
 * class): a beautifier slider, as the smile and teeth rooms have, over the state's face reshaper level (the value
 * the hair room's reshape step reads, getRotation).
 */
public class FaceReshaperPanel extends BeautifierSliderPanel {

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.FACE_RESHAPER;
    }

    @Override
    public MakeupState getEditState() {
        MakeupState state = new MakeupState();
        state.setRotation(100);
        return state;
    }

    @Override
    public Stylist.StylistFeature getTaskOptions() {
        return new Stylist.Feature(BeautyMode.FACE_RESHAPER, null);
    }

    @Override
    public void applyProgress(MakeupState makeupState, int progress) {
        makeupState.setRotation(progress);
    }

    /** An unset level (negative) shows as 0. */
    @Override
    public float getProgressValue(MakeupState makeupState) {
        return Math.max(makeupState.getRotation(), 0);
    }

    @Override
    public void onReset() {
        new YMKPageViewFeatureRoomEvent.Builder().feature(YMKFeatures.EventFeature.FaceReshaper)
                .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify).send();
    }
}
