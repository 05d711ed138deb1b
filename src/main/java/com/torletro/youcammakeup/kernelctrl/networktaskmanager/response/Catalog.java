package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import com.pf.common.gson.Gsonlizable;

import app.network.response.GsonBaseResponse;

import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * A brand's catalog as the product list request answers it (skincare/unit/SkinCareBrandCenter,
 * which reads its first item). The field names follow the getters that the brand center calls.
 */
@Gsonlizable
public final class Catalog extends GsonBaseResponse {

    private List<Item> entries = Collections.emptyList();

    /** Never null. */
    public List<Item> getEntries() {
        return entries != null ? entries : Collections.<Item>emptyList();
    }

    /** The brand's own data: the address of its source file, which the brand center downloads. */
    @Gsonlizable
    public static final class Item {
        private URI source;

        public URI getSource() {
            return source;
        }
    }
}
