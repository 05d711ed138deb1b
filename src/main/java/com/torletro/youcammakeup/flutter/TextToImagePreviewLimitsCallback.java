package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;
import java.util.Map;

/**
 * Completes the reply for getPreviewLimits. The Map<String, Long> result is placed at index 0.
 */
class TextToImagePreviewLimitsCallback
    implements PigeonAITextToImage.ResultCallback<Map<String, Long>> {
    @NonNull private final ArrayList<Object> list;
    @NonNull private final BasicMessageChannel.Reply<Object> reply;

    TextToImagePreviewLimitsCallback(
        @NonNull ArrayList<Object> list, @NonNull BasicMessageChannel.Reply<Object> reply) {
        this.list = list;
        this.reply = reply;
    }

    public void onError(@NonNull Throwable error) {
        ArrayList<Object> errorList = PigeonAITextToImage.wrapError(error);
        reply.reply(errorList);
    }

    @SuppressWarnings("ConstantConditions")
    public void onSuccess(@NonNull Map<String, Long> result) {
        // The map is encoded by the standard codec, so its keys and values must be types that
        // codec supports.
        list.add(0, result);
        reply.reply(list);
    }
}
