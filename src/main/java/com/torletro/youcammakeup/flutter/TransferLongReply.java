/*
 * Returns a Long transfer result over a BasicMessageChannel: onSuccess places it first in the
 * stored list and replies, and onError sends the PigeonAITransfer.wrapError list.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class TransferLongReply implements PigeonAITransfer.TransferCallback<Long> {
    public TransferLongReply(ArrayList list,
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
    public void onSuccess(final Long result){
        // Each onSuccess call inserts another element at index 0 and resends the same list object.
        list.add(0, result);
        reply.reply(list);
    }
}
