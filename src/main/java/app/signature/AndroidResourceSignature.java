package app.signature;

import android.content.Context;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Util;

/**
 * Cache key pairing the app signature with the night-mode bits, so equal signatures still give
 * different keys for day and night.
 */
public final class AndroidResourceSignature implements Key {
    public final Key applicationVersion;
    public final int nightMode;

    public AndroidResourceSignature(int nightMode, Key applicationVersion) {
        this.nightMode = nightMode;
        this.applicationVersion = applicationVersion;
    }

    @NonNull
    public static Key obtain(@NonNull Context context) {
        Key cachedSignature = ApplicationVersionSignature.obtain(context);
        // keep only the night-mode bits of the UI mode
        int uiModeFlags = context.getResources().getConfiguration().uiMode & 48;
        return new AndroidResourceSignature(uiModeFlags, cachedSignature);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        this.applicationVersion.updateDiskCacheKey(messageDigest);
        // The wrapped key's bytes come first, then nightMode as four big-endian bytes, e.g. 32
        // becomes 00 00 00 20.
        messageDigest.update(ByteBuffer.allocate(4).putInt(this.nightMode).array());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AndroidResourceSignature) {
            AndroidResourceSignature that = (AndroidResourceSignature) o;
            // Both fields must match; applicationVersion is dereferenced without a null check, so it
            // must never be null.
            return this.nightMode == that.nightMode && this.applicationVersion.equals(that.applicationVersion);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(this.applicationVersion, this.nightMode);
    }
}
