/*
 * Answers a Boolean transfer call over a BasicMessageChannel: success replies with the stored list
 * with the result first, and failure replies with the PigeonAITransfer.wrapError list.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class TransferBooleanReply implements PigeonAITransfer.TransferCallback<Boolean> {
    public TransferBooleanReply(ArrayList list,
                                 BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    @Override
    public void onError(final Throwable error){
        ArrayList<Object> errorList = PigeonAITransfer.wrapError(error);
        reply.reply(errorList);
    }


    @Override
    public void onSuccess(final Boolean result){
        // Adding at index 0 moves earlier entries right, so a list holding [x] is sent as [false,
        // x].
        list.add(0, result);
        reply.reply(list);
    }
}
