/*
 * Signals that a transfer call with no result has finished: onSuccess puts null at index 0 of the
 * stored list and replies with that list.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class TransferVoidSuccessReply implements PigeonAITransfer.TransferVoidCallback {
    public TransferVoidSuccessReply(ArrayList list,
                                    BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }


    @Override
    public void onSuccess() {
        // Existing entries move right by one, so a list holding [a, b] is sent as [null, a, b].
        list.add(0, null);
        reply.reply(list);
    }

    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;
}
