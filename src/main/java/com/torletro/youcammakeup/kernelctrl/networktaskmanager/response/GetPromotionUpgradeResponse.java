package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import app.network.response.GsonBaseResponse;

/**
 * The server's answer to the promotion upgrade query (see {@link Payload}).
 */
public class GetPromotionUpgradeResponse extends GsonBaseResponse {
    public Payload result;

    /** The response as JSON, the form it is stored in. */
    @Override
    public String toString() {
        return GSON.toJson(this);
    }
}
