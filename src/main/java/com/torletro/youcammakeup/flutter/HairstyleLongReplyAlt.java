package com.torletro.youcammakeup.flutter;

import cw.a_2;
import java.util.ArrayList;

/**
 * Same shape as HairstyleLongReply: success puts the Long first in the list, failure replies with
 * the wrapError list.
 */
public class HairstyleLongReplyAlt implements PigeonAIHairstyle.HairstyleCallback<Long> {
    public HairstyleLongReplyAlt(ArrayList list,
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
    public void onSuccess(final Long result){
        // Index 0 holds the result; the list is mutated in place and then sent.
        list.add(0, result);
        reply.a(list);
    }
}
