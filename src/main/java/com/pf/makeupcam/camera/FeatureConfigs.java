package com.pf.makeupcam.camera;

import com.torletro.youcammakeup.utility.FeatureConfig;

/** The kinds of camera feature config. */
public final class FeatureConfigs {
    private FeatureConfigs() {
    }

    /** A config that turns on one live feature. */
    public static final class Basic extends FeatureConfig {
    }
}
