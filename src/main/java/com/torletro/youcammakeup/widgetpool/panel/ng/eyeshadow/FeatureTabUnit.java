package com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow;

/** The eye shadow room's feature tabs, as the tab selector names them. */
final class FeatureTabUnit {

    private FeatureTabUnit() {
    }

    enum FeatureTab {
        PALETTE;

        /** The tab's name: unset, empty. */
        String getName() {
            return "";
        }
    }
}
