/*
 * Sends a PigeonAIExpression map of String to Long back through the reply, or the wrapped error
 * when the call fails.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;
import java.util.ArrayList;
import java.util.Map;

public class ExpressionCountMapValueResult
    implements PigeonAIExpression.Result<Map<String, Long>> {
  /**
   * Caller-supplied; only onSuccess changes it, and onError replies without it.
   */
  public final ArrayList list;
  public final Reply reply;

  public ExpressionCountMapValueResult(ArrayList list, Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onError(Throwable error) {
    ArrayList<Object> wrappedError = PigeonAIExpression.wrapError(error);
    reply.reply(wrappedError);
  }

  @Override
  public void onSuccess(Map<String, Long> result) {
    list.add(0, result);
    reply.reply(list);
  }
}
