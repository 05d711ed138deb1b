/*
 * Carries a PigeonAIClothing Long result to the channel reply, placing it first in the caller's
 * list, or sends the wrapped error.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;
import java.util.ArrayList;

public class ClothingLongResult
    implements PigeonAIClothing.Result<Long> {
  public final ArrayList list;
  public final Reply reply;

  public ClothingLongResult(ArrayList list, Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onError(Throwable error) {
    ArrayList<Object> wrappedError = PigeonAIClothing.wrapError(error);
    reply.reply(wrappedError);
  }

  @Override
  public void onSuccess(Long result) {
    // Existing list entries move up one index.
    list.add(0, result);
    reply.reply(list);
  }
}
