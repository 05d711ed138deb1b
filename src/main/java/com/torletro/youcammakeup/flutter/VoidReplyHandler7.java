/*
 * Signals that a no-return channel call finished or failed. Success replies with the results list
 * after prepending null. Failure replies with the wrapped error list and does not touch results.
 */
package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;
import app.channel.BasicMessageChannel;

public class VoidReplyHandler7 implements PigeonBeautyAgent.VoidResult {
    public final ArrayList results;
    public final BasicMessageChannel.Reply reply;

    public VoidReplyHandler7(ArrayList results, BasicMessageChannel.Reply reply) {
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
        // A null placeholder takes index 0 in place of a return value: results [] becomes [null].
        this.results.add(0, null);
        this.reply.reply(this.results);
    }
}
