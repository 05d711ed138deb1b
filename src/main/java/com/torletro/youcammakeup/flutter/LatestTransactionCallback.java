/*
 * Replies to getSubscriptionLatestTransaction with a String, possibly null, at index 0.
 * ValueCallback2 has no failure method, so the caller gets an answer only when onSuccess runs.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

public class LatestTransactionCallback implements PigeonAIFaceSwap.ValueCallback2<String> {
  public final ArrayList list;
  public final BasicMessageChannel.Reply reply;

  public LatestTransactionCallback(ArrayList list, BasicMessageChannel.Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onSuccess(String list) {
    this.list.add(0, list);
    reply.reply(this.list);
  }
}
