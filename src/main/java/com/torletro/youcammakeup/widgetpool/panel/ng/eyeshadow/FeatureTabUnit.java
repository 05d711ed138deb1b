package com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow;

import java.util.Locale;

/** The eye shadow room's feature tabs, as the tab selector names them. */
final class FeatureTabUnit {

    private FeatureTabUnit() {
    }

    enum FeatureTab {
        PALETTE;

        /** No other name is given for a tab: its constant's own name, lower-cased. */
        String getName() {
            return name().toLowerCase(Locale.US);
        }
    }
}
