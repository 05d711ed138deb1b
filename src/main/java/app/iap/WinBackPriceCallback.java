/*
 * Receives the outcome of loading win-back pricing: price data, an error code, or cancellation.
 */
package app.iap;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.utility.iap.WinBackPriceData;

public interface WinBackPriceCallback {
    void onPriceLoaded(@NonNull WinBackPriceData priceData);
    void onError(int error);
    void cancel();
}
