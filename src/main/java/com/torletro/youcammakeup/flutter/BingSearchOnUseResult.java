/*
 * Completes an onUse call from Flutter: onSuccess puts null into the empty list that handleOnUse
 * passed in and replies with [null].
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

public class BingSearchOnUseResult implements PigeonBingSearch.VoidResult {
    private final BasicMessageChannel.Reply reply;
    private final ArrayList list;

    public BingSearchOnUseResult(ArrayList list, BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override
    public void onSuccess() {
        list.add(0, null);
        reply.reply(list);
    }
}
