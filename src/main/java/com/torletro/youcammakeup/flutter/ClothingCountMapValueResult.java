/*
 * Sends a PigeonAIClothing count map back over the channel reply, or the wrapped error if the call
 * fails.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;
import java.util.ArrayList;
import java.util.Map;

public class ClothingCountMapValueResult
    implements PigeonAIClothing.Result<Map<String, Long>> {
  /**
   * Owned by the caller; only onSuccess touches it, and onError replies without it.
   */
  public final ArrayList list;
  public final Reply reply;

  public ClothingCountMapValueResult(ArrayList list, Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onError(Throwable error) {
    ArrayList<Object> wrappedError = PigeonAIClothing.wrapError(error);
    reply.reply(wrappedError);
  }

  @Override
  public void onSuccess(Map<String, Long> result) {
    list.add(0, result);
    reply.reply(list);
  }
}
