package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Api;

/**
 * @param <A> Client type
 * @param <L> Listener type
 */
@KeepForSdk
public class RegistrationMethods<A extends Api.AnyClient, L> {

    /**
     * Builder for {@link RegistrationMethods}.
     *
     * @param <A> Client type
     * @param <L> Listener type
     */
    @KeepForSdk
    public static class Builder<A extends Api.AnyClient, L> {
        /**
         * Starts true. The constructor is private, so only code in RegistrationMethods can create
         * a Builder.
         */
        private boolean a = true;

        private Builder() {
        }
    }
}
