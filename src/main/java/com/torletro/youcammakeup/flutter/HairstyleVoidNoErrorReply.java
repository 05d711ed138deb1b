/*
 * Completes a hairstyle call that has no result value: success replies with the stored list led by
 * null, and failure replies with the PigeonAIHairstyle.wrapError list.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class HairstyleVoidNoErrorReply implements PigeonAIHairstyle.HairstyleVoidCallback {
    public HairstyleVoidNoErrorReply(ArrayList list,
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
    public void onSuccess(){
        // null fills index 0 to keep the result-first layout, so a list holding [x] is sent as
        // [null, x].
        list.add(0, null);
        reply.reply(list);
    }
}
