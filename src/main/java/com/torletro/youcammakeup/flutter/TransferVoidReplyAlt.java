/*
 * Ends a transfer call that returns nothing: onSuccess prepends null to the stored list and passes
 * that list to the BasicMessageChannel reply.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class TransferVoidReplyAlt implements PigeonAITransfer.TransferVoidCallback {
    public TransferVoidReplyAlt(ArrayList list,
                             BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }


    @Override
    public void onSuccess(){
        // With no value to send, null takes index 0; an empty list goes out as [null].
        list.add(0, null);
        reply.reply(list);
    }

    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;
}
