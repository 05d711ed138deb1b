/*
 * Bridges Firebase Cloud Messaging callbacks into the push handler installed on PfPushManager.
 * Each incoming RemoteMessage is wrapped in a FirebasePushMessage, logged, and passed to the
 * current handler tagged with the FIREBASE provider. Each new registration token is wrapped in a
 * TokenSupplier and reported to the same handler. FirebasePushMessage reads its fields from the
 * message's data map under fixed keys, with empty strings, null or false as fallbacks.
 */
package com.pf.common.push;

import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pf.common.utility.Log;

import java.util.Map;

public class FirebaseMessagingServicePf extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        FirebasePushMessage message = new FirebasePushMessage(remoteMessage);
        Log.debug("FirebaseMessagingServicePf", "onMessageReceived " + message);
        // The handler's boolean result is ignored. Unless initialize installed another handler,
        // this reaches NO_OP and the message goes nowhere.
        PfPushManager.getHandler().handleMessage(PfPushProviders.FIREBASE, this, message);
    }

    @Override
    public void onNewToken(final String token) {
        // The anonymous supplier captures the token passed to this call, so every later get()
        // returns that same value.
        PfPushManager. TokenSupplier.AbstractTokenSupplier tokenSupplier  = new PfPushManager.TokenSupplier.AbstractTokenSupplier() {
            @Override
            public String get() {
                return token;
            }
        };
        PfPushManager.getHandler().onTokenUpdated(PfPushProviders.FIREBASE, tokenSupplier);
    }

    public static class FirebasePushMessage extends PfPushMessage {

        public final RemoteMessage message;
        public FirebasePushMessage(RemoteMessage message) {
            this.message = message;
        }

        @Override
        public String getId() {
            // A null message gives an empty id instead of throwing. The data-backed getters also
            // fall back when the message is null, so toString stays usable for the log line in
            // onMessageReceived.
            return message != null ? message.getMessageId() : "";
        }

        @Override
        public Map<String, String> getData() {
            return message.getData();
        }

        /**
         * Returns false only for a null message. Any non-null message counts as having data, even
         * one whose data map is empty.
         */
        public final boolean hasData() {
            if (message == null) {
                return false;
            }
            message.getData();
            return true;
        }

        public final String getDataValue(String key, String defaultValue) {
            // A key missing from the data, or a null message, returns defaultValue.
            if (!hasData()) {
                return defaultValue;
            }
            String value = message.getData().get(key);
            return value != null ? value : defaultValue;
        }

        @Override
        public Uri getLink() {
            // The value is parsed only when it is non-empty, so a missing or empty "Link" key
            // yields null, as the @Nullable contract on PushMessage.getLink allows.
            String link = getDataValue("Link", "");

            return !TextUtils.isEmpty(link)? Uri.parse(link) : null;
        }

        @Override
        public String getIcon() {
            return getDataValue("icon", "");
        }

        @Override
        public String getIid() {
            return getDataValue("iid", "");
        }

        @Override
        public String getTicker() {
            return getDataValue("TickerText", "");
        }

        @Override
        public String getNid() {
            return getDataValue("Nid", "");
        }

        @Override
        public String getBody() {
            return getDataValue("Msg", "");
        }

        @Override
        public String getTitle() {
            return getDataValue("Title", "");
        }

        @Override
        public Object getRawData() {
            return message;
        }

        @Override
        public boolean isSilent() {
            // Boolean.parseBoolean ignores case, so "TRUE" gives true, while any other text, such
            // as "yes" or "1", gives false.
            try {
                return Boolean.parseBoolean(getDataValue("IsSilent", "false"));
            } catch (Throwable ignore) {
                return false;
            }
        }
    }
}
