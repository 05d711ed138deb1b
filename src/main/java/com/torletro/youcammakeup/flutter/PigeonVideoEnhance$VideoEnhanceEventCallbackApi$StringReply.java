package com.torletro.youcammakeup.flutter;

import cw.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Sends [result] on success or the wrapped three-element error list on failure. The result may be
 * null.
 */
public class PigeonVideoEnhance$VideoEnhanceEventCallbackApi$StringReply implements PigeonVideoEnhance.NullableResultCallback<String> {
  public final ArrayList list;
  public final BasicMessageChannel.Reply reply;

  public PigeonVideoEnhance$VideoEnhanceEventCallbackApi$StringReply(ArrayList list, BasicMessageChannel.Reply reply) {
    this.list = list;
    this.reply = reply;
  }
  @Override
  public void onError(Throwable error) {
    // The error reply is built fresh, so the list passed in stays untouched on this path.
    ArrayList<Object> wrappedError = PigeonVideoEnhance.wrapError(error);
    reply.reply(wrappedError);
  }
  @Override
  public void onSuccess(String result) {
    list.add(0, result);
    reply.reply(list);
  }
}
