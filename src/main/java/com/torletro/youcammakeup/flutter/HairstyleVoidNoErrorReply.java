package com.torletro.youcammakeup.flutter;

import cw.a_2;
import java.util.ArrayList;

/**
 * Void callback; success replies with null at index 0, and onError still sends the wrapError list.
 */
public class HairstyleVoidNoErrorReply implements PigeonAIHairstyle.HairstyleVoidCallback {
    public HairstyleVoidNoErrorReply(ArrayList list,
                             a_2.e_2 reply) {
        this.list = list;
        this.reply = reply;
    }

    public final ArrayList list;
    public final a_2.e_2 reply;

    @Override
    public void onError(final Throwable error){
        ArrayList<Object> errorList = PigeonAIHairstyle.wrapError(error);
        reply.a(errorList);
    }


    @Override
    public void onSuccess(){
        // Null keeps one slot at index 0 for a result that has no value.
        list.add(0, null);
        reply.a(list);
    }
}
