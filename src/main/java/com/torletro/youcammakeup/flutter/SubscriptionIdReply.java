/*
 * Answers an asynchronous getSubscriptionId call: onValue inserts the id, which may be null, at
 * index 0 of the handler's empty list and sends that one-element list as the reply.
 */
package com.torletro.youcammakeup.flutter;

import androidx.annotation.Nullable;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Reply wrapper for PigeonAIExpansion.ExpansionApi.getSubscriptionId.
 */
public class SubscriptionIdReply implements PigeonAIExpansion.ValueReply<String> {
    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    public SubscriptionIdReply(ArrayList list, BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override
    public void onValue(@Nullable String result) {
        list.add(0, result);
        reply.reply(list);
    }
}
