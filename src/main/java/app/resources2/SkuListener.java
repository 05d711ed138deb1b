/*
 * Callback for purchase history: the list of skus, or a BillingState code.
 */
package app.resources2;

import androidx.annotation.NonNull;

import java.util.List;

public interface SkuListener {
    void onSkus(@NonNull List<String> skus);

    void onFailure(int state);
}
