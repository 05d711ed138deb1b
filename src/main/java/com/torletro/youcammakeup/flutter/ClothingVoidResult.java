/*
 * Answers a PigeonAIClothing void call over the channel with the supplied list or, on failure, the
 * wrapped error.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;
import java.util.ArrayList;

public class ClothingVoidResult
    implements PigeonAIClothing.VoidResult {
  public final ArrayList list;
  public final Reply reply;

  public ClothingVoidResult(ArrayList list, Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onError(Throwable error) {
    ArrayList<Object> wrappedError = PigeonAIClothing.wrapError(error);
    reply.reply(wrappedError);
  }

  @Override
  public void onSuccess() {
    // A null entry at index 0 fills the slot a value would take.
    list.add(0, null);
    reply.reply(list);
  }
}
