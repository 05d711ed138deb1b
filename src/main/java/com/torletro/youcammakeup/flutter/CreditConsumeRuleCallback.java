/*
 * Turns the asynchronous outcome of getCreditConsumeRule into a channel reply: the result map as a
 * one-element list on success, or the three-element wrapError list on failure.
 */
package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;
import java.util.Map;

class CreditConsumeRuleCallback
    implements PigeonAITextToImage.ResultCallback<Map<String, Object>> {
    @NonNull private final ArrayList<Object> list;
    @NonNull private final BasicMessageChannel.Reply<Object> reply;

    CreditConsumeRuleCallback(
        @NonNull ArrayList<Object> list, @NonNull BasicMessageChannel.Reply<Object> reply) {
        this.list = list;
        this.reply = reply;
    }

    public void onError(@NonNull Throwable error) {
        ArrayList<Object> errorList = PigeonAITextToImage.wrapError(error);
        reply.reply(errorList);
    }

    @SuppressWarnings("ConstantConditions")
    public void onSuccess(@NonNull Map<String, Object> result) {
        // The handler passes in an empty list, so inserting at index 0 yields a reply holding only
        // the map.
        list.add(0, result);
        reply.reply(list);
    }
}
