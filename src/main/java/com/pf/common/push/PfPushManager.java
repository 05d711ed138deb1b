/*
 * Holds the process-wide push handler and drives every provider listed in PfPushProviders.
 * initialize installs the handler and then calls setup on each provider. The handler must be in
 * place before that, because the Firebase setup later reports its token to whichever handler is
 * current when the token arrives. Provider callbacks read the handler through getHandler at call
 * time and never keep their own reference to it.
 */
package com.pf.common.push;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import push.PushProvider;

import java.util.Map;

public final class PfPushManager {

    /**
     * Starts as NO_OP, so tokens and messages that arrive before initialize are ignored. The field
     * is public and non-final, so it can also be replaced directly.
     */
    public static PushHandler handler = PushHandler.NO_OP;

    /**
     * Passes the flag to each provider's enable and discards the results. Neither provider shown
     * acts on the flag.
     */
    public static void setAllEnabled(boolean enable) {
        for (PfPushProviders provider : PfPushProviders.values()) {
            provider.enable(enable);
        }
    }

    public static PushHandler getHandler() {
        return handler;
    }

    /**
     * A null handler leaves the current one in place, so a second call with null keeps any handler
     * set earlier. Providers are set up again on every call.
     */
    public static void initialize(@NonNull Context context, @Nullable PushHandler handler) {
        if (handler != null) {
            PfPushManager.handler = handler;
        }

        for (PfPushProviders provider : PfPushProviders.values()) {
            provider.setup(context);
        }
    }

    public interface PushMessage {
        @Nullable Uri getLink();
        String getIcon();
        String getIid();

        String getTicker();
        String getNid();
        String getBody();

        Map<String,String> getData();

        String getTitle();
        Object getRawData();

        boolean isSilent();
    }

    public interface PushHandler {
        PushHandler NO_OP = new NoOpPushHandler();

        void onTokenUpdated(@NonNull PushProvider provider, TokenSupplier tokenSupplier);
        boolean handleMessage(@NonNull PushProvider provider, Context context, PushMessage message);

        /**
         * Returning false lets CompositePushHandler move on to the next handler.
         */
        class NoOpPushHandler implements PushHandler {
            @Override public void onTokenUpdated(@NonNull PushProvider provider, TokenSupplier tokenSupplier) { }
            @Override public boolean handleMessage(@NonNull PushProvider provider, Context context, PushMessage message) { return false; }
        }

        class CompositePushHandler implements PushHandler {

            /**
             * Stored as given and iterated anew on each callback, so later changes to the
             * underlying collection are seen.
             */
            public final Iterable<PushHandler> handlers;
            public CompositePushHandler(Iterable<PushHandler> handlers) {
                this.handlers = handlers;
            }

            @Override
            public void onTokenUpdated(@NonNull PushProvider provider, TokenSupplier tokenSupplier) {
                // Every handler receives each token update, in iteration order.
                for (PushHandler handler : handlers) {
                    handler.onTokenUpdated(provider, tokenSupplier);
                }
            }

            @Override
            public boolean handleMessage(@NonNull PushProvider provider, Context context, PushMessage message) {
                // Stops at the first handler that returns true. For handlers A, B and C where B
                // returns true, C is never called. An empty list returns false.
                for (PushHandler handler : handlers) {
                    if (handler.handleMessage(provider, context, message)) {
                        return true;
                    }
                }

                return false;
            }
        }
    }


    /**
     * get may return null. AbstractTokenSupplier adds nothing of its own; callers subclass it
     * anonymously to capture a single token.
     */
    public interface TokenSupplier {
        @Nullable String get() ;
        abstract class AbstractTokenSupplier implements TokenSupplier {

        }

    }

}
