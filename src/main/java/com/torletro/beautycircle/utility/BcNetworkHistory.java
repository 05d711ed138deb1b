package com.torletro.beautycircle.utility;

import com.pf.common.utility.NetTaskRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The Beauty Circle requests that the developer page's network history lists beside the app's own.
 * The Beauty Circle host is not rebuilt here, so no request of it is recorded and the list stays empty.
 */
public final class BcNetworkHistory {
    private static final List<NetTaskRecord> records = new ArrayList<>();

    private BcNetworkHistory() {
    }

    /** A copy of the recorded requests, oldest first; empty while none is recorded. */
    public static synchronized ArrayList<NetTaskRecord> getRecords() {
        return new ArrayList<>(records);
    }
}
