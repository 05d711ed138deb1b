/*
 * Sends the rotated image bytes from handleRotate back over the channel as a one-element list, or
 * the wrapError list on failure.
 */
package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

class RotateCallback implements PigeonAITextToImage.ResultCallback<byte[]> {
    @NonNull private final ArrayList<Object> list;
    @NonNull private final BasicMessageChannel.Reply<Object> reply;

    RotateCallback(
        @NonNull ArrayList<Object> list, @NonNull BasicMessageChannel.Reply<Object> reply) {
        this.list = list;
        this.reply = reply;
    }

    public void onError(@NonNull Throwable error) {
        ArrayList<Object> errorList = PigeonAITextToImage.wrapError(error);
        reply.reply(errorList);
    }

    @SuppressWarnings("ConstantConditions")
    public void onSuccess(@NonNull byte[] result) {
        // The same array reference goes into the list; adding it copies nothing, so later writes
        // to that array would show in what the codec encodes.
        list.add(0, result);
        reply.reply(list);
    }
}
