/*
 * Gson-mapped reply holding a list of brand ids, which defaults to an empty list, and a message,
 * which defaults to an empty string; neither has an accessor.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.skincare;

import com.pf.common.gson.Gsonlizable;

import app.network.response.GsonBaseResponse;

import java.util.Collections;
import java.util.List;

@Gsonlizable
public final class SkincareBrandResponse extends GsonBaseResponse {

    private final
    List<Object> brandIds = Collections.emptyList();


    private final String message;

    public SkincareBrandResponse() {
        message = "";
    }
}
