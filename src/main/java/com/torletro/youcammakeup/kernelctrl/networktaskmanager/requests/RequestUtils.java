package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.google.gson.Gson;

/**
 * The Gson that writes the responses the app keeps in its preferences, so they can be read back.
 */
public final class RequestUtils {

    public static final Gson SERIALIZER = new Gson();
    public static final Gson serializer = SERIALIZER;

    private RequestUtils() {
    }
}
