package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

import java.util.ArrayList;

/**
 * Restore message with restored ids and the current state.
 */
public final class IAPStruct$PayloadIapRestore extends Model {
    public ArrayList<IAPStruct$IapItem> pids;
    public IAPStruct$PayloadIapState iapState;

    public IAPStruct$PayloadIapRestore() {
    }

    /**
     * The list is stored as passed, not copied.
     */
    public IAPStruct$PayloadIapRestore(ArrayList<IAPStruct$IapItem> pids, IAPStruct$PayloadIapState iapState) {
        this.pids = pids;
        this.iapState = iapState;
    }
}
