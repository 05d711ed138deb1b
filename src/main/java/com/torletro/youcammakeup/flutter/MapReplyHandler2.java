/*
 * Delivers a map result to a pending channel reply. onSuccess inserts the map first into the
 * caller's results list and sends it. onError sends the wrapped error list without touching
 * results.
 */
package com.torletro.youcammakeup.flutter;

import java.util.ArrayList;
import java.util.Map;
import app.channel.BasicMessageChannel;

public class MapReplyHandler2 implements PigeonBeautyAgent.Result2<Map<String, Object>> {
    public final ArrayList results;
    public final BasicMessageChannel.Reply reply;

    public MapReplyHandler2(ArrayList results, BasicMessageChannel.Reply reply) {
        this.results = results;
        this.reply = reply;
    }

    @Override
    public void onError(Throwable error) {
        ArrayList<Object> errorList = PigeonBeautyAgent.wrapError(error);
        this.reply.reply(errorList);
    }

    @Override
    public void onSuccess(Map<String, Object> result) {
        // Because insertion is at index 0, any earlier entries shift: [a] becomes [map, a].
        this.results.add(0, result);
        this.reply.reply(this.results);
    }
}
