package com.torletro.youcammakeup.flutter;

import cw.BasicMessageChannel;

import java.util.ArrayList;
import java.util.Map;

/**
 * Replies with [map] on success or with the wrapped error list from onError. Call exactly one of
 * them, once.
 */
public class PigeonVideoEnhance$VideoEnhanceEventCallbackApi$MapReply implements PigeonVideoEnhance.ResultCallback<Map<String, Object>> {
  public final ArrayList list;
  public final BasicMessageChannel.Reply reply;

  public PigeonVideoEnhance$VideoEnhanceEventCallbackApi$MapReply(ArrayList list, BasicMessageChannel.Reply reply) {
    this.list = list;
    this.reply = reply;
  }
  @Override
  public void onError(Throwable error) {
    ArrayList<Object> wrappedError = PigeonVideoEnhance.wrapError(error);
    reply.reply(wrappedError);
  }
  @Override
  public void onSuccess(Map<String, Object> result) {
    list.add(0, result);
    reply.reply(list);
  }
}
