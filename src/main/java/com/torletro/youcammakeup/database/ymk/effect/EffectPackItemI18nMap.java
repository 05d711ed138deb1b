/*
 * Holds one pack item's localized title and description per language code.
 */
package com.torletro.youcammakeup.database.ymk.effect;

import java.util.HashMap;

public class EffectPackItemI18nMap extends HashMap<String /* language code */, EffectPackItemI18nMap.LocalizedText> {

    public static class LocalizedText {
        /**
         * A shared blank value; its fields are not final.
         */
        public final static LocalizedText EMPTY = new LocalizedText("", "");

        public String title;
        public String description;

        public LocalizedText(String title, String description) {
            this.title = title;
            this.description = description;
        }

        public String getTitle() {
            return title;
        }
    }
}
