/*
 * Answers an asynchronous getExportLimits call: onValue inserts the whole map at index 0 of the
 * empty list the channel handler created for this message and sends that one-element list, with no
 * error path.
 */
package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;
import java.util.Map;

/**
 * Reply wrapper for PigeonAIExpansion.ExpansionApi.getExportLimits.
 */
public class ExportLimitsReply implements PigeonAIExpansion.NonNullReply<Map<String, Long>> {
    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    public ExportLimitsReply(ArrayList list, BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override
    public void onValue(@NonNull Map<String, Long> result) {
        list.add(0, result);
        reply.reply(list);
    }
}
