package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Completes the reply for getExportLimit. On success it sends [limit], and on error it sends the
 * error list from wrapError.
 */
class TextToImageExportLimitCallback
    implements PigeonAITextToImage.ResultCallback<Long> {
    @NonNull private final ArrayList<Object> list;
    @NonNull private final BasicMessageChannel.Reply<Object> reply;

    TextToImageExportLimitCallback(
        @NonNull ArrayList<Object> list, @NonNull BasicMessageChannel.Reply<Object> reply) {
        this.list = list;
        this.reply = reply;
    }

    public void onError(@NonNull Throwable error) {
        ArrayList<Object> errorList = PigeonAITextToImage.wrapError(error);
        reply.reply(errorList);
    }

    @SuppressWarnings("ConstantConditions")
    public void onSuccess(@NonNull Long result) {
        // The list is empty when passed in, so after this add the reply holds exactly one element.
        list.add(0, result);
        reply.reply(list);
    }
}
