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
public final class UiModeKey implements Key {
    public final Key key;
    public final int uiMode;

    public UiModeKey(int uiMode, Key key) {
        this.uiMode = uiMode;
        this.key = key;
    }

    @NonNull
    public static Key create(@NonNull Context context) {
        Key cachedSignature = SignatureCache.getCachedSignature(context);
        // keep only the night-mode bits of the UI mode
        int uiModeFlags = context.getResources().getConfiguration().uiMode & 48;
        return new UiModeKey(uiModeFlags, cachedSignature);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        this.key.updateDiskCacheKey(messageDigest);
        // The wrapped key's bytes come first, then uiMode as four big-endian bytes, e.g. 32
        // becomes 00 00 00 20.
        messageDigest.update(ByteBuffer.allocate(4).putInt(this.uiMode).array());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UiModeKey) {
            UiModeKey that = (UiModeKey) o;
            // Both fields must match; key is dereferenced without a null check, so it must never
            // be null.
            return this.uiMode == that.uiMode && this.key.equals(that.key);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(this.key, this.uiMode);
    }
}
