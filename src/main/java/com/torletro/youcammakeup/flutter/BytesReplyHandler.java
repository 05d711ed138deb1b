/*
 * Completes a channel call that yields a byte array. Success sends the results list with the array
 * placed first. Failure sends the wrapped error list instead.
 */
package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;
import app.channel.BasicMessageChannel;

public class BytesReplyHandler implements PigeonBeautyAgent.NullableResult<byte[]> {
    public final ArrayList results;
    public final BasicMessageChannel.Reply reply;

    public BytesReplyHandler(ArrayList results, BasicMessageChannel.Reply reply) {
        this.results = results;
        this.reply = reply;
    }

    @Override
    public void onError(Throwable error) {
        ArrayList<Object> errorList = PigeonBeautyAgent.wrapError(error);
        this.reply.reply(errorList);
    }

    @Override
    public void onSuccess(byte[] result) {
        // The array reference is stored as is, without a copy. A null array still takes index 0,
        // so the reply's first element stays the result slot.
        this.results.add(0, result);
        this.reply.reply(this.results);
    }
}
