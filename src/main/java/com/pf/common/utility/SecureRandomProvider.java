package com.pf.common.utility;

import java.security.SecureRandom;

/**
 * Provides a shared {@link SecureRandom} instance.
 */
public abstract class SecureRandomProvider {
    /**
     * This {@link SecureRandom} instance is thread-safe.
     */
    public static SecureRandom getSecureRandom() {
        return SecureRandomHolder.random;
    }

    public static class SecureRandomHolder {
        /**
         * Created lazily on first use through the holder class and shared by every caller.
         */
        public static final SecureRandom random = new SecureRandom();
    }
}
