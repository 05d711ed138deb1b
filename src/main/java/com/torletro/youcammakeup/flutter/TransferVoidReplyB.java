/*
 * Finishes a transfer call with no return value: on success the stored list gets a leading null
 * and is sent through the held reply.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class TransferVoidReplyB implements PigeonAITransfer.TransferVoidCallback {
    public TransferVoidReplyB(ArrayList list,
                            BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }


    @Override
    public void onSuccess(){
        // The null placeholder keeps the result-first layout, so [x] is sent as [null, x].
        list.add(0, null);
        reply.reply(list);
    }

    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;
}
