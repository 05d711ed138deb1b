/*
 * Completes a channel call that returns nothing. Success replies with the results list after
 * adding a null first. Failure replies with the wrapped error list and leaves results unchanged.
 */
package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;
import app.channel.BasicMessageChannel;

public class VoidReplyHandler implements PigeonBeautyAgent.VoidResult {
    public final ArrayList results;
    public final BasicMessageChannel.Reply reply;

    public VoidReplyHandler(ArrayList results, BasicMessageChannel.Reply reply) {
        this.results = results;
        this.reply = reply;
    }

    @Override
    public void onError(Throwable error) {
        ArrayList<Object> errorList = PigeonBeautyAgent.wrapError(error);
        this.reply.reply(errorList);
    }

    @Override
    public void onSuccess() {
        // The null fills the result slot, since there is no value: results [] becomes [null].
        this.results.add(0, null);
        this.reply.reply(this.results);
    }
}
