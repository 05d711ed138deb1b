/*
 * Implements ApiReply by doing nothing on success or error, so the reply is dropped.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom

class NoOpCallback : PigeonFlutterFeatureRoom.ApiReply {
    override fun onSuccess() {
        // no-op
    }

    override fun onError(error: Throwable) {
        // no-op
    }
}
