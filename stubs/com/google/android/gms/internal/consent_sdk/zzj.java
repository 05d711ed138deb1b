// Stand-in for the User Messaging Platform's own ConsentInformation (internal class zzj): not served by a registry. With no consent server, an update succeeds at once and finds no consent required.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;

public final class zzj implements ConsentInformation {
    private boolean updated;

    @Override
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        updated = true;
        onSuccess.onConsentInfoUpdateSuccess();
    }

    /** Ads may be requested once the consent state is known. */
    @Override
    public boolean canRequestAds() {
        return updated;
    }

    @Override
    public void reset() {
        updated = false;
    }
}
