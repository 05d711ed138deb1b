package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Completes the reply for getSubscriptionId. A null result is allowed and is sent as [null].
 */
class TextToImageSubscriptionIdCallback
    implements PigeonAITextToImage.NullableResultCallback<String> {
    @NonNull private final ArrayList<Object> list;
    @NonNull private final BasicMessageChannel.Reply<Object> reply;

    TextToImageSubscriptionIdCallback(
        @NonNull ArrayList<Object> list, @NonNull BasicMessageChannel.Reply<Object> reply) {
        this.list = list;
        this.reply = reply;
    }

    public void onError(@NonNull Throwable error) {
        ArrayList<Object> errorList = PigeonAITextToImage.wrapError(error);
        reply.reply(errorList);
    }

    @SuppressWarnings("ConstantConditions")
    public void onSuccess(@Nullable String result) {
        // A null here cannot be told apart from a void success on the wire. The Dart side reads it
        // as a missing id.
        list.add(0, result);
        reply.reply(list);
    }
}
