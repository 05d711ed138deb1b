/*
 * Supplies JPush push plumbing: a shared registration-ID provider that asks JPushInterface using
 * the static appContext, and an adapter that presents a JPush broadcast's Bundle extras as a
 * PushMessage. Notification ID, title and message are read straight from the bundle. Nid, iid,
 * Link, TickerText and IsSilent come from a JSON string stored under the EXTRA key, which is
 * parsed again on each getter call.
 */
package com.pf.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import java.util.Map;

import org.json.JSONObject;

public class JPushReceiver extends android.content.BroadcastReceiver {
    /**
     * appContext must hold a Context before getRegistrationId is called, because the provider
     * reads it on every call.
     */
    static final PushRegistration.RegistrationIdProvider registrationIdProvider = new PushRegistration.RegistrationIdProvider.Base() {
        @Override
        public String getRegistrationId() {
            return JPushInterface.getRegistrationID(appContext);
        }
    };
    static Context appContext;

    public JPushReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    private static class JPushNotificationData extends PushMessage
    {

        /**
         * The raw broadcast extras, read afresh by every getter and returned unchanged by
         * getRawData.
         */
        private final Bundle extras;

        public JPushNotificationData(Bundle extras) {
            this.extras = extras;
        }

        @Override
        public String getNotificationId() {
            return extras.getString("cn.jpush.android.NOTIFICATION_ID");
        }

        @Override
        public String getTitle() {
            return extras.getString("cn.jpush.android.TITLE");
        }

        @Override
        public String getMessage() {
            return extras.getString("cn.jpush.android.MESSAGE");
        }

        @Override
        public String getNid() {
            // Empty string when the EXTRA JSON is missing, malformed or has no Nid field.
            return readJsonField(extras.getString("cn.jpush.android.EXTRA"), "Nid", "");
        }

        @Override
        public Map<String, String> getDataMap() {
            return null;
        }

        @Override
        public String getIid() {
            return readJsonField(extras.getString("cn.jpush.android.EXTRA"), "iid", "");
        }

        @Override
        public Uri getLink() {
            // A missing or empty Link gives null rather than an empty Uri.
            final String uri = readJsonField(extras.getString("cn.jpush.android.EXTRA"), "Link", "");
            return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
        }

        @Override
        public String getTickerText() {
            return readJsonField(extras.getString("cn.jpush.android.EXTRA"), "TickerText", "");
        }

        @Override
        public Object getRawData() {
            return extras;
        }

        @Override
        public String getExtrasDescription() {
            // Falls back to the text "JPush is empty" when the EXTRA string is null or empty.
            return !TextUtils.isEmpty(extras.getString("cn.jpush.android.EXTRA")) ? extras.getString("cn.jpush.android.EXTRA") : "JPush is empty";
        }

        @Override
        public boolean isSilent() {
            try {
                // Only a field whose text is "true", ignoring case, makes the message silent; a
                // missing field or bad JSON gives false.
                return Boolean.parseBoolean(readJsonField(extras.getString("cn.jpush.android.EXTRA"), "IsSilent", "false"));
            } catch (Throwable throwable) {
                return false;
            }
        }

        /**
         * Returns defaultValue when json is null, is not a JSON object or lacks the field; a field
         * that is present is returned as a string.
         */
        private String readJsonField(String json, String field, String defaultValue) {
            try {
                final JSONObject jsonObject = new JSONObject(json);
                return jsonObject.optString(field, defaultValue);
            } catch (Exception exception) {
                // ignore exception
            }
            return defaultValue;
        }

    }
}
