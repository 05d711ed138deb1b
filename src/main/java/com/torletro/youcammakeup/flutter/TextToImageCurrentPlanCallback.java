package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Completes the reply for getCurrentPlan. The plan string is sent back at index 0.
 */
class TextToImageCurrentPlanCallback implements PigeonAITextToImage.ResultCallback<String> {
    @NonNull private final ArrayList<Object> list;
    @NonNull private final BasicMessageChannel.Reply<Object> reply;

    TextToImageCurrentPlanCallback(
        @NonNull ArrayList<Object> list, @NonNull BasicMessageChannel.Reply<Object> reply) {
        this.list = list;
        this.reply = reply;
    }

    public void onError(@NonNull Throwable error) {
        ArrayList<Object> errorList = PigeonAITextToImage.wrapError(error);
        reply.reply(errorList);
    }

    @SuppressWarnings("ConstantConditions")
    public void onSuccess(@NonNull String result) {
        // Each message gets its own list, so replies from concurrent calls cannot mix.
        list.add(0, result);
        reply.reply(list);
    }
}
