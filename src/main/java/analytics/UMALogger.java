/*
 * Declares only the calls; each implementation decides what start and stop do and how features,
 * events and the extra string are recorded.
 */
package analytics;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Receives the app's usage-analytics events (see com.torletro.uma.ForwardingUmaLogger).
 */
public interface UMALogger
{
    void start();

    void logFeature(String featureName, Map<String, String> params, int repeatAction, double duration);

    void stop();

    void logEvent(String name, @Nullable String extra);

    void setExtra(@Nullable String extra);
}
