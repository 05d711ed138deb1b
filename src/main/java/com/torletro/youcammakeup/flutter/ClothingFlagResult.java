/*
 * Adapts a PigeonAIClothing Boolean result into a single channel reply built from the supplied
 * list or from wrapError.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;
import java.util.ArrayList;

public class ClothingFlagResult
    implements PigeonAIClothing.Result<Boolean> {
  public final ArrayList list;
  public final Reply reply;

  public ClothingFlagResult(ArrayList list, Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onError(Throwable error) {
    ArrayList<Object> wrappedError = PigeonAIClothing.wrapError(error);
    reply.reply(wrappedError);
  }

  @Override
  public void onSuccess(Boolean result) {
    // The flag is inserted ahead of any entries the list already holds.
    list.add(0, result);
    reply.reply(list);
  }
}
