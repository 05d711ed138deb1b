/*
 * Adds to the network cache a write timestamp kept in a second storage object, obtained from
 * createPrefs. setExpiry must run first to set the timestamp key and the window. Until then
 * getTimestamp reads 0 and setTimestamp writes nothing. getConfig enables its options once the
 * window has passed. putJson clears every entry when expired or at 50 entries, then stores the new
 * value and stamps the current time.
 */
package app.cache;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cache.CacheOptions.CacheOptionsBuilder;

import com.pf.common.utility.ModelPathDecoders;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class TimestampedCacheProvider extends NetworkCacheProvider {
    public String timestampKey;
    public long expiryMillis;

    public ModelPathDecoders prefs2;

    @Override
    public CacheOptions getConfig()
    {
        return new CacheOptionsBuilder()
                .setEnabled(isExpired())
                .build();
    }

    @Override
    public void putJson(String key, @NonNull JSONObject json)
    {
        if (isExpired() || getPrefs2().getAll().keySet().size() >= 50) // drop everything when expired or the entry limit is reached
            getPrefs2().clearAll();
        getPrefs2().putStringIfChanged(key, json.toString());
        setTimestamp(System.currentTimeMillis());
    }

    public void setExpiry(String key, long expiry, TimeUnit unit) {
        this.timestampKey = key + "_TIMESTAMP";
        this.expiryMillis = unit.toMillis(expiry);
    }

    public final ModelPathDecoders getPrefs2() {
        if (prefs2 == null)
            prefs2 = createPrefs();
        return prefs2;
    }

    public final long getTimestamp()
    {
        return !TextUtils.isEmpty(timestampKey) ? getPrefs2().getLong(this.timestampKey, 0) : 0;
    }

    public boolean isExpired()
    {
        // Example: window 3,600,000, stamp 1,000,000, now 4,700,000 gives 3,700,000 > 3,600,000,
        // so expired.
        return System.currentTimeMillis() - getTimestamp() > this.expiryMillis;
    }

    public final void setTimestamp(long timestamp)
    {
        if (!TextUtils.isEmpty(timestampKey))
            getPrefs2().putLongIfChanged(this.timestampKey, timestamp);
    }
}
