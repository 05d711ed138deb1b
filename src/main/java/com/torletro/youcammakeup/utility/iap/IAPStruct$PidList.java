package com.torletro.youcammakeup.utility.iap;

import com.renvivel.model.Model;

import java.util.ArrayList;

/**
 * The empty constructor starts with an empty list. The other one stores the given list, which may
 * be null.
 */
public final class IAPStruct$PidList extends Model {
    public ArrayList<IAPStruct$IapItem> pids;

    public IAPStruct$PidList() {
        pids = new ArrayList<>();
    }

    public IAPStruct$PidList(ArrayList<IAPStruct$IapItem> pids) {
        this.pids = pids;
    }
}
