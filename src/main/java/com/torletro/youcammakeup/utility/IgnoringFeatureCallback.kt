/*
 * A Pigeon reply that does nothing with either outcome, for calls whose success or error is not
 * acted on.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom

class IgnoringFeatureCallback : PigeonFlutterFeatureRoom.ApiReply {
    override fun onSuccess() {}
    override fun onError(error: Throwable) {}
}
