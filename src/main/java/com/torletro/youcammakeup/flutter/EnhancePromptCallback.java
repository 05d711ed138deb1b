/*
 * Turns the outcome of enhancePromptLocal into a channel reply: the returned string as a
 * one-element list on success, or the wrapError list on failure.
 */
package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

class EnhancePromptCallback
    implements PigeonAITextToImage.ResultCallback<String> {
    @NonNull private final ArrayList<Object> list;
    @NonNull private final BasicMessageChannel.Reply<Object> reply;

    EnhancePromptCallback(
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
        // With the handler's empty list, a result "a red cat" is sent as ["a red cat"]; the list
        // is never cleared between calls.
        list.add(0, result);
        reply.reply(list);
    }
}
