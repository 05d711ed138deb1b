/*
 * Builds the YMK_LiveCam_Previewpage event: a fresh map receives the operation name and version 5
 * and is then passed to finalizeParams.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YMKLiveCamPreviewpage extends FlurryBaseEvent {
    public YMKLiveCamPreviewpage(Operation operation) {
        super("YMK_LiveCam_Previewpage");
        Map<String, String> params = new HashMap<>();
        operation.putOperation(params);
        params.put("ver", "5");
        finalizeParams(params);
    }

    public enum Operation {
        SHOW("show"),
        AI_ENHANCE("ai_enhance"),
        BEAUTIFY("beautify"),
        EDIT("edit");

        final String name;

        Operation(String name) {
            this.name = name;
        }

        public static Operation[] getAll() {
            return new Operation[]{
                    SHOW,
                    AI_ENHANCE,
                    BEAUTIFY,
                    EDIT
            };
        }

        /**
         * Writes this constant's string under the operation key.
         */
        public void putOperation(Map<String, String> params) {
            params.put("operation", name);
        }
    }
}
