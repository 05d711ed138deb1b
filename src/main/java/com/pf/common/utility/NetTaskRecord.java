package com.pf.common.utility;

import androidx.annotation.NonNull;

/**
 * One request of the Beauty Circle network history (BcNetworkHistory): the request log the
 * network history page lists.
 */
public class NetTaskRecord extends HttpRequestLog {
    public NetTaskRecord(@NonNull Builder builder) {
        super(builder);
    }
}
