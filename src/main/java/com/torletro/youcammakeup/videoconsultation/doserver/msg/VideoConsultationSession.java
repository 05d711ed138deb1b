package com.torletro.youcammakeup.videoconsultation.doserver.msg;

import androidx.annotation.Nullable;

/**
 * A running video consultation call as the live camera's category strip sees it. The camera
 * controller of a consultation implements it; any other camera gets EMPTY.
 */
public interface VideoConsultationSession {

    /** No call: not the advisor's video side, no advisor connected, no message channel. */
    VideoConsultationSession EMPTY = new VideoConsultationSession() {
        @Override
        public boolean isVideoMode() {
            return false;
        }

        @Override
        public boolean isAdvisorConnected() {
            return false;
        }

        @Nullable
        @Override
        public MessageHelper getMessageHelper() {
            return null;
        }
    };

    /** Whether this side shows the advisor's video (the advisor drives the categories). */
    boolean isVideoMode();

    boolean isAdvisorConnected();

    /** Shows messages to the user of the call; null without a message channel. */
    @Nullable
    MessageHelper getMessageHelper();
}
