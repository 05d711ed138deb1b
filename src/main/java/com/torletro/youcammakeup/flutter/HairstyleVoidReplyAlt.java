/*
 * Finishes a hairstyle call that returns no value: success puts null at the front of the stored
 * list and replies, and failure replies with the wrapError list.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;
import java.util.ArrayList;

public class HairstyleVoidReplyAlt implements PigeonAIHairstyle.HairstyleVoidCallback {
    public HairstyleVoidReplyAlt(ArrayList list,
                             BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    @Override
    public void onError(final Throwable error){
        // On failure the stored list is ignored, and only the list built by
        // PigeonAIHairstyle.wrapError goes back.
        ArrayList<Object> errorList = PigeonAIHairstyle.wrapError(error);
        reply.reply(errorList);
    }


    @Override
    public void onSuccess(){
        list.add(0, null);
        reply.reply(list);
    }
}
