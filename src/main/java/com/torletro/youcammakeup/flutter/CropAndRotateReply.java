/*
 * Answers an asynchronous openCropAndRotate call: onValue inserts the resulting bytes, or null, at
 * index 0 of the handler's empty list and sends that one-element list back through the channel
 * reply.
 */
package com.torletro.youcammakeup.flutter;

import androidx.annotation.Nullable;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Reply wrapper for PigeonAIExpansion.ExpansionApi.openCropAndRotate.
 */
public class CropAndRotateReply implements PigeonAIExpansion.ValueReply<byte[]> {
    public final ArrayList list;
    public final BasicMessageChannel.Reply reply;

    public CropAndRotateReply(ArrayList list, BasicMessageChannel.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override
    public void onValue(@Nullable byte[] result) {
        list.add(0, result);
        reply.reply(list);
    }
}
