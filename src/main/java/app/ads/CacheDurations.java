/*
 * Ad cache timing constants; currentExpirySeconds, which AdUtils.isExpired reads, starts at 3600
 * and can be reassigned at run time.
 */
package app.ads;

import java.util.concurrent.TimeUnit;

public class CacheDurations {
    public static final int expirySeconds = (int) TimeUnit.MINUTES.toSeconds(60);
    public static final long timeoutMillis = TimeUnit.SECONDS.toMillis(30);
    public static int currentExpirySeconds = expirySeconds;
    public static final long maxAgeMillis = TimeUnit.HOURS.toMillis((long) 4);
}
