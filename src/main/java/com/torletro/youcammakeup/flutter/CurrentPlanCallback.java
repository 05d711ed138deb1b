/*
 * Answers a pending getCurrentPlan message. onSuccess inserts the plan string at index 0 of the
 * empty list the handler created and sends that list, while onFailure drops the list and replies
 * with the three entries from wrapError.
 */
package com.torletro.youcammakeup.flutter;

import app.channel.BasicMessageChannel;

import java.util.ArrayList;

public class CurrentPlanCallback implements PigeonAIFaceSwap.ResultCallback<String> {

  public final ArrayList list;
  public final BasicMessageChannel.Reply reply;

  public CurrentPlanCallback(ArrayList list, BasicMessageChannel.Reply reply) {
    this.list = list;
    this.reply = reply;
  }

  @Override
  public void onFailure(Throwable error) {
    ArrayList<Object> errorList = PigeonAIFaceSwap.wrapError(error);
    reply.reply(errorList);
  }

  @Override
  public void onSuccess(String result) {
    this.list.add(0, result);
    reply.reply(this.list);
  }
}
