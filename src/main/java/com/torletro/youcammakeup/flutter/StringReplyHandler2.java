/*
 * Reports a String result to the stored channel reply. onSuccess puts the value first in the
 * shared results list and replies with it. onError replies with the wrapped error list and leaves
 * results unchanged.
 */
package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;
import app.channel.BasicMessageChannel;

public class StringReplyHandler2 implements PigeonBeautyAgent.NullableResult<String> {
    public final ArrayList results;
    public final BasicMessageChannel.Reply reply;

    public StringReplyHandler2(ArrayList results, BasicMessageChannel.Reply reply) {
        this.results = results;
        this.reply = reply;
    }

    @Override
    public void onError(Throwable error) {
        ArrayList<Object> errorList = PigeonBeautyAgent.wrapError(error);
        this.reply.reply(errorList);
    }

    @Override
    public void onSuccess(String result) {
        // The list is mutated in place, so the caller holding it sees the inserted string too. An
        // empty list becomes ["s"].
        this.results.add(0, result);
        this.reply.reply(this.results);
    }
}
