/*
 * Returns a FaceDetectionData transfer result over a BasicMessageChannel: the result is placed
 * first in the stored list and the list is sent on success, and on failure only the wrapped error
 * list is sent.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

/**
 * Success prepends the FaceDetectionData object; onError replies with the PigeonAITransfer.wrapError
 * list.
 */
public class TransferResultReply implements PigeonAITransfer.TransferCallback<PigeonAITransfer.FaceDetectionData> {
    public TransferResultReply(ArrayList list,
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
    public void onSuccess(final PigeonAITransfer.FaceDetectionData result){
        // The data object is added as a single element, not flattened, so a list holding [x] is
        // sent as [data, x]; a null result still takes index 0.
        list.add(0, result);
        reply.reply(list);
    }
}
