/*
 * Answers an asynchronous getExportLimit call: onValue inserts the Long limit at index 0 of the
 * empty list the channel handler created for this message and sends it, with no error path.
 */
package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Reply wrapper for PigeonAIExpansion.ExpansionApi.getExportLimit.
 */
public class ExportLimitReply implements PigeonAIExpansion.NonNullReply<Long> {
    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    public ExportLimitReply(ArrayList list, BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override
    public void onValue(@NonNull Long result) {
        list.add(0, result);
        reply.reply(list);
    }
}
