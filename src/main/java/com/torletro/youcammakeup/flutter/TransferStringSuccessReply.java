/*
 * Implements TransferSuccessCallback for a String: its only path, onSuccess, puts the result at
 * the front of the stored list and passes that list to the held reply.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class TransferStringSuccessReply implements PigeonAITransfer.TransferSuccessCallback<String> {
    public TransferStringSuccessReply(ArrayList list,
                               BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }


    @Override
    public void onSuccess(final String result){
        // Earlier entries shift right, so a list holding [x] is sent as ["s", x].
        list.add(0, result);
        reply.reply(list);
    }

    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;
}
