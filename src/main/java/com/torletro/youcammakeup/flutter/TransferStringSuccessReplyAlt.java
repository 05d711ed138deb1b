/*
 * Implements TransferSuccessCallback for a String result: onSuccess prepends the string to the
 * stored list and sends that list through the held BasicMessageChannel reply.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class TransferStringSuccessReplyAlt implements PigeonAITransfer.TransferSuccessCallback<String> {
    public TransferStringSuccessReplyAlt(ArrayList list,
                                      BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    @Override
    public void onSuccess(final String result){
        // Each call adds one element at index 0, so [x] becomes ["s", x] before the reply receives
        // it.
        list.add(0, result);
        reply.reply(list);
    }
}
