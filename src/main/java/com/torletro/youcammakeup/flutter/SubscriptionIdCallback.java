/*
 * Replies to getSubscriptionId with a nullable String at index 0, and the parameter named list
 * shadows the field. No failure method exists, so nothing is sent until onSuccess runs.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

public class SubscriptionIdCallback implements PigeonAIFaceSwap.ValueCallback2<String> {
  public final ArrayList list;
  public final BasicMessageChannel.Reply reply;

  public SubscriptionIdCallback(ArrayList list, BasicMessageChannel.Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onSuccess(String list) {
    this.list.add(0, list);
    reply.reply(this.list);
  }
}
