/*
 * Sends skincare preview events through a Builder that starts with the operation and ver 10 and
 * can add acne camera, page and picture-count entries. send() passes the builder's own map to the
 * event, which hands it to finalizeParams.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

/**
 * Event: operation, ver, acne_cam_show, page, pic_num
 */
public class SkincarePreviewEvent extends FlurryBaseEvent {
    public SkincarePreviewEvent(Map<String, String> params) {
        super("YMK_Skincare_Preview");
        finalizeParams(params);
    }

    public static SkincarePreviewEvent.Builder newBuilder(String operation) {
        // Unlike the skin diary builder, this makes no empty check, so a null operation is stored
        // as a null value.
        return new SkincarePreviewEvent.Builder(operation);
    }

    public static class Builder {

        public final Map<String, String> params = new HashMap<>();

        public Builder(final String operation) {
            params.put("operation", operation);
            params.put("ver", "10");
        }

        public void send() {
            new SkincarePreviewEvent(params).send();
        }

        public SkincarePreviewEvent.Builder setAcneCamShow(boolean acneCamShow) {
            params.put("acne_cam_show", FlurryBaseEvent.yesNo(acneCamShow));
            return this;
        }

        public SkincarePreviewEvent.Builder setPage(final String page) {
            params.put("page", page);
            return this;
        }

        public SkincarePreviewEvent.Builder setPicNum(final long picNum) {
            params.put("pic_num", String.valueOf(picNum));
            return this;
        }
    }
}
