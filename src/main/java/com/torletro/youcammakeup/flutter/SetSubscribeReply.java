/*
 * Answers an asynchronous setSubscribe call over the message channel. onSuccess inserts null at
 * index 0 of the handler's empty list and sends it, while onError leaves that list unused and
 * sends PigeonAIExpansion.wrapError's list.
 */
package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Reply wrapper for PigeonAIExpansion.ExpansionApi.setSubscribe.
 */
public class SetSubscribeReply implements PigeonAIExpansion.VoidReply {
    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    public SetSubscribeReply(ArrayList list, BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override
    public void onError(@NonNull Throwable error) {
        ArrayList<Object> wrapped = PigeonAIExpansion.wrapError(error);
        reply.reply(wrapped);
    }

    @Override
    public void onSuccess() {
        list.add(0, null);
        reply.reply(list);
    }
}
