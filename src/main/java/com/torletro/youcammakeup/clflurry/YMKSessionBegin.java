/*
 * Builds the session-begin analytics event in one of two forms: with the device coordinates, or
 * with empty coordinates and a reason why no location was obtained.
 */
package com.torletro.youcammakeup.clflurry;

import android.location.Location;

import java.util.HashMap;
import java.util.Map;

public class YMKSessionBegin extends BaseEvent
{
    public enum FailReason
    {
        LOCATION_OFF            ("location_off"),
        REQUEST_TIMEOUT         ("request_timeout"),;

        private final String message;

        FailReason(final String message)
        {
            this.message = message;
        }
    }

    public YMKSessionBegin(FailReason failReason)
    {
        super("YMK_Session_Begin");
        Map<String, String> params = new HashMap<>();
        // lat and lng are still sent, as empty strings, so both forms share the same keys apart
        // from fail_reason.
        params.put("lat", "");
        params.put("lng", "");
        params.put("fail_reason", failReason.message);
        params.put("ver", "1");
        setParams(params);
    }

    public YMKSessionBegin(Location location)
    {
        super("YMK_Session_Begin");
        Map<String, String> params = new HashMap<>();
        // Concatenating with "" turns each double into its decimal string; this form adds no
        // fail_reason key.
        params.put("lat", "" + location.getLatitude());
        params.put("lng", "" + location.getLongitude());
        params.put("ver", "1");
        setParams(params);
    }
}
