/*
 * Answers an asynchronous getCurrentPlan call: onValue inserts the plan string at index 0 of the
 * list the channel handler created for this message and sends it, with no error path.
 */
package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Reply wrapper for PigeonAIExpansion.ExpansionApi.getCurrentPlan.
 */
public class CurrentPlanReply implements PigeonAIExpansion.NonNullReply<String> {
    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    public CurrentPlanReply(ArrayList list, BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override
    public void onValue(@NonNull String result) {
        list.add(0, result);
        reply.reply(list);
    }
}
