package com.torletro.youcammakeup;

import com.torletro.youcammakeup.utility.brandcampaign.ShareUtils;

/**
 * Per-image state that the share pages read. Holder.current() is the state of the image being
 * edited.
 */
public final class ImageStateCenter {

    private ImageStateCenter() {
    }

    public static final class Holder {
        private static final Holder CURRENT = new Holder();

        /** Where the image is to be shared; NONE until a target is chosen (nothing in the project chooses one). */
        private ShareUtils.Target shareTarget = ShareUtils.Target.NONE;

        public static Holder current() {
            return CURRENT;
        }

        public ShareUtils.Target getShareTarget() {
            return shareTarget;
        }
    }
}
