/*
 * Answers an asynchronous getExportCount call: onValue inserts the Long count at index 0 of the
 * empty list the channel handler created for this message and sends it, with no error path.
 */
package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Reply wrapper for PigeonAIExpansion.ExpansionApi.getExportCount.
 */
public class ExportCountReply implements PigeonAIExpansion.NonNullReply<Long> {
    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    public ExportCountReply(ArrayList list, BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override
    public void onValue(@NonNull Long result) {
        list.add(0, result);
        reply.reply(list);
    }
}
