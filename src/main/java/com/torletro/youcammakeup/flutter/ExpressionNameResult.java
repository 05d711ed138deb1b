/*
 * Sends a PigeonAIExpression String result through the reply, prepended to the caller's list, or
 * the wrapped error on failure.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;
import java.util.ArrayList;

public class ExpressionNameResult
    implements PigeonAIExpression.Result<String> {
  /**
   * Mutated by onSuccess and then sent as the reply itself.
   */
  public final ArrayList list;
  public final Reply reply;

  public ExpressionNameResult(ArrayList list, Reply reply) {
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
    list.add(0, result);
    reply.reply(list);
  }
}
