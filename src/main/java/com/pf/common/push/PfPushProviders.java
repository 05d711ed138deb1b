/*
 * Lists the push providers and gives each its own enable, setup and debug behaviour through
 * constant-specific bodies. Only FIREBASE does real work. Its setup asks Firebase Messaging for
 * the current registration token asynchronously. On success it reports the token to the
 * PfPushManager handler; on failure it logs a warning and reports nothing. RuleBased has empty
 * implementations.
 */
package com.pf.common.push;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pf.common.utility.Log;

import push.PushProvider;

public enum PfPushProviders implements PushProvider {
    FIREBASE
            {
                @Override
                public boolean enable(boolean enable) {
                    // The flag is ignored and false is returned, so PfPushManager.setAllEnabled
                    // has no effect on this provider.
                    return false;
                }

                @Override
                public void setup(@NonNull Context context) {
                    // The listener runs after getToken completes, which can be after setup has
                    // returned. The token therefore goes to the handler in effect at completion
                    // time.
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.warnWithThrowable(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            final String token = task.getResult();
                            // The supplier captures the fetched token, the same way
                            // FirebaseMessagingServicePf.onNewToken wraps tokens that Firebase
                            // issues later.
                            PfPushManager.TokenSupplier.AbstractTokenSupplier tokenSupplier = new PfPushManager.TokenSupplier.AbstractTokenSupplier() {
                                @Override
                                public String get() {
                                    return token;
                                }
                            };
                            PfPushManager.getHandler().onTokenUpdated(FIREBASE, tokenSupplier);
                        }
                    });
                }

                @Override
                public void debug(boolean enable) {
                }
            },
    RuleBased {
        @Override
        public boolean enable(boolean enable) {
            return false;
        }

        @Override
        public void setup(@NonNull Context context) {

        }

        @Override
        public void debug(boolean enable) {
        }
    };

    /**
     * Log tag for the token-fetch warning in the FIREBASE setup.
     */
    private static final String TAG = "PfPushProviders";

    public abstract void debug(boolean enable);

    @Override
    public abstract boolean enable(boolean enable);

    @Override
    public abstract void setup(@NonNull Context context);
}
