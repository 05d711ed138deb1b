/*
 * Answers a transfer call that yields a String-to-Long map: success prepends the map to the stored
 * list and replies, and failure replies with the PigeonAITransfer.wrapError list.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;
import java.util.Map;

public class TransferLongMapReply implements PigeonAITransfer.TransferCallback<Map<String, Long>> {
    public TransferLongMapReply(ArrayList list,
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
    public void onSuccess(final Map<String, Long> result){
        // The map stays a single element at index 0, so [x] is sent as [{a=2}, x] rather than
        // having its entries merged in.
        list.add(0, result);
        reply.reply(list);
    }
}
