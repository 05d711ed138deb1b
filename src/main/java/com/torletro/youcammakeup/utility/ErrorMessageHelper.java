package com.torletro.youcammakeup.utility;

/**
 * Switches that the SKU panel and the looks list read under this name: the multi-color SKU entries
 * (MULTI_COLOR) and the live looks source with its special look (config). They are stored
 * nowhere and the special look's guid is unset, so every switch is off and the guid empty
 * (the panels then list the plain SKUs and load the looks as before).
 */
public final class ErrorMessageHelper {

    public static final Switch MULTI_COLOR = new Switch();
    public static final LooksConfig config = new LooksConfig();

    private ErrorMessageHelper() {
    }

    public static class Switch {
        public boolean isEnabled() {
            return false;
        }
    }

    public static final class LooksConfig extends Switch {
        /** The look shown first while the switch is on; none. */
        public String getSpecialGuid() {
            return "";
        }
    }
}
