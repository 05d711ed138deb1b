package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import com.google.gson.Gson;

/**
 * The Gson that reads and writes the server's response types and their cached entries.
 */
public final class ResponseTypes {

    public static final Gson gson = new Gson();
    public static final Gson CONVERTER = gson;

    private ResponseTypes() {
    }
}
