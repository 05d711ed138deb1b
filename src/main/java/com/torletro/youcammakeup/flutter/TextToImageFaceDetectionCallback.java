package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Completes the reply for onFaceDetection. The FaceDetection result is encoded with codec tag 132.
 */
class TextToImageFaceDetectionCallback
    implements PigeonAITextToImage.ResultCallback<PigeonAITextToImage.FaceDetection> {
    @NonNull private final ArrayList<Object> list;
    @NonNull private final BasicMessageChannel.Reply<Object> reply;

    TextToImageFaceDetectionCallback(
        @NonNull ArrayList<Object> list, @NonNull BasicMessageChannel.Reply<Object> reply) {
        this.list = list;
        this.reply = reply;
    }

    public void onError(@NonNull Throwable error) {
        ArrayList<Object> errorList = PigeonAITextToImage.wrapError(error);
        reply.reply(errorList);
    }

    @SuppressWarnings("ConstantConditions")
    public void onSuccess(@NonNull PigeonAITextToImage.FaceDetection result) {
        // Nested Face and Landmark objects are encoded with their own tags, 131 and 129.
        list.add(0, result);
        reply.reply(list);
    }
}
