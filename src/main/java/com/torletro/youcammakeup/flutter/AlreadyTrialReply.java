/*
 * Answers an asynchronous isAlreadyTrial call: onValue inserts the Boolean at index 0 of the empty
 * list the channel handler created for this message and sends it as the reply, with no error path.
 */
package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Reply wrapper for PigeonAIExpansion.ExpansionApi.isAlreadyTrial.
 */
public class AlreadyTrialReply implements PigeonAIExpansion.NonNullReply<Boolean> {
    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    public AlreadyTrialReply(ArrayList list, BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override
    public void onValue(@NonNull Boolean result) {
        list.add(0, result);
        reply.reply(list);
    }
}
