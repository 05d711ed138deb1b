package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import app.network.response.MakeupItemsResponse;

/**
 * A page of makeup items from the server, parsed as {@link MakeupItemsResponse} parses it.
 */
public class JsonResponse extends MakeupItemsResponse {

    public JsonResponse(String jsonString) {
        super(jsonString);
    }
}
