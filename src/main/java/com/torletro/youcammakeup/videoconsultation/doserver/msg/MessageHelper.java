package com.torletro.youcammakeup.videoconsultation.doserver.msg;

import androidx.annotation.StringRes;

/** Shows a message to the user of a video consultation call. */
public interface MessageHelper {

    void showMessage(@StringRes int messageId);
}
