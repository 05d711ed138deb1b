/*
 * Relays a String from PigeonAIExpression through the channel reply, with wrapError's list
 * replacing it on failure.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;
import java.util.ArrayList;

public class ExpressionTextResult
    implements PigeonAIExpression.NullableResult<String> {
  public final ArrayList list;
  public final Reply reply;

  public ExpressionTextResult(ArrayList list, Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onError(Throwable error) {
    ArrayList<Object> wrappedError = PigeonAIExpression.wrapError(error);
    reply.reply(wrappedError);
  }

  @Override
  public void onSuccess(String result) {
    // Null results are inserted as well, leaving null at index 0 ahead of existing entries.
    list.add(0, result);
    reply.reply(list);
  }
}
