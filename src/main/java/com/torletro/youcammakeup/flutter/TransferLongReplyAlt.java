/*
 * Sends a Long transfer outcome through the held reply: success prepends the value to the stored
 * list, and failure replies with the PigeonAITransfer.wrapError list.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class TransferLongReplyAlt implements PigeonAITransfer.TransferCallback<Long> {
    public TransferLongReplyAlt(ArrayList list,
                             BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    @Override
    public void onError(final Throwable error){
        // The stored list is left as it is on failure; only the wrapped error list is sent.
        ArrayList<Object> errorList = PigeonAITransfer.wrapError(error);
        reply.reply(errorList);
    }


    @Override
    public void onSuccess(final Long result){
        list.add(0, result);
        reply.reply(list);
    }
}
