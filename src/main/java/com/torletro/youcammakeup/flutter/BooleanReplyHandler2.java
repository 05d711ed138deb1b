/*
 * Reports a Boolean result to a waiting channel reply. On success it prepends the value to the
 * shared results list and sends it. On error it sends PigeonBeautyAgent.wrapError's list and
 * leaves results unchanged.
 */
package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;
import app.channel.BasicMessageChannel;

public class BooleanReplyHandler2 implements PigeonBeautyAgent.Result2<Boolean> {
    public final ArrayList results;
    public final BasicMessageChannel.Reply reply;

    public BooleanReplyHandler2(ArrayList results, BasicMessageChannel.Reply reply) {
        this.results = results;
        this.reply = reply;
    }

    @Override
    public void onError(Throwable error) {
        ArrayList<Object> errorList = PigeonBeautyAgent.wrapError(error);
        this.reply.reply(errorList);
    }

    @Override
    public void onSuccess(Boolean result) {
        // Position 0 holds the result. An empty list becomes [result], and earlier entries move
        // one index up.
        this.results.add(0, result);
        this.reply.reply(this.results);
    }
}
