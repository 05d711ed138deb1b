package com.torletro.youcammakeup.flutter;

import cw.a_2;
import java.util.ArrayList;

/**
 * Boolean callback; success puts the value first in list, failure replies with the wrapError list.
 */
public class HairstyleBooleanReply implements PigeonAIHairstyle.HairstyleCallback<Boolean> {
    public HairstyleBooleanReply(ArrayList list,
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
    public void onSuccess(final Boolean result){
        // A boxed Boolean, so null can reach index 0 unchanged.
        list.add(0, result);
        reply.a(list);
    }
}
