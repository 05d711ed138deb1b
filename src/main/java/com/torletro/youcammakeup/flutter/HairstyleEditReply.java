package com.torletro.youcammakeup.flutter;

import cw.a_2;
import java.util.ArrayList;

/**
 * Success prepends the HairstyleEdit object to the list; onError replies with the list built by
 * wrapError.
 */
public class HairstyleEditReply implements PigeonAIHairstyle.HairstyleCallback<PigeonAIHairstyle.HairstyleEdit> {
    public HairstyleEditReply(ArrayList list,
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
    public void onSuccess(final PigeonAIHairstyle.HairstyleEdit result){
        // The edit object is inserted whole at index 0 and the list is then sent.
        list.add(0, result);
        reply.a(list);
    }
}
