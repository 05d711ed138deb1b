package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.utility.LookApplyHelper;

/**
 * A makeup state that the edit screen applies and saves (EditViewActivity.applyDataEditAndSave),
 * with the look it was made from; the look is null when the state comes from no look.
 */
public final class EditCenterState {
    @Nullable
    private final MakeupState makeupState;
    @Nullable
    private final LookApplyHelper.LookInfo lookInfo;

    public EditCenterState(@Nullable MakeupState makeupState, @Nullable LookApplyHelper.LookInfo lookInfo) {
        this.makeupState = makeupState;
        this.lookInfo = lookInfo;
    }

    @Nullable
    public MakeupState getMakeupState() {
        return makeupState;
    }

    @Nullable
    public LookApplyHelper.LookInfo getLookInfo() {
        return lookInfo;
    }
}
