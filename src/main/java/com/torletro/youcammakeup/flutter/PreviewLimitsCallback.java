/*
 * Completes a getPreviewLimits message. onSuccess inserts the map from String to Long at index 0
 * of the handler's empty list and replies with that list, while onFailure replies with the
 * three-element list from PigeonAIFaceSwap.wrapError, so the caller sees one entry on success and
 * three on error.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;
import java.util.Map;

public class PreviewLimitsCallback implements PigeonAIFaceSwap.ResultCallback<Map<String, Long>> {
    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    public PreviewLimitsCallback(ArrayList list, BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override
    public void onFailure(Throwable error) {
        ArrayList<Object> errorList = PigeonAIFaceSwap.wrapError(error);
        reply.reply(errorList);
    }

    @Override
    public void onSuccess(Map<String, Long> result) {
        list.add(0, result);
        reply.reply(list);
    }
}
