/*
 * Sends a version 1 AI camera event whose only param built here is the operation string.
 * SCAN_SUCCESS is reported as "success", not as its constant name.
 */
package com.torletro.youcammakeup.clflurry;

public class YMKAiCamEvent extends FlurryBaseEvent {

    public enum Operation {
        SHOW("show"),
        SNAP_POSTER("snap_poster"),
        SCAN_SUCCESS("success")
        ;

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public static String nameOf(Operation operation) {
            return operation.name;
        }
    }

    public YMKAiCamEvent(Operation operation ) {
        super("YMK_AI_Cam", "1");
        finalizeParams(newOperationMap(Operation.nameOf(operation)));
    }
}
