/*
 * Supplies query-string fragments and a signature header through the ConnectionHook callbacks. The
 * first formatTimestamp call fixes the session id, and each call advances the session index;
 * getTag, getPath and getVersion report that same shared state. Active-user flags compare the
 * current time with a last-seen time kept in preferences, which formatTimestamp rewrites after
 * every call.
 */
package com.torletro.uma;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.ConnectionHook;
import app.util.Throwables2;

import com.pf.common.utility.ModelPathDecoders;

import analytics.RequestSigner;

import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;

public final class UMAExtraData implements ConnectionHook
{
    public final String vendorInfo;

    public long sessionId = -1;

    public int sessionIndex = -1;

    public UMAExtraData(Context context, @Nullable final String vendorInfo)
    {
        try {
            // A null or empty vendorInfo gives an empty fragment; any other value is URL-encoded
            // so it can be appended to a query string as is.
            this.vendorInfo = !TextUtils.isEmpty(vendorInfo) ? "&vendor_info=" + URLEncoder.encode(vendorInfo, "UTF-8") : "";
        } catch (UnsupportedEncodingException e) {
            throw Throwables2.sneakyRethrow(e);
        }
    }

    @Override
    @NonNull
    public String formatTimestamp(long timeMs)
    {
        try {

            // The first call sets the id to the call time in whole seconds, for example 1500 ms
            // gives 1, and later calls keep that value.
            if (sessionId < 0) {
                sessionId = timeMs / 1000L;
            }
            // The index starts at -1, so the first call yields 0.
            sessionIndex++;

            String session = "&session_id=" + sessionId;
            String index = "&session_id_idx=" +sessionIndex;
            String user = getActiveUserParams(timeMs);

            return user + session + index;
        } finally {
            // This runs after getActiveUserParams has read the previous value, so each call is
            // compared with the last call's time, and it runs even if building the string throws.
            setLastSeenMillis(timeMs);
        }
    }

    @Override
    @NonNull
    public String getEncoding()
    {
        return vendorInfo;
    }

    @Override
    @NonNull
    public String getPath()
    {
        return sessionIndex + "";
    }

    @Override
    public void onConnected(String urlPath, URLConnection conn)
    {
        RequestSigner sessionManager = RequestSigner.getInstance();
        // Without a signer the request is sent without the UMA-H header.
        if (sessionManager == null) {
            return;
        }
        try {
            String signature = sessionManager.sign(urlPath);
            conn.setRequestProperty("UMA-H", signature);
        } catch (Throwable t) {
            UMA.Logger.error("UMAExtraData", "", t);
        }
    }

    @Override
    @NonNull
    public String getTag()
    {
        return "&session_id=" + sessionId + "&session_id_idx=" + sessionIndex;
    }

    @NonNull
    @Override
    public String getVersion()
    {
        return sessionId + "";
    }

    @NonNull
    public final String getActiveUserParams(long now)
    {
        // With no stored last-seen time, every period bit is set.
        if (isNewUser()) {
            return "&new_user=1" + "&qmwd_active_user=" + UMAActiveUser.ALL_PERIODS;
        }

        final long seen = getLastSeenMillis();
        // A stored time after now would make getActivePeriods throw, so the active-user parameter
        // is left out instead.
        if (now < seen) {
            // seems system clock has been adjusted to past
            UMA.Logger.debug("UMAExtraData", "The seen time is in the future. System clock has been adjusted to past?");
            return "";
        }

        // If seen is the previous day and falls in the same week, month and quarter as now, only
        // the DAILY bit is set, giving a mask of 1; if both times fall on the same UTC day, the
        // mask is 0.
        return "&qmwd_active_user=" + UMAActiveUser.getActiveMask(now, seen);
    }

    private static final String NAME = "UMAExtraData";

    private static final String KEY_SEEN_MS = "LAST_SEEN_EPOCH_MS";

    public final SharedPreferences getPrefs() {
        return new ModelPathDecoders(NAME, Context.MODE_PRIVATE);
    }

    public final boolean isNewUser()
    {
        return !getPrefs().contains(KEY_SEEN_MS);
    }

    public final long getLastSeenMillis()
    {
        return getPrefs().getLong(KEY_SEEN_MS, Long.MIN_VALUE);
    }

    public final void setLastSeenMillis(long epochMillis)
    {
        getPrefs().edit().putLong(KEY_SEEN_MS, epochMillis).apply();
    }
}
