package com.torletro.youcammakeup.flutter;

import cw.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Replies with [rotated image bytes] on success or with the wrapped error list on failure, exactly
 * once per request.
 */
public class PigeonVideoEnhance$VideoEnhanceEventCallbackApi$ByteArrayReply implements PigeonVideoEnhance.ResultCallback<byte[]> {
  public final ArrayList list;
  public final BasicMessageChannel.Reply reply;

  public PigeonVideoEnhance$VideoEnhanceEventCallbackApi$ByteArrayReply(ArrayList list, BasicMessageChannel.Reply reply) {
    this.list = list;
    this.reply = reply;
  }
  @Override
  public void onError(Throwable error) {
    ArrayList<Object> wrappedError = PigeonVideoEnhance.wrapError(error);
    reply.reply(wrappedError);
  }
  @Override
  public void onSuccess(byte[] result) {
    list.add(0, result);
    reply.reply(list);
  }
}
