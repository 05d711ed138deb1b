/*
 * Returns a PigeonAIExpression ExpressionRecord through the channel reply, or the wrapped error if
 * the call fails.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel.Reply;
import java.util.ArrayList;

public class ExpressionRecordResult
    implements PigeonAIExpression.Result<PigeonAIExpression.ExpressionRecord> {
  public final ArrayList list;
  public final Reply reply;

  public ExpressionRecordResult(ArrayList list, Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onError(Throwable error) {
    ArrayList<Object> wrappedError = PigeonAIExpression.wrapError(error);
    reply.reply(wrappedError);
  }

  @Override
  public void onSuccess(PigeonAIExpression.ExpressionRecord result) {
    // The record object is inserted as is at index 0, ahead of any existing entries.
    list.add(0, result);
    reply.reply(list);
  }
}
