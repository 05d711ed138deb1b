package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom

// Reply that ignores both the result and the error.
class NoOpResultCallbackAlt : PigeonFlutterFeatureRoom.ApiReply {
    /**
     * Errors are dropped without logging, so failures are invisible to the caller.
     */
    override fun onError(error: Throwable) {}
    override fun onSuccess() {}
}
