/*
 * Carries the FaceDetection returned by an onFaceDetection implementation back to the caller.
 * onSuccess puts the object itself, not its toList form, at index 0 of the handler's empty list
 * and replies, which leaves the encoding to the channel's AIFaceSwapMessageCodec. onFailure
 * replies with the three entries from wrapError.
 */
package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

public class FaceDetectionCallback implements PigeonAIFaceSwap.ResultCallback<PigeonAIFaceSwap.FaceDetection> {
    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    public FaceDetectionCallback(ArrayList list, BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override
    public void onFailure(Throwable error) {
        ArrayList<Object> errorList = PigeonAIFaceSwap.wrapError(error);
        reply.reply(errorList);
    }

    @Override
    public void onSuccess(@NonNull PigeonAIFaceSwap.FaceDetection result) {
        list.add(0, result);
        reply.reply(list);
    }
}
