// Stand-in for Google Mobile Ads' ResponseInfo: not served by a registry. No ad is ever served, so no mediation adapter is named.
package com.google.android.gms.ads;

public final class ResponseInfo {
    public String getMediationAdapterClassName() {
        return null;
    }
}
