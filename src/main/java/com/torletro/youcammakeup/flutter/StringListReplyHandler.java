/*
 * Returns a possibly absent list of strings through a channel reply. onSuccess prepends it to the
 * results list and sends that list. onError sends the wrapped error list and leaves results
 * unchanged.
 */
package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;
import java.util.List;
import app.channel.BasicMessageChannel;

public class StringListReplyHandler implements PigeonBeautyAgent.NullableResult<List<String>> {
    public final ArrayList results;
    public final BasicMessageChannel.Reply reply;

    public StringListReplyHandler(ArrayList results, BasicMessageChannel.Reply reply) {
        this.results = results;
        this.reply = reply;
    }

    @Override
    public void onError(Throwable error) {
        ArrayList<Object> errorList = PigeonBeautyAgent.wrapError(error);
        this.reply.reply(errorList);
    }

    @Override
    public void onSuccess(List<String> result) {
        // Null is accepted here and inserted like any value, so results [] becomes [null] and the
        // reply still has a first slot.
        this.results.add(0, result);
        this.reply.reply(this.results);
    }
}
