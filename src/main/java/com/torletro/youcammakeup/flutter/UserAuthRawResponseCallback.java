/*
 * Carries the optional string from getUserAuthRawResponse to the channel; unlike the
 * ResultCallback adapters, a successful result here may be null.
 */
package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

class UserAuthRawResponseCallback
    implements PigeonAITextToImage.NullableResultCallback<String> {
    @NonNull private final ArrayList<Object> list;
    @NonNull private final BasicMessageChannel.Reply<Object> reply;

    UserAuthRawResponseCallback(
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
        // A null result still produces the one-element list [null], so the receiver sees a
        // successful empty answer rather than an error.
        list.add(0, result);
        reply.reply(list);
    }
}
