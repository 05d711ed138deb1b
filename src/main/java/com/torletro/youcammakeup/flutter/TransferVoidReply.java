/*
 * Completes a transfer call that has no result value: onSuccess puts null at the front of the
 * stored list and sends it through the held reply.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class TransferVoidReply implements PigeonAITransfer.TransferVoidCallback {
    public TransferVoidReply(ArrayList list,
                              BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }


    @Override
    public void onSuccess(){
        // null keeps index 0 filled when there is no value, so a list holding [x] is sent as
        // [null, x].
        list.add(0, null);
        reply.reply(list);
    }

    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;
}
