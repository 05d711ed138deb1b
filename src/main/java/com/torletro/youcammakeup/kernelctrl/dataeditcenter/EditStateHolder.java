package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

/**
 * The edit data kept with one image state: the makeup state applied to the image and the
 * beautifier settings it was rendered with.
 */
public final class EditStateHolder {
    private MakeupState makeupState;
    private final BeautifySetting beautifySetting;

    public EditStateHolder(MakeupState makeupState, BeautifySetting beautifySetting) {
        this.makeupState = makeupState;
        this.beautifySetting = beautifySetting;
    }

    public MakeupState getMakeupState() {
        return makeupState;
    }

    public void setMakeupState(MakeupState makeupState) {
        this.makeupState = makeupState;
    }

    public BeautifySetting getBeautifySetting() {
        return beautifySetting;
    }
}
