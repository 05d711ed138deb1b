// Stand-in for Google's User Messaging Platform ConsentForm: not served by a registry. No form is ever shown; only the dismissal listener type stands.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
