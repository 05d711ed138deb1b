package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;
import java.util.Map;

/**
 * Completes the reply for getExportLimits. The map of Long values is sent as the single element at
 * index 0.
 */
class TextToImageExportLimitsCallback
    implements PigeonAITextToImage.ResultCallback<Map<String, Long>> {
    @NonNull private final ArrayList<Object> list;
    @NonNull private final BasicMessageChannel.Reply<Object> reply;

    TextToImageExportLimitsCallback(
        @NonNull ArrayList<Object> list, @NonNull BasicMessageChannel.Reply<Object> reply) {
        this.list = list;
        this.reply = reply;
    }

    /**
     * onError ignores the list and replies with a fresh error envelope.
     */
    public void onError(@NonNull Throwable error) {
        ArrayList<Object> errorList = PigeonAITextToImage.wrapError(error);
        reply.reply(errorList);
    }

    @SuppressWarnings("ConstantConditions")
    public void onSuccess(@NonNull Map<String, Long> result) {
        list.add(0, result);
        reply.reply(list);
    }
}
