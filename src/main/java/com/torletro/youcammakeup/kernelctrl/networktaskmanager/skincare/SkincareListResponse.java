/*
 * Gson-mapped reply carrying only the skincare list's last-modified value, read through its
 * getter. The value is 0 when the reply omits it.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.skincare;

import com.pf.common.gson.Gsonlizable;

import app.network.response.GsonBaseResponse;

@Gsonlizable
public final class SkincareListResponse extends GsonBaseResponse {

    private final long skincareListLastModified;

    /**
     * Gson calls this no-arg constructor, so 0 is what remains when the key is absent.
     */
    public SkincareListResponse() {
        skincareListLastModified = 0L;
    }

    public long getSkincareListLastModified() {
        return skincareListLastModified;
    }
}
