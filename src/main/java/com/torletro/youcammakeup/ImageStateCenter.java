package com.torletro.youcammakeup;

import com.torletro.youcammakeup.utility.brandcampaign.ShareUtils;

/**
 * Per-image state that the share pages read. Holder.current() is the state of the image being
 * edited.
 */
public final class ImageStateCenter {

    private ImageStateCenter() {
    }

    /** Whether an image is being edited: the editor has a committed image state. */
    public static boolean isSessionInitialized() {
        return app.state.BeautifierCommitHelper.getLastImageState() != null;
    }

    /** The makeup state of the image being edited (the editor's last commit). */
    public static com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState getCurrent() {
        return app.state.BeautifierCommitHelper.getLastMakeupState();
    }

    private static final ImageStateCenter INSTANCE = new ImageStateCenter();

    public static ImageStateCenter getInstance() {
        return INSTANCE;
    }

    /**
     * The message of the edit menu's try-look popup. Unset: empty, so the
     * menu opens its items without the popup.
     */
    public String getTryLookPopupMessage() {
        return "";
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
