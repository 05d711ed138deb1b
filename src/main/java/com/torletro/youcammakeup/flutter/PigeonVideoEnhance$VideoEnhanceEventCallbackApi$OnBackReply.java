package com.torletro.youcammakeup.flutter;

import cw.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Completes a VoidCallback method by replying [null]. It has no error path, so onComplete must be
 * called exactly once.
 */
public class PigeonVideoEnhance$VideoEnhanceEventCallbackApi$OnBackReply implements PigeonVideoEnhance.VoidCallback {
  public final ArrayList list;
  public final BasicMessageChannel.Reply reply;

  public PigeonVideoEnhance$VideoEnhanceEventCallbackApi$OnBackReply(ArrayList list, BasicMessageChannel.Reply reply) {
    this.list = list;
    this.reply = reply;
  }
  @Override
  public void onComplete() {
    list.add(0, null);
    reply.reply(list);
  }
}
