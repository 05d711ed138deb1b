/*
 * Reports actions on the hair-camera preview page as an analytics event whose parameters are only
 * the operation name under "operation" and a fixed version of "1"; each constructor call builds
 * and finalizes a fresh map.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YMKHairCamPreviewpage extends FlurryBaseEvent {
    public enum Operation {
        SHOW("show"),RETAKE("retake"), MAKEUP("makeup"), SAVE("save"), SHARE("share");
        final String name;

        public static Operation[] all() {
            return new Operation[]{
                    SHOW,
                    RETAKE,
                    MAKEUP,
                    SAVE,
                    SHARE
            };
        }

        Operation(String s) {
            this.name = s;
        }

        public void addTo(Map<String, String> params) {
            params.put("operation", name);
        }
    }
    public YMKHairCamPreviewpage(Operation operation) {
        super("YMK_HairCam_Previewpage");
        Map<String, String> params = new HashMap<>();
        operation.addTo(params);
        params.put("ver", "1");
        finalizeParams(params);
    }
}
