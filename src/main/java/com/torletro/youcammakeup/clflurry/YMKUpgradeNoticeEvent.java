/*
 * Reports an upgrade notice event: the page that showed it, what the user did (show, upgrade or
 * cancel) and a caller-supplied times count, with version "1" put directly into the map because
 * the one-argument constructor leaves the version field null.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YMKUpgradeNoticeEvent extends FlurryBaseEvent {

    public YMKUpgradeNoticeEvent(Page page, Operation operation, String times) {
        super("YMK_Upgrade_Notice");
        Map<String, String> params = new HashMap<>();
        params.put("ver", "1");
        // Keys come from the enums: page home, operation cancel and times "2" give page=home,
        // operation=cancel, times=2.
        params.put(Page.getPageKey(), Page.getValue(page));
        params.put(Operation.getOperationKey(), operation.getValue());
        // A null times value is dropped by finalizeParams.
        params.put("times", times);
        finalizeParams(params);
    }


    public enum Page {
        home("home"),
        others("others"),
        ;
        private static final String FLURRY_KEY_PAGE = "page";

        public static Page[] all() {
            return new Page[]{home, others};
        }

        /**
         * Takes the page as an argument, so a null page throws NullPointerException.
         */
        public static String getValue(Page page) {
            return page.value;
        }

        public static final String getPageKey() {
            return FLURRY_KEY_PAGE;
        }

        private final String value;

        Page(String value) {
            this.value = value;
        }
    }

    public enum Operation {
        show("show"),
        upgrade("upgrade"),
        cancel("cancel");

        private static final String FLURRY_KEY_OPERATION = "operation";

        private final String value;

        Operation(String value) {
            this.value = value;
        }

        public static final String getOperationKey() {
            return FLURRY_KEY_OPERATION;
        }

        public static Operation[] all() {
            return new Operation[]{show, upgrade, cancel};
        }

        public String getValue() {
            return value;
        }
    }




}
