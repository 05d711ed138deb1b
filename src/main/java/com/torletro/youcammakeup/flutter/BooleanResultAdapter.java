/*
 * Adapts a Boolean callback to a channel reply: when onResult fires, the result is inserted at
 * index 0 of the given list and that list is sent through the stored reply.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

public class BooleanResultAdapter implements PigeonFlutterFeatureRoom.ValueCallback2<Boolean> {
    private final ArrayList list;
    private final BasicMessageChannel.Reply reply;
    
    public BooleanResultAdapter(ArrayList list, BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }
    
    @Override
    public void onResult(Boolean result) {
        list.add(0, result);
        reply.reply(list);
    }
}
