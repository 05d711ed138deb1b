/*
 * Delivers the string produced by openPhotoPicker to the waiting channel reply, or the wrapError
 * list if picking fails.
 */
package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

class PhotoPickerCallback
    implements PigeonAITextToImage.ResultCallback<String> {
    @NonNull private final ArrayList<Object> list;
    @NonNull private final BasicMessageChannel.Reply<Object> reply;

    PhotoPickerCallback(
        @NonNull ArrayList<Object> list, @NonNull BasicMessageChannel.Reply<Object> reply) {
        this.list = list;
        this.reply = reply;
    }

    /**
     * The list held from the handler is left untouched on failure; wrapError builds a fresh
     * three-element list instead.
     */
    public void onError(@NonNull Throwable error) {
        ArrayList<Object> errorList = PigeonAITextToImage.wrapError(error);
        reply.reply(errorList);
    }

    @SuppressWarnings("ConstantConditions")
    public void onSuccess(@NonNull String result) {
        list.add(0, result);
        reply.reply(list);
    }
}
