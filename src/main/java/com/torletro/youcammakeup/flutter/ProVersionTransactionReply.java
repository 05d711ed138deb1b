/*
 * Answers an asynchronous getProVersionTransaction call: onValue inserts the Pair2, or null, at
 * index 0 of the handler's empty list and sends it, and ExpansionCodec encodes the pair under tag
 * 129.
 */
package com.torletro.youcammakeup.flutter;

import androidx.annotation.Nullable;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Reply wrapper for PigeonAIExpansion.ExpansionApi.getProVersionTransaction.
 */
public class ProVersionTransactionReply implements PigeonAIExpansion.ValueReply<PigeonAIExpansion.Pair2> {
    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    public ProVersionTransactionReply(ArrayList list, BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override
    public void onValue(@Nullable PigeonAIExpansion.Pair2 result) {
        list.add(0, result);
        reply.reply(list);
    }
}
