package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

/**
 * Success prepends the FaceDetectionResult to the list; onError replies with the list built by
 * wrapError.
 */
public class HairstyleEditReply implements PigeonAIHairstyle.HairstyleCallback<PigeonAIHairstyle.FaceDetectionResult> {
    public HairstyleEditReply(ArrayList list,
                              BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    @Override
    public void onError(final Throwable error){
        ArrayList<Object> errorList = PigeonAIHairstyle.wrapError(error);
        reply.reply(errorList);
    }


    @Override
    public void onSuccess(final PigeonAIHairstyle.FaceDetectionResult result){
        // The result is inserted whole at index 0 and the list is then sent.
        list.add(0, result);
        reply.reply(list);
    }
}
