package com.torletro.youcammakeup.flutter;

import cw.a_2;
import java.util.ArrayList;

/**
 * Boolean callback; success prepends the value, failure replies with the wrapError list.
 */
public class HairstyleBooleanPlainReply implements PigeonAIHairstyle.HairstyleCallback<Boolean> {
    public HairstyleBooleanPlainReply(ArrayList list,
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
        // A boxed Boolean goes to index 0, so null is kept.
        list.add(0, result);
        reply.a(list);
    }
}
