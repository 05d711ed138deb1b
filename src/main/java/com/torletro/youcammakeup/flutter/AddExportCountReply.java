/*
 * Answers an asynchronous addExportCount call over the message channel. onSuccess inserts null at
 * index 0 of the empty list the handler created and sends it, while onError leaves that list
 * unused and sends the three-element list from PigeonAIExpansion.wrapError.
 */
package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Reply wrapper for PigeonAIExpansion.ExpansionApi.addExportCount.
 */
public class AddExportCountReply implements PigeonAIExpansion.VoidReply {
    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    public AddExportCountReply(ArrayList list, BasicMessageChannel.Reply reply) {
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
