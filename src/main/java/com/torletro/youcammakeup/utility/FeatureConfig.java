package com.torletro.youcammakeup.utility;

import com.torletro.clgpuimage.CLMakeupLiveFilter;

/**
 * The camera's feature switches (forced reshape buttons, the live effect, per-face colours), and
 * the live filter feature that one camera config turns on (CameraCtrl.createFeatureConfig builds
 * one per beauty mode). No setting of the app writes the switches: each answers the field it
 * names, off unless set.
 */
public abstract class FeatureConfig {
    static boolean reshapeForced;
    static boolean liveEffectEnabled;

    private CLMakeupLiveFilter.MakeupLiveFeatures feature;

    /** Whether the reshape and eye enlarger buttons stay shown although the source hides them. */
    public static boolean isReshapeForced() {
        return reshapeForced;
    }

    public static boolean isLiveEffectEnabled() {
        return liveEffectEnabled;
    }

    public void setFeature(CLMakeupLiveFilter.MakeupLiveFeatures feature) {
        this.feature = feature;
    }

    public static final class FeatureFlags {
        static boolean perFaceColorEnabled;

        private FeatureFlags() {
        }

        /** Whether each face gets the SKU's colours of its own (LiveBaseFragment's colour pick). */
        public static boolean isPerFaceColorEnabled() {
            return perFaceColorEnabled;
        }
    }
}
