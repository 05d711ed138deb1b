package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Completes the reply for customSaveImage. Success sends [null], and an error sends the three-part
 * envelope.
 */
class TextToImageCustomSaveImageCallback implements PigeonAITextToImage.VoidCallback {
    @NonNull private final ArrayList<Object> list;
    @NonNull private final BasicMessageChannel.Reply<Object> reply;

    TextToImageCustomSaveImageCallback(@NonNull ArrayList<Object> list,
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
        // The null entry marks a void success, which Dart reads as completion without a value.
        list.add(0, null);
        reply.reply(list);
    }
}
