package com.torletro.youcammakeup.utility;

/**
 * What a screen does after the biometric consent (BIPA) step: the user agreed, declined, or no
 * consent was needed. Screens name the three outcomes in several ways; each name hands on to the
 * next, so overriding any one of them receives its outcome.
 */
public interface BipaDialogCallback {

    /** The user agreed. */
    default void onAccepted() {
        onAgree();
    }

    default void onAgree() {
        onAgreed();
    }

    default void onAgreed() {
        onPermissionRetry();
    }

    default void onPermissionRetry() {
    }

    /** The user declined. */
    default void onDeclined() {
        onCancel();
    }

    default void onCancel() {
        onPermissionDenied();
    }

    default void onPermissionDenied() {
    }

    /** No consent was asked: it was given before or is not needed here. */
    default void onDismissed() {
        onDismiss();
    }

    default void onDismiss() {
        onSkipped();
    }

    default void onSkipped() {
        onPermissionRetryFallback();
    }

    default void onPermissionRetryFallback() {
    }
}
