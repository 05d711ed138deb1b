/*
 * Sends a Boolean transfer outcome through the held reply: the result goes first in the stored
 * list on success, and the PigeonAITransfer.wrapError list is sent on failure.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class TransferBooleanReplyAlt implements PigeonAITransfer.TransferCallback<Boolean> {
    public TransferBooleanReplyAlt(ArrayList list,
                                BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    @Override
    public void onError(final Throwable error){
        // The error reply is a separate list from wrapError, and the stored list is neither
        // changed nor sent.
        ArrayList<Object> errorList = PigeonAITransfer.wrapError(error);
        reply.reply(errorList);
    }


    @Override
    public void onSuccess(final Boolean result){
        list.add(0, result);
        reply.reply(list);
    }
}
