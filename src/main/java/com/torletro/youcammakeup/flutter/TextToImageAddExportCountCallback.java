package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Completes the reply for addExportCount. Success sends [null], and failure sends the wrapped
 * error.
 */
class TextToImageAddExportCountCallback implements PigeonAITextToImage.VoidCallback {
    @NonNull private final ArrayList<Object> list;
    @NonNull private final BasicMessageChannel.Reply<Object> reply;

    TextToImageAddExportCountCallback(@NonNull ArrayList<Object> list,
                           @NonNull BasicMessageChannel.Reply<Object> reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override
    public void onError(@NonNull Throwable error) {
        ArrayList<Object> errorList = PigeonAITextToImage.wrapError(error);
        reply.reply(errorList);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onSuccess() {
        // The null placeholder is what marks a void success on the Dart side.
        list.add(0, null);
        reply.reply(list);
    }
}
