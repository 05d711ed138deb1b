/*
 * Callback for billing info: the info on success, or a BillingState code on failure.
 */
package app.resources2;

import androidx.annotation.NonNull;

public interface BillingInfoListener {
    void onSuccess(@NonNull BillingInfo billingInfo);

    void onFailure(int state);
}
