package com.torletro.youcammakeup.flutter;

import cw.BasicMessageChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Replies with [list of ids] on success or with the wrapped error list. Exactly one call is
 * expected per request.
 */
public class PigeonVideoEnhance$VideoEnhanceEventCallbackApi$StringListReply implements PigeonVideoEnhance.ResultCallback<List<String>> {
  public final ArrayList list;
  public final BasicMessageChannel.Reply reply;

  public PigeonVideoEnhance$VideoEnhanceEventCallbackApi$StringListReply(ArrayList list, BasicMessageChannel.Reply reply) {
    this.list = list;
    this.reply = reply;
  }
  @Override
  public void onError(Throwable error) {
    ArrayList<Object> wrappedError = PigeonVideoEnhance.wrapError(error);
    reply.reply(wrappedError);
  }
  @Override
  public void onSuccess(List<String> result) {
    list.add(0, result);
    reply.reply(list);
  }
}
