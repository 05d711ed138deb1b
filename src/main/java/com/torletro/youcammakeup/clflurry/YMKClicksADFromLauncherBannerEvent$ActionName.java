package com.torletro.youcammakeup.clflurry;

public enum YMKClicksADFromLauncherBannerEvent$ActionName {
        Shopping("Shopping"),
        MoreInfo("MoreInfo"),
        FreeSample("FreeSample"),
        Hidden("Hidden");
        private final String label;

        YMKClicksADFromLauncherBannerEvent$ActionName(String value) {
            label = value;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Returns a new array on each call, so callers may modify it; the order matches
         * declaration order.
         */
        public static YMKClicksADFromLauncherBannerEvent$ActionName[] all() {
            return new YMKClicksADFromLauncherBannerEvent$ActionName[]{Shopping, MoreInfo, FreeSample, Hidden};
        }

    }
