package com.torletro.youcammakeup.flutter;

import cw.a_2;
import java.util.ArrayList;

/**
 * Boolean callback; onError here also replies with the wrapError list.
 */
public class HairstyleBooleanNoErrorReply implements PigeonAIHairstyle.HairstyleCallback<Boolean> {
    public HairstyleBooleanNoErrorReply(ArrayList list,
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
        // Inserted at index 0; every existing entry shifts one place.
        list.add(0, result);
        reply.a(list);
    }
}
