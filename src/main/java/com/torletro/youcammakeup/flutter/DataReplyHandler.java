/*
 * Returns a face detection result through a channel reply. onSuccess prepends the result object to
 * the results list passed in and replies with it. onError replies with the error list built by
 * wrapError.
 */
package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;
import app.channel.BasicMessageChannel;

public class DataReplyHandler implements PigeonBeautyAgent.Result2<PigeonBeautyAgent.FaceDetectionResult> {
    public final ArrayList results;
    public final BasicMessageChannel.Reply reply;

    public DataReplyHandler(ArrayList results, BasicMessageChannel.Reply reply) {
        this.results = results;
        this.reply = reply;
    }

    @Override
    public void onError(Throwable error) {
        ArrayList<Object> errorList = PigeonBeautyAgent.wrapError(error);
        this.reply.reply(errorList);
    }

    @Override
    public void onSuccess(PigeonBeautyAgent.FaceDetectionResult result) {
        // add(0, …) moves existing entries right: with results [a], the reply becomes [result, a].
        this.results.add(0, result);
        this.reply.reply(this.results);
    }
}
